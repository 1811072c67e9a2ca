/*
 * Plays the ring sound in a loop for as long as the service exists. Playback starts when the
 * service is created, and the player is stopped and released when the service is destroyed.
 */
package com.valrotec.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.garnofen.R;

/**
 * 回拨等待时循环播放提示音 R.raw.ring，服务停止时停止播放。
 */
public class MediaPlayService extends Service {

	private MediaPlayer mMediaPlayer;

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so clients can only start and stop this service, never bind to it.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mMediaPlayer = MediaPlayer.create(this, R.raw.ring);
		mMediaPlayer.setLooping(true);
		mMediaPlayer.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mMediaPlayer.stop();
		mMediaPlayer.release();
	}
}
