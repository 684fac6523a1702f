/*
 * Shows the site's main page in the layout's web view, and sends links ending in .mp4 to the media
 * player screen instead of loading them in place.
 */
package com.dranoza;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MainActivity extends Activity {
	private WebView mainWeb = null;		//메인 웹뷰
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);	//뷰 설정
		
		//메인 페이지 URL
		String mainpage = "http://" + getResources().getString(R.string.web_root_host) + "."
				+ getResources().getString(R.string.web_root_domain) + "/"
				+ getResources().getString(R.string.web_root_folder) + "/"
				+ getResources().getString(R.string.web_root_mainpage);
		
		mainWeb = findViewById(R.id.uOfficeView);
		// Returning true tells the web view the link is handled, so the video is never opened
		// inside it; every other link returns false and loads normally.
		mainWeb.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				//동영상은 플레이어로
				if(url.endsWith(".mp4")){
					Intent intent = new Intent(MainActivity.this, MediaPlayerActivity.class);
					intent.putExtra("mediaUrl", url);
					startActivity(intent);
					return true;
				}
				return false;
			}
		});
		mainWeb.loadUrl(mainpage);
	}
}
