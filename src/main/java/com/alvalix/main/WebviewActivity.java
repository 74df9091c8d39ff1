package com.alvalix.main;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * Shows the page of the extra "webviewURL" under the title of the extra "webviewTitle".
 */
public class WebviewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

		TextView title = (TextView) findViewById(R.id.webview_title);
		title.setText(getIntent().getStringExtra("webviewTitle"));

		WebView webView = (WebView) findViewById(R.id.webview);
		// Links open inside this view rather than in a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("webviewURL"));
	}
}
