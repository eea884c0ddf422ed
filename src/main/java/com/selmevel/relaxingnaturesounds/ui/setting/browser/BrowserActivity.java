/*
 * Reads both extras once in onCreate from the launching intent; a missing Title leaves the label
 * empty, and the WebView keeps its default settings.
 */
package com.selmevel.relaxingnaturesounds.ui.setting.browser;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selmevel.beachsounds.R;

/**
 * Shows the page given in the "url" extra under the title given in the "Title" extra.
 */
public class BrowserActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        TextView title = findViewById(R.id.textView_browser_title);
        title.setText(getIntent().getStringExtra("Title"));
        WebView webView = findViewById(R.id.webView_browser);
        // Keeps the page and its redirects inside this screen.
        webView.setWebViewClient(new WebViewClient());
        // The client is set first, so redirects from the very first load also stay in this
        // WebView.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
