/*
 * Shows a fixed remote page in a WebView, and tapping the back area closes the screen.
 */
package com.quarora.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quarora.R;
import com.quarora.commons.ioc.ContentView;
import com.quarora.commons.ioc.InjectView;

@ContentView(R.layout.app_webview_about)
public class AboutActivity extends BaseActivity {
	@InjectView(R.id.app_load_webview)
	WebView webview;
	@InjectView(R.id.app_about_back)
	ImageView backiv;
	@InjectView(R.id.app_rl_back)
	RelativeLayout app_rl_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must stay first, because the injected view fields are used on the lines right after it.
		super.onCreate(savedInstanceState);
		webview.loadUrl("http://dev.musicapp.example/m/pages/terms/AboutApp");
		app_rl_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
}
