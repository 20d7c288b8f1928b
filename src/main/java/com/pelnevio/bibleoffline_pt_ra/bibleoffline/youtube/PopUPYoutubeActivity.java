/*
 * Builds a small screen from activity_popup_youtube: a WebView that loads the URL held in
 * crowd_video_url, and a close control that finishes the activity. Nothing is returned to the
 * caller.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.youtube;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;

import com.pelnevio.bibleoffline_en_kjv.R;

/**
 * Campaign pop-up shown instead of the NIV audio buy dialog while the remote-config flag
 * "campanhacrowd" is on: the campaign video in a WebView, and a close button.
 */
public class PopUPYoutubeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup_youtube);

        WebView video = (WebView) findViewById(R.id.crowd_video);
        // The setting is applied before loadUrl, so the very first page load already runs with
        // JavaScript enabled.
        video.getSettings().setJavaScriptEnabled(true);
        video.loadUrl(getString(R.string.crowd_video_url));

        findViewById(R.id.crowd_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is set, so a caller started for a result receives RESULT_CANCELED
                // whether the user closes here or presses Back.
                finish();
            }
        });
    }
}
