/*
 * Runs the main screen under Robolectric and checks its start page and how its web view client
 * routes links. Ordinary pages stay in the web view. A .mp4 link is claimed and opens the player,
 * with the link passed as the mediaUrl extra.
 */
package com.dranoza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void loadsMainPageAndPlaysVideoLinks() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		WebView web = activity.findViewById(R.id.uOfficeView);
		// The expected URL is the host, domain, folder and main page string resources that
		// onCreate joins with dots and slashes.
		assertEquals("http://www.localhost:8080/mobile/main.asp", shadowOf(web).getLastLoadedUrl());
		
		WebViewClient client = shadowOf(web).getWebViewClient();
		assertFalse(client.shouldOverrideUrlLoading(web, "http://www.localhost:8080/mobile/list.asp"));
		// An ordinary page must not start any activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
		
		String video = "http://www.localhost:8080/mobile/lecture.mp4";
		assertTrue(client.shouldOverrideUrlLoading(web, video));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaPlayerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(video, intent.getStringExtra("mediaUrl"));
	}
}
