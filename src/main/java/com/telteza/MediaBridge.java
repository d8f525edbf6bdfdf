package com.telteza;

import android.content.Context;
import android.media.AudioManager;

/**
 * Media settings of the platform: the media volume and the devices that can play sound.
 */
public class MediaBridge {
	/**
	 * When true, the volume keys switch sound on and off instead of stepping the level.
	 */
	public static boolean volum_onoff_mode = false;

	/**
	 * The media stream's volume as a percentage, 0 to 100.
	 */
	public static int volume_get() {
		AudioManager am = (AudioManager) BeyondActivity.context.getSystemService(Context.AUDIO_SERVICE);
		// Multiplying before dividing keeps small levels above 0: level 7 of 15 gives 700 / 15 =
		// 46.
		return 100 * am.getStreamVolume(AudioManager.STREAM_MUSIC)
				/ am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	/**
	 * The media devices, comma separated: the speaker, and the headset when one is plugged in.
	 */
	public static String getAvailableDevices() {
		AudioManager am = (AudioManager) BeyondActivity.context.getSystemService(Context.AUDIO_SERVICE);
		// Only a wired headset counts.
		return am.isWiredHeadsetOn() ? "speaker,headset" : "speaker";
	}

	/**
	 * The clip that a media event names; the platform keeps no Jlet clips, so there is none.
	 */
	static MediaBridge event2Clip(int param, int id) {
		// Always null, so callers must handle a missing clip.
		return null;
	}
}
