/*
 * Plays short sounds through one of two backends chosen once in the constructor. On Lollipop and
 * later it uses AudioPool. Before that it uses a SoundPool on the music stream. load, play and
 * stop each dispatch on mUseSoundPool.
 */
package com.telteza;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.Log;

public class SoundPoolWrapper {
	boolean mUseSoundPool;
	AudioPool mAudioPool;
	SoundPool mSoundPool;

	@SuppressWarnings("deprecation")
	public SoundPoolWrapper(int max) {
		mUseSoundPool = true;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mUseSoundPool = false;	
			mAudioPool = new AudioPool();
		} else {
			mSoundPool = new SoundPool(max, AudioManager.STREAM_MUSIC, 0);	
		}
	}
	
	/**
	 * The SoundPool path loads the asset by file descriptor, offset and length, and always passes
	 * priority 1. It returns 0 if opening or loading threw.
	 */
	public int load(String fileName, int priority) {
		if (mUseSoundPool) {
			int soundId = 0;
			try {
				AssetFileDescriptor afd = BeyondActivity.context.getAssets().openFd(fileName);
				soundId = mSoundPool.load(afd.getFileDescriptor(),
						  						afd.getStartOffset(), afd.getLength(), 1);
				afd.close();
			} catch (Exception e) {
				Log.e("SoundPoolWrapper", e.getMessage());
			}
			
			return soundId;
		} else {
			return mAudioPool.load(fileName, priority);
		}
	}
	
	/**
	 * Returns the stream id from whichever backend is active.
	 */
	public final int play(int soundID, float leftVolume, float rightVolume,
		int priority, int loop, float rate) {
		if (mUseSoundPool) {
			return mSoundPool.play(soundID, leftVolume, rightVolume, priority, loop, rate);
		} else {
			return mAudioPool.play(soundID, leftVolume, rightVolume, priority, loop, rate);
		}
	}
	
	public final void stop(int soundID) {
		if (mUseSoundPool) {
			mSoundPool.stop(soundID);
		} else {
			mAudioPool.stop(soundID);
		}
	}
}
