/*
 * Plays the video whose URL arrives in the launching intent's "mediaUrl" extra in a VideoView with
 * standard media controls, and starts playback once the player is prepared. Playback state is held
 * in static fields, so every instance of the activity in the process shares it. onPause records
 * the position, and onResume seeks back to it and restarts only while the playing flag is set;
 * onDestroy and the back key reset both. A main-thread runnable samples the position every 500 ms
 * until onDestroy removes it, and the volume keys adjust the music stream with the system volume
 * UI shown.
 */
package com.dranoza;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import java.util.ArrayList;

public class MediaPlayerActivity extends Activity {
	private Handler handlerPlayer;
	ArrayList<String> returnXML;

	private VideoView mainVideo = null;			//뷰비디오
	private AudioManager audio = null;			//오디오 매니저

	private static String videoPath = null;		//비디오 URL
	private static int stopPosition = 0;		//멈춘 위치 저장
	private static int startPosition = 0;		//시작 위치 저장
	private static boolean videoState = false;	//비디오상태
	
    private Runnable rPlayer; 					//재생 위치 주기적 갱신

	int addApiResult = -1;						//API 결과 저장
	
	/***********************
	 * 플레이어
	 * 
	 * *********************/
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.player_main); //뷰 설정
		
		audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE); //AudioManager 사용
		
		Intent intentMessage = getIntent();	//Intent 값 받기
		// The launching intent must carry extras, since getExtras() is dereferenced without a
		// check.
		videoPath = intentMessage.getExtras().getString("mediaUrl");

		mainVideo = findViewById(R.id.videoView);
		
		playVideo();	//비디오 실행
	}
	
	//비디오 실행
	public void playVideo(){
		try{
			MediaController mediaController = new MediaController(this);
			mediaController.setAnchorView(mainVideo);
			mainVideo.setMediaController(mediaController);
			mainVideo.setVideoURI(Uri.parse(videoPath));
			mainVideo.requestFocus();
			
			//시작 위치 구하기
			handlerPlayer = new Handler();
			rPlayer = new Runnable() {
	        	public void run() {
	        		if(videoState){
	        			startPosition = mainVideo.getCurrentPosition();
	        		}
			    	handlerPlayer.postDelayed(this, 500);
			    }
			};
			// Calling run() directly takes the first sample at once, and from then on the runnable
			// reposts itself every 500 ms on handlerPlayer.
			rPlayer.run();

			mainVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					if(mainVideo != null){
						if(!mainVideo.isPlaying()){
							mainVideo.start();	//비디오 재생 시작 및 상태 갱신
							videoState = true;
						}
					}
				}
			});
			
			//비디오 play 완료
			mainVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					videoState = false;
				}
			});
		}catch(Exception ex){
			// Any setup exception clears the playing flag, shows the error briefly and closes the
			// activity.
			videoState = false;
			Toast.makeText(this, "Video Play Error :" + ex.toString(), Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	@Override
	public void onPause(){
		super.onPause();
		
		stopPosition = mainVideo.getCurrentPosition();		//멈춘 위치저장
		mainVideo.pause();
	}
	
	@Override
	public void onResume(){
		super.onResume();

		mainVideo.seekTo(stopPosition);		//멈춘 위치로 이동
		// Playback restarts only if it had started and not yet completed, so a finished video
		// stays paused at the stored position.
		if(videoState){
			mainVideo.start();
		}
	}
	
	@Override
	protected void onDestroy() {	
		super.onDestroy();
		
		stopPosition = 0;	//멈춘 상태 초기화
		videoState = false;
		// Without this removal the self-reposting runnable would keep sampling after the activity
		// is gone.
		if(handlerPlayer != null) handlerPlayer.removeCallbacks(rPlayer);	//위치 갱신 중지
	}
	
	//KeyDown Function
	public boolean onKeyDown(final int key_code, KeyEvent event) {
		switch (key_code) {		
		case KeyEvent.KEYCODE_BACK: 		//뒤로가기 버튼 눌렀을 때
			stopPosition = 0;	//멈춘 상태 초기화
			videoState = false;
			finish();
			break;
			
		case KeyEvent.KEYCODE_VOLUME_UP:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			break;
			
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			break;
		
		default: return super.onKeyDown(key_code, event);
		}
		// Back and volume keys are consumed here, and every other key goes to the default handling
		// above.
		return true;
	}	
}
