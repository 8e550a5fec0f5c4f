/*
 * An about screen that shows a web page in a WebView taken from the soft_about layout.
 */
package com.dorravan;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * 关于我们的页面
 * 
 * 
 */
public class SoftAboutActivity extends Activity {

	private WebView wv_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.soft_about);
		wv_content = SoftAboutActivity.this
				.findViewById(R.id.about_wv_content);
		// The page is loaded again every time the activity is created.
		wv_content.loadUrl("http://www.p2p-calc.example");
	}
}
