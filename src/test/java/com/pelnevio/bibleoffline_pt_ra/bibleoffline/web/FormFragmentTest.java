/*
 * Checks the survey form opened by classw=pesquisa. One test checks which form address the WebView
 * loads for the device locale, and the other checks that a remote value replaces the Portuguese
 * address. The default locale and system properties are shared by the whole JVM, so the second
 * test restores both in finally.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class FormFragmentTest {

    /** Classw=pesquisa shows the survey form for a non-Portuguese device in a WebView that keeps its links. */
    @Test
    public void surveyFormInWebView() throws Exception {
        WebView web = (WebView) AppHost.launch("classw=pesquisa", false).findViewById(R.id.webView1);
        assertEquals("https://docs.google.com/forms/d/SURVEY_FORM_ID_US/viewform", shadowOf(web).getLastLoadedUrl());
        // JavaScript must be on for the form to work. shouldOverrideUrlLoading must return false
        // so that the form's next page loads inside this WebView.
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://docs.google.com/forms/next"));
    }

    /** A Portuguese device gets the BR form, whose address remote config pesquisabr replaces. */
    @Test
    public void portugueseFormAndRemoteOverride() throws Exception {
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("pt", "BR"));
        try {
            Activity main = AppHost.launch("classw=pesquisa", false);
            assertEquals("https://docs.google.com/forms/d/SURVEY_FORM_ID_BR/viewform", shadowOf((WebView) main.findViewById(R.id.webView1)).getLastLoadedUrl());
            // This system property supplies the remote pesquisabr value, and the next launch must
            // load that address instead of the BR form.
            System.setProperty("pesquisabr", "http://localhost/form-br");
            main = AppHost.launch("classw=pesquisa", false);
            assertEquals("http://localhost/form-br", shadowOf((WebView) main.findViewById(R.id.webView1)).getLastLoadedUrl());
        } finally {
            System.clearProperty("pesquisabr");
            Locale.setDefault(before);
        }
    }
}
