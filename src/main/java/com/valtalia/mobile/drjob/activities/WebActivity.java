/*
 * Opens a full-screen web page: onCreate takes the page address and the action bar title from the
 * starting intent's extras, then loads the address in the layout's WebView.
 */
package com.valtalia.mobile.drjob.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.SherlockActivity;
import com.valtalia.mobile.drjob.R;

/**
 * Shows the web page of the "URL" extra, with the "TITLE_BAR" extra as title.
 */
public class WebActivity extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById below, which finds nothing until the
		// layout is inflated.
		setContentView(R.layout.activity_web);
		getSupportActionBar().setTitle(getIntent().getStringExtra("TITLE_BAR"));

		WebView webView = (WebView) findViewById(R.id.webView);
		// Links followed in the page stay in this view.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("URL"));
	}
}
