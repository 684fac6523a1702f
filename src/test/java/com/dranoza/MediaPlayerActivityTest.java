/*
 * Exercises the video player screen under Robolectric, started with a mediaUrl extra like the one
 * the main screen sends. Each test builds the screen through play(), then checks that playback
 * resumes at the saved position, that the volume and back keys work, and that full teardown leaves
 * nothing scheduled.
 */
package com.dranoza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerActivityTest {
	private static final String VIDEO = "http://www.localhost:8080/mobile/lecture.mp4";

	private ActivityController<MediaPlayerActivity> play() {
		Intent intent = new Intent().putExtra("mediaUrl", VIDEO);
		// setup() runs create, start and resume, so the video view already has its URI when the
		// test reads it.
		return Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup();
	}

	@Test
	public void playsAndResumesWhereItStopped() {
		ActivityController<MediaPlayerActivity> controller = play();
		VideoView video = controller.get().findViewById(R.id.videoView);
		ShadowVideoView shadow = shadowOf(video);
		assertEquals(VIDEO, shadow.getVideoURIString());
		
		// The test fires the prepared listener itself, and the screen is expected to start
		// playback in response.
		shadow.getOnPreparedListener().onPrepared(null);
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
		
		video.seekTo(1500);
		controller.pause();
		// Seeking to 0 while paused shows that the 1500 ms position comes from what the screen
		// saved on pause, not from the view.
		video.seekTo(0);
		controller.resume();
		assertEquals(1500, video.getCurrentPosition());
		assertTrue(video.isPlaying());
	}

	@Test
	public void keysChangeVolumeAndBackFinishes() {
		MediaPlayerActivity activity = play().get();
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		
		// Starting from 5, one volume-up gives 6 and two volume-downs give 4, so each press moves
		// the music stream by one step.
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void closedPlayerLeavesNoPositionUpdates() {
		play().pause().stop().destroy();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		looper.idleFor(Duration.ofSeconds(1));
		// After a second of looper time, a next task time of zero means nothing the screen
		// scheduled outlives its destruction.
		assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
	}
}
