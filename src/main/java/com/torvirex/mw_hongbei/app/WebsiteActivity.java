/*
 * Opens the url extra in a WebView with JavaScript enabled, using website_name as the title.
 */
package com.torvirex.mw_hongbei.app;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torvirex.mw_hongbei.BaseActivity;
import com.torvirex.mw_hongbei.R;

/**
 * 网页: 显示url, 标题为website_name
 */
public class WebsiteActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_website);
		getActionBar().setTitle(getIntent().getStringExtra("website_name"));

		WebView webView = (WebView) findViewById(R.id.website_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps taps on links inside this WebView instead of handing them to
		// a browser app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
