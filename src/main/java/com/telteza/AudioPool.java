/*
 * Plays sounds through a separate MediaPlayer for each play call, rather than a pooled player.
 * load(String, int) only records a resource name under a new integer ID. play() looks up that name
 * and builds a player with the private load overloads, which prepare it asynchronously and start
 * it once it is ready. Looping players (loop == -1) are kept in two maps so a repeated looping
 * play of the same ID is ignored and stop() can release the player. One-shot players release
 * themselves when playback completes.
 */
package com.telteza;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.util.HashMap;

public class AudioPool {

	private final static boolean DEBUG = false;
	private static final String TAG = "AudioPool";

	/**
	 * Last ID handed out; it starts at 0, so the first ID is 1, and IDs are never reused.
	 */
	private int mPosition = 0;
	private HashMap<Integer, String> mMediaResNameMap = new HashMap<Integer, String>(); 
	/**
	 * Holds only looping players, keyed by sound ID.
	 */
	private HashMap<Integer, MediaPlayer> mMediaPlayerMap = new HashMap<Integer, MediaPlayer>(); 
	/**
	 * Reverse map; a player's presence here marks it as looping, which makes the completion
	 * listener leave it alive.
	 */
	private HashMap<MediaPlayer, Integer> mSoundIDMap = new HashMap<MediaPlayer, Integer>();

	/**
	 * reset() lets a player be reused, and both listeners are attached before prepareAsync so the
	 * prepared callback cannot be missed.
	 */
	private void load(String ResName, MediaPlayer MP) {          // ========= ResName2MP
		MP.reset(); 
		MP.setAudioStreamType(AudioManager.STREAM_MUSIC);
		MP.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// looping players are released in stop()
				if(mp != null && !mSoundIDMap.containsKey(mp)) {
					mp.stop();
					mp.reset();
					mp.release();
				}
			}
		});
		MP.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// prepareAsync returns before the data is ready, so playback starts from this
				// callback.
				mp.start();
			}
		});

		try {
			// these sounds are stored in the files directory instead of the assets, as is an
			// absolute path (an "ext_res" folder)
			if(ResName.startsWith("/")
					|| ResName.startsWith("snd/7")
					|| ResName.startsWith("snd/15")
					|| ResName.startsWith("snd/16")
					|| ResName.startsWith("snd/50")
					|| ResName.startsWith("snd/51")
					|| ResName.startsWith("snd/52")
					|| ResName.startsWith("snd/53")
					|| ResName.startsWith("snd/54")
					|| ResName.startsWith("snd/55")
					|| ResName.startsWith("snd/56")
					|| ResName.startsWith("snd/57")
					)
			{
				String filesDir = BeyondActivity.context.getFilesDir().getAbsolutePath();
				// Absolute names are used as given; "snd/7x.mp3" becomes filesDir + "/snd/7x.mp3".
				String fullPath = ResName.startsWith("/") ? ResName : filesDir + "/" + ResName;
				File mp3file = new File(fullPath);
				FileInputStream mp3stream = new FileInputStream(mp3file);
				FileDescriptor mp3fileDesc = mp3stream.getFD();
				MP.setDataSource(mp3fileDesc);
				MP.prepareAsync();
				mp3stream.close();
			}
			else {
				AssetFileDescriptor afd = BeyondActivity.context.getAssets().openFd(ResName);
				// The asset descriptor can point into a larger file, so the offset and length
				// bound the sound data.
				MP.setDataSource(	afd.getFileDescriptor(),
						afd.getStartOffset(),
						afd.getLength());
				MP.prepareAsync();
				afd.close();
			}
		} catch (Exception e) {
			// On failure the trace is printed and the player is returned unprepared, so it never
			// plays.
			e.printStackTrace();
		}
	}

	private final MediaPlayer load(String ResName) {          // ========= ResName2MP
		MediaPlayer mp = new MediaPlayer();
		load(ResName, mp);
		return mp;
	}
	
	private void load(int mapIndex, MediaPlayer MP) {        // ========= mapIndex2MP
		String ResName = mMediaResNameMap.get(mapIndex);
		load(ResName, MP);
	}
	
	/**
	 * priority is ignored, and every call gets a fresh ID, so loading the same name twice yields 1
	 * and then 2.
	 */
	public int load(String ResName, int priority){                  // ========= ResName2mapIndex
		mPosition++;
		mMediaResNameMap.put(mPosition, ResName);
		return mPosition;
	}
	
	/**
	 * Returns 0 on every path; the volumes, priority and rate are ignored, and any loop value
	 * other than -1 plays once.
	 */
	public final int play(int soundID, float leftVolume, float rightVolume, int priority, int loop, float rate) {    //========mapIndex2ret
		int ret = 0;
		boolean looping = (loop == -1);
		
		if(looping) {
			Log.e(TAG, "play looping " + soundID);
			// An existing looping player for this ID means it is already playing, so no second
			// copy is started.
			MediaPlayer mp = mMediaPlayerMap.get(soundID);
			if(mp != null) {
				return ret;
			}
		}
		
		String resName = mMediaResNameMap.get(soundID);
		// An unknown ID gives a null name, whose exception is caught inside load, so nothing
		// plays.
		MediaPlayer mp = load(resName);
		if(looping) {
			mMediaPlayerMap.put(soundID, mp);
			mSoundIDMap.put(mp, soundID);
			mp.setLooping(true);
		}
		return ret;
	}
	
	/**
	 * Only looping players are registered, so stopping a one-shot ID does nothing; removing the
	 * entry lets a later looping play start again.
	 */
	public final void stop(int soundID) {
		Log.e(TAG, "stop " + soundID);
		MediaPlayer mp = mMediaPlayerMap.get(soundID);
		if(mp != null) {
			Log.e(TAG, "stop " + soundID + " remove");
			mp.stop();
			mp.reset();
			mp.release();
			mMediaPlayerMap.remove(soundID);
		}
	}
	
}
