/*
 * Runs the app once from its launcher entry against a local server whose version comes from the
 * versionName system property, then prints what the user would see next. It polls the main looper
 * for up to about five seconds, waiting for a started activity or a dialog. A dialog prints its
 * title and message. A started activity is set up and printed with the URL its web view loaded, if
 * it has one.
 */
package com.dranoza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.dranoza.server.WebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/**
 * 앱 시작: 서버 대역을 띄우고 런처 화면(스플래시)을 실행해 다음 화면을 출력한다.
 * mvn -q test -Dtest=Start [-DversionName=서버의 배포 버전, 기본 1.0]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		WebServer server = new WebServer(System.getProperty("versionName", "1.0"), new File("target", "DRANOZA.apk"));
		try {
			Context context = RuntimeEnvironment.getApplication();
			// The launcher activity is read from the manifest rather than named directly.
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
			
			Intent next = null;
			AlertDialog dialog = null;
			for(int i = 0; i < 100 && next == null && dialog == null; i++){
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
				next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				dialog = ShadowAlertDialog.getLatestAlertDialog();
			}
			if(dialog != null){
				System.out.println("[" + shadowOf(dialog).getTitle() + "] " + shadowOf(dialog).getMessage());
			}else if(next != null){
				Activity activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
				WebView web = activity.findViewById(R.id.uOfficeView);
				System.out.println(activity.getClass().getSimpleName() + (web == null ? "" : ": " + shadowOf(web).getLastLoadedUrl()));
			}else{
				System.out.println("no screen");
			}
		} finally {
			// Stopping in finally frees the port even when launching or polling throws.
			server.stop();
		}
	}
}
