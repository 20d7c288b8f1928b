/*
 * Shows a survey form in a WebView. The form URL is a Portuguese or an English default chosen by
 * device language, and Firebase Remote Config can replace either URL.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.web;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Locale;

public class FormFragment extends Fragment {
	private String currentUrl;
	/**
	 * Built-in URLs. Each is replaced only when its Remote Config key holds a non-empty value.
	 */
	String brSurveyUrl = "https://docs.google.com/forms/d/SURVEY_FORM_ID_BR/viewform";
	String usSurveyUrl = "https://docs.google.com/forms/d/SURVEY_FORM_ID_US/viewform";
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(
				com.pelnevio.bibleoffline_en_kjv.R.layout.webview_layout, container, false);
		
	    FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
	    
	    // An empty value, which is what Remote Config returns for an unset key, leaves the
	    // built-in URL in place.
	    if (!remoteConfig.getString("pesquisabr").isEmpty()) {
	    	brSurveyUrl = remoteConfig.getString("pesquisabr");
	    }
	    if (!remoteConfig.getString("pesquisaus").isEmpty()) {
	    	usSurveyUrl = remoteConfig.getString("pesquisaus");
	    }
		
        // Any language code containing "pt" selects the Portuguese form; every other code, such as
        // "en" or "es", selects the English form. If reading the locale throws, "pt" remains and
        // the Portuguese form loads.
        String locale = "pt";
        try {
            if(Locale.getDefault().getLanguage() != null){
            	if (Locale.getDefault().getLanguage().contains("pt")) {
                    locale = "pt";
                } else {
                    locale = "en";
                }

            }
        } catch (Exception e){

        }
        
        currentUrl = brSurveyUrl;
        if (locale.contains("en")) {
        	currentUrl = usSurveyUrl;
        }        	
		
		if (currentUrl != null) {
			WebView webView = (WebView) rootView
					.findViewById(com.pelnevio.bibleoffline_en_kjv.R.id.webView1);
			// Enabled so the form page's scripts can run inside the WebView.
			webView.getSettings().setJavaScriptEnabled(true);
			FormWebViewClient wv = new FormWebViewClient();
			webView.setWebViewClient(wv);
			webView.loadUrl(currentUrl);
		}
		return rootView;
	}

	private class FormWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// No override because we dont want to leave the page we want to
			// continue inside the WebView
			return false;
		}

	}
}
