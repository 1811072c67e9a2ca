/*
 * Preloads twelve raw key sounds into a SoundPool, keyed 0 to 9 plus 10 and 11 for two further
 * keys, and plays them by that key. initSounds must run before loadSfx because it creates the pool
 * and the map. The volume is fixed once at construction as the music stream's current level over
 * its maximum, e.g. 9 of 15 gives 0.6, so later volume changes are not picked up.
 */
package com.valrotec.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.garnofen.R;

import java.util.HashMap;

public class PlaySoundPool {
	private SoundPool mSoundPool;
	private HashMap<Integer, Integer> soundMap;
	float streamVolume;
	private Context mContext;

	public PlaySoundPool(Context pContext) {
		mContext = pContext;
		initSounds();
		loadSfx(R.raw.k_0, 0);
		loadSfx(R.raw.k_1, 1);
		loadSfx(R.raw.k_2, 2);
		loadSfx(R.raw.k_3, 3);
		loadSfx(R.raw.k_4, 4);
		loadSfx(R.raw.k_5, 5);
		loadSfx(R.raw.k_6, 6);
		loadSfx(R.raw.k_7, 7);
		loadSfx(R.raw.k_8, 8);
		loadSfx(R.raw.k_9, 9);
		loadSfx(R.raw.k_s, 10);
		loadSfx(R.raw.k_p, 11);
	}

	private void initSounds() {
		mSoundPool = new SoundPool(100, AudioManager.STREAM_MUSIC, 100);
		if (mSoundPool != null) {
			soundMap = new HashMap<Integer, Integer>();
			AudioManager mgr = (AudioManager) mContext
					.getSystemService(Context.AUDIO_SERVICE);
			streamVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC)
					/ (float) mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		}
	}

	// Load the sounds
	private void loadSfx(int raw, int id) {
		if (mSoundPool != null) {
			// SoundPool.load returns a pool sample id that play needs, so the map translates the
			// caller's key into that id.
			soundMap.put(id,
					mSoundPool.load(mContext, raw, 1));
		}
	}

	public void play(int soundId, int loop) {

		if (mSoundPool != null) {
			mSoundPool.play(
					soundMap.get(soundId),
					streamVolume, streamVolume, 1, loop, 1f);
		}
	}
}
