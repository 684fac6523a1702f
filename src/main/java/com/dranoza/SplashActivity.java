/*
 * Shows a splash screen, then either opens MainActivity or offers an app update. With network
 * access, onCreate builds the version-check and APK URLs from string resources, reads the
 * installed version name, creates the local save folder and starts a thread that reports the
 * server reply through pHandler. A non-1 result code or any error opens MainActivity after two
 * seconds, and so does a matching server version. A different version prompts the user; accepting
 * downloads the APK with a progress dialog and launches the package installer. Without network,
 * MainActivity opens after two seconds.
 */
package com.dranoza;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {
	Handler pHandler;
	ArrayList<String> returnXML;
	
	/**
	 * Holds the scheme and host and ends with a dot, so it joins the domain directly in both
	 * server URLs.
	 */
	private static String url_host = "";
	private static String url_domain = "";						//URL
	private static String url_folder = "";						//URL폴더
	
	
	private static String targetpage = "";
	private static String downloadfilepath = "";
	
	/**
	 * Stays empty if the package lookup fails, and is compared with versionresult by exact string
	 * equality.
	 */
	private static String versionname = "";
	private static String versionresult = "";
	
	/**
	 * Only a parsed value of 1 leads on to the version comparison.
	 */
	int addApiResult = -1;
	
	/**
	 * Ends with a slash, so a file name can be appended directly.
	 */
	private static String saveFolder = "";
	public ProgressDialog mProgressDialog;
	
	/**********************
	 * Splash Activity
	 * 
	 * ********************/

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.splash);	//뷰 설정
		
		//Version선언
		boolean networkstate = CommonUtilities.getNetworkAccessInfo(SplashActivity.this);
		if (networkstate == true){		
			url_host = "http://" + getResources().getString(R.string.web_root_host) + ".";		
			url_domain = getResources().getString(R.string.web_root_domain);
			url_folder = getResources().getString(R.string.web_root_folder);  
			
			targetpage = url_host + url_domain + "/" + url_folder + "/version.asp";
			downloadfilepath = url_host + url_domain + "/" + url_folder + "/DRANOZA.apk";

			// 어플리케이션 버전 확인
			try {
				PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
				versionname = info.versionName;
			} catch (PackageManager.NameNotFoundException e) {  }
			
			//파일 저장 폴더 위치 확인
			saveFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +  getResources().getString(R.string.local_save_folder) + "/";
			File createFolder = new File(saveFolder);
			// mkdirs also creates missing parent folders; if the folder still cannot be made, the
			// later file write throws and the download is cancelled.
			if(!createFolder.exists()) createFolder.mkdirs();
			
			VersionCheckThread versionCheckThread = new VersionCheckThread();
			// The network call runs off the main thread, and its outcome comes back only as a
			// message to pHandler.
			versionCheckThread.start();
		}else{
			// With no network there is no version check, and the timer opens MainActivity after
			// 2000 ms.
			Timer timer = new Timer();
        	TimerTask myTask = new TimerTask(){
        		public void run() {        			
					Intent intent = new Intent(SplashActivity.this, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
					startActivity(intent);
        		}
        	};		
        	timer.schedule(myTask,2000);
		}
	}
	
	   //버전 확인 체크
   class VersionCheckThread extends Thread{
      public void run(){
         
         try {
        	 URL url = new URL(targetpage);
                URLConnection conn = url.openConnection();
                conn.setDoOutput(true);
                // Enabling output and writing an empty body sends the request as a POST.
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write("");
                wr.flush();
                BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                String line;
                returnXML = new ArrayList<String>();
                while ((line = rd.readLine()) != null) {
                     returnXML.add(line);
                }
                
                //결과 조회
                addApiResult = Integer.parseInt(WizSafeParser.xmlParser_String(returnXML, "<RESULT_CD>"));
                versionresult = WizSafeParser.xmlParser_String(returnXML, "<VERSIONNAME>");
                if(addApiResult ==1){
                	pHandler.sendEmptyMessage(1);
                }else{
                	pHandler.sendEmptyMessage(0);
                }

         } catch (Exception e) {
                pHandler.sendEmptyMessage(0);
         }
      }
   }
   
	//Handles
	{
		// It is created in an instance initializer, so it exists before onCreate starts the thread
		// that posts to it. It is built during activity construction, so its messages run on the
		// main thread, where dialogs can be shown.
		pHandler = new Handler() {			
			public void handleMessage(Message msg) {
				// The failure path uses the same 2000 ms delayed start of MainActivity as the
				// offline case.
				if(msg.what == 0){
					Timer timer = new Timer();
					
					//쓰레드 처리
		        	TimerTask myTask = new TimerTask(){
		        		public void run() {        			
							Intent intent = new Intent(SplashActivity.this, MainActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
							startActivity(intent);
		        		}
		        	};		
		        	timer.schedule(myTask,2000);
				}else if(msg.what == 1){
					// The match must be exact: an installed "1.2" and a server "1.2.0" count as
					// different and trigger the update prompt.
					if(versionresult.equals(versionname)){
						Timer timer = new Timer();
						
						//쓰레드 처리
			        	TimerTask myTask = new TimerTask(){
			        		public void run() {        			
								Intent intent = new Intent(SplashActivity.this, MainActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
								startActivity(intent);
			        		}
			        	};		
			        	timer.schedule(myTask,2000);
					}else{
						AlertDialog.Builder alert_confirm = new AlertDialog.Builder(SplashActivity.this);
	    				alert_confirm.setTitle(getResources().getString(R.string.update_app_title));
	    				// The dialog is not cancelable, so the user must choose update or cancel.
	    				alert_confirm.setMessage(getResources().getString(R.string.update_app_message)).setCancelable(false).setPositiveButton(getResources().getString(R.string.button_ok), 
	    						new DialogInterface.OnClickListener() {
	    							@Override
	    							public void onClick(DialogInterface dialog, int which) {
	    								//업데이트
		    							mProgressDialog = new ProgressDialog(SplashActivity.this);
		    							mProgressDialog.setMessage(getResources().getString(R.string.alert_filedown));
		    							mProgressDialog.setIndeterminate(false);
		    							mProgressDialog.setMax(100);
		    							mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		    							new DownloadFileAsync().execute(downloadfilepath);
	    							}
	    						}
	    				).setNegativeButton(getResources().getString(R.string.button_cancel),
	    						new DialogInterface.OnClickListener() {
	    							@Override
	    							public void onClick(DialogInterface dialog, int id) {
										// Declining opens MainActivity at once, without the splash
										// delay.
										Intent intent = new Intent(SplashActivity.this, MainActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
										startActivity(intent);
	    							}
	    						}
	    				);
	    				AlertDialog alert = alert_confirm.create();
	    				alert.show();
					}
				}
			}};
	}
	
	//파일 다운로드
	@SuppressLint("SdCardPath")
	class DownloadFileAsync extends AsyncTask<String, Integer, String>{
		/**
		 * Last path segment of the download URL, used both as the encoded request segment and as
		 * the local file name.
		 */
		String fileName = "";
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... sUrl) {
			String strStorageState = Environment.getExternalStorageState();
			String downloadURL = "";
			int lengthOfFile = 0;
			int lastOfSlash = sUrl[0].lastIndexOf("/");
			int lengthOfPath = sUrl[0].length();
			// The name is everything after the last slash, so for .../DRANOZA.apk it is
			// DRANOZA.apk.
			fileName = sUrl[0].substring(lastOfSlash + 1, lengthOfPath);

			if(strStorageState.equals(Environment.MEDIA_MOUNTED)){
				try {
					String targetURL = sUrl[0].substring(0,sUrl[0].lastIndexOf("/")+1);
					String encodeURL = sUrl[0].substring(sUrl[0].lastIndexOf("/")+1, sUrl[0].length());
					// Only the name segment is encoded, and the '+' that URLEncoder writes for a
					// space becomes %20 for a path: "my app.apk" becomes "my%20app.apk", while
					// "DRANOZA.apk" is unchanged.
					encodeURL = URLEncoder.encode(encodeURL, "UTF-8").replace("+", "%20");
					downloadURL = targetURL + encodeURL;
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				
				try {
					URL url = new URL(downloadURL);
					URLConnection connection = url.openConnection();
					connection.connect();

					// getContentLength returns -1 when the server sends no length, and then no
					// progress is published.
					lengthOfFile = connection.getContentLength();

					saveFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.local_save_folder) + "/";
					
					// The body is read through a second connection opened by openStream; the first
					// one only supplies the length.
					InputStream input = new BufferedInputStream(url.openStream());

					OutputStream output = new FileOutputStream(saveFolder + fileName);

					byte data[] = new byte[1024];

					long total = 0;

					int count;
					while ((count = input.read(data)) != -1) {
						total += count;
						// 현재 전송량과 전체 파일 크기와의 비율을 퍼센트로 알려줍니다.
						if(lengthOfFile > 0) publishProgress((int) (total * 100 / lengthOfFile));
						output.write(data, 0, count);
					}

					// flushing output
					output.flush();
					// closing streams
					output.close();
					input.close();
					return saveFolder + fileName;
				} catch (Exception e) {
					// After cancel(false), AsyncTask calls onCancelled instead of onPostExecute,
					// so the null returned below is not used.
					cancel(false);	//다운로드 실패: 설치하지 않고 onCancelled 에서 메인 화면으로
				}
			}else{
				// With storage not mounted, MainActivity opens after 1000 ms, and onPostExecute
				// returns early on the null result.
				Timer timer = new Timer();
				
	        	TimerTask myTask = new TimerTask(){
	        		public void run() {
						Intent intent = new Intent(SplashActivity.this, MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
						startActivity(intent);
	        		}
	        	};		
	        	timer.schedule(myTask,1000);
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Installation runs only while the progress dialog is still showing.
			if(mProgressDialog != null){
				if(mProgressDialog.isShowing()){
					mProgressDialog.dismiss();
					if(result == null) return;	//저장소 없음: 메인 화면은 타이머가 연다

					File apkFile = new File(result);
					
					//설치
					Intent intent = new Intent();
					// The installer is started as a new task, with the APK's file URI and the
					// package-archive MIME type.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(android.content.Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
					startActivity(intent);
				}
			}
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			
			super.onProgressUpdate(progress);
			// progress[0] is the 0 to 100 percentage published during the copy.
			mProgressDialog.setProgress(progress[0]);
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();

			// Closes the progress dialog, tells the user the download was cancelled and opens
			// MainActivity after 1000 ms.
			if(mProgressDialog != null){
				if(mProgressDialog.isShowing()){
					mProgressDialog.dismiss();					
					Toast.makeText(SplashActivity.this, getResources().getString(R.string.download_cancel), Toast.LENGTH_SHORT).show();
					
					Timer timer = new Timer();
		        	TimerTask myTask = new TimerTask(){
		        		public void run() {
							Intent intent = new Intent(SplashActivity.this, MainActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
							startActivity(intent);
		        		}
		        	};		
		        	timer.schedule(myTask,1000);
				}
			}
		}
	}
}
