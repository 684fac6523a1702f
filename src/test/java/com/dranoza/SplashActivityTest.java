/*
 * Drives the splash screen against a local HTTP server on port 8080 that answers the version check
 * and serves an APK file, then checks where the app goes next. No network, a failed check, a
 * result code other than 1 or server version 1.0 each open the main screen. Version 1.1 shows an
 * update dialog: cancel opens main, and OK downloads the APK to external storage and launches the
 * package installer. Helpers poll the main looper with short sleeps until a screen or dialog
 * appears.
 */
package com.dranoza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import com.dranoza.server.WebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	/**
	 * These are the fixed bytes the server serves as the APK, so the install test can compare the
	 * saved file byte for byte.
	 */
	private static final byte[] APK = "APK bytes".getBytes();
	private WebServer server;

	@After
	public void tearDown() {
		// Stopping frees the fixed port for the next test; tests that never start a server leave
		// this field null.
		if(server != null) server.stop();
	}

	//배포 버전을 정해 서버 시작
	private void serve(String versionName) throws Exception {
		// The server serves the file under its own name, so that name must match the file the
		// splash screen downloads.
		File apk = new File(Files.createTempDirectory("www").toFile(), "DRANOZA.apk");
		Files.write(apk.toPath(), APK);
		server = new WebServer(versionName, apk);
	}

	//메인 루퍼를 돌리며 조건에 맞게 시작된 화면을 기다린다 (타이머 2초)
	private static Intent waitStarted(Predicate<Intent> match) throws InterruptedException {
		// 200 rounds of 50 ms allow about ten seconds, and each round drains every started intent,
		// dropping those that do not match.
		for(int i = 0; i < 200; i++){
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent;
			while((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null){
				if(match.test(intent)) return intent;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no activity started");
	}

	private static Predicate<Intent> opens(Class<?> cls) {
		// Intents without a component, such as the installer's ACTION_VIEW, never match.
		return intent -> intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName());
	}

	private static AlertDialog waitDialog() throws InterruptedException {
		for(int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == null; i++){
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull("no dialog", ShadowAlertDialog.getLatestAlertDialog());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private AlertDialog updateDialog() throws Exception {
		serve("1.1");
		Robolectric.setupActivity(SplashActivity.class);
		return waitDialog();
	}

	@Test
	public void noNetworkOpensMain() throws Exception {
		serve("1.1");
		// Clearing the active network takes the offline path, so no dialog may appear even though
		// the server offers 1.1.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		Robolectric.setupActivity(SplashActivity.class);
		waitStarted(opens(MainActivity.class));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void sameVersionOpensMain() throws Exception {
		serve("1.0");
		Robolectric.setupActivity(SplashActivity.class);
		waitStarted(opens(MainActivity.class));
	}

	@Test
	public void failedCheckOpensMain() throws Exception {
		//서버 없음
		Robolectric.setupActivity(SplashActivity.class);
		waitStarted(opens(MainActivity.class));
		//RESULT_CD 가 1 이 아님
		serve("1.1");
		// The field is volatile because the server thread reads it on each request, and 0 makes
		// the check count as failed.
		server.resultCode = 0;
		Robolectric.setupActivity(SplashActivity.class);
		waitStarted(opens(MainActivity.class));
	}

	@Test
	public void newerVersionAsksToUpdateAndCancelOpensMain() throws Exception {
		AlertDialog dialog = updateDialog();
		assertEquals(dialog.getContext().getString(R.string.update_app_title), shadowOf(dialog).getTitle().toString());
		assertEquals(dialog.getContext().getString(R.string.update_app_message), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitStarted(opens(MainActivity.class));
	}

	@Test
	public void okDownloadsAndInstalls() throws Exception {
		// Without mounted storage, OK opens the main screen instead, as okWithoutStorageOpensMain
		// checks.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent install = waitStarted(intent -> Intent.ACTION_VIEW.equals(intent.getAction()));
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(Environment.getExternalStorageDirectory(), "DRANOZA/DRANOZA.apk");
		// The installer must point at the saved file path, and that file must hold exactly the
		// served bytes.
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void failedDownloadOpensMainWithoutInstalling() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AlertDialog dialog = updateDialog();
		server.stop();	//다운로드 전에 서버가 멈춤
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// This takes the first started activity, whatever it is, so an installer launched before
		// the main screen fails the check.
		assertTrue("installer started", opens(MainActivity.class).test(waitStarted(intent -> true)));
	}

	@Test
	public void okWithoutStorageOpensMain() throws Exception {
		updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitStarted(opens(MainActivity.class));
	}

	@Test
	public void parserReadsSharedLineAndMissingTag() {
		// Both tags share one line and each lookup finds its own, while a tag found on no line
		// gives empty.
		ArrayList<String> lines = new ArrayList<String>(Arrays.asList("<XML><RESULT_CD>1</RESULT_CD><VERSIONNAME>2.0</VERSIONNAME></XML>"));
		assertEquals("1", WizSafeParser.xmlParser_String(lines, "<RESULT_CD>"));
		assertEquals("2.0", WizSafeParser.xmlParser_String(lines, "<VERSIONNAME>"));
		assertEquals("", WizSafeParser.xmlParser_String(lines, "<MISSING>"));
	}
}
