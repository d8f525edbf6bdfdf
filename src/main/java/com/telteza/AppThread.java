/*
 * Java side of a native runtime whose library is loaded in the constructor. Native methods push
 * key, touch, media, network and purchase events and start, pause, resume and finish calls into
 * the library, while the public Java methods serve it as callbacks for drawing, resources, volume,
 * sounds, sockets, dialogs, the input box and the host UI. setContext, and setHolder before any
 * drawing, must be called before start(), because run() hands the app's files and cache paths to
 * pltStart. Volume lives in the static Volum, which SoundPool plays and MediaPlayers share. Many
 * UI requests are posted as Messages to BeyondActivity's second handler rather than touching views
 * from this thread.
 */
package com.telteza;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.SurfaceHolder;

import com.telteza.util.MessageInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class AppThread extends Thread {
	/**
	 * Shared gain from 0.0 to 1.0, derived from a 0–100 level by setVolumeMedia and passed to
	 * every sound play and player volume; it stays 0 until setVolumeMedia runs.
	 */
	public static float Volum = 0;// 音量

	/**
	 * -1 means no tracked sound; otherwise a pool id set by playSoundMap0 or a looping
	 * playSoundMap, which stopSoundMap1 stops.
	 */
	public static int playSoundid = -1;

	public static boolean isConnected = false;

	/**
	 * Only given a volume by setVolumeMedia when playSoundid is not -1.
	 */
	public static MediaPlayer player;// 播放音乐

	public native void grtSetBitmap(Bitmap bitmap, long p1);

	public native void grpDrawBitmap(Bitmap bitmap, long p1);

	public native String getCString(int fileId);

	SoundPoolWrapper soundPool;

	public native void setCanvas(int appW, int appH, int plX, int plY,
			int plW, int plH);

	public native void initCanvas(Canvas canvas);

	public native void BhandleBuyEvent(int event, String type);

	// key
	public native boolean BhandleKeyEvent(int keyCode, int actionCode);

	// media
	public native void BhandleMediaEvent(MediaPlayer player, int mediaID);

	// pen
	public native void BhandleMotionEvent(int id, int x, int y);

	public native void BhandleNetEvent(int param, int type);

	// pen
	public native void BhandleTouchDrag(int id, int x, int y);

	// pen
	public native void BhandleTouchPress(int id, int x, int y);

	// pen
	public native void BhandleTouchRelease(int id, int x, int y);

	public native void pltStart(String innerPath, String exteralPath);

	// library ctrl flow.
	public native void pltPause();

	public native void pltResume();

	public native void pltFinish();

	private SurfaceHolder mHolder = null;
	private Canvas mCanvas = null;
	private Context context = null;
	private CletActivity host = null;

	/**
	 * Last bitmap returned by bitmapDecoder; the next decode recycles it, so callers must finish
	 * with it before decoding again.
	 */
	Bitmap decodeImg = null;

	/**
	 * Counts buffered socket chunks fully drained by netSocketRead.
	 */
	public int readCount = 0;
	public int writeCount = 0;
	public int tcount = 0;

	public AppThread(CletActivity host) {
		this.host = host;

		System.loadLibrary("Launcher");
	}

	/**
	 * The map is not used, so soundPool and soundPoolMap stay null and getSoundMapID returns -1
	 * for every name.
	 */
	public AppThread(CletActivity host, HashMap<Integer, Integer> resIdMap) {
		this(host);
	}

	/**
	 * The pool is sized to the number of names, and each name that loads is keyed to its pool id.
	 */
	public AppThread(CletActivity host, String[] resNames) {
		this(host);

		Log.d("Jungsoo", "AppThread resNames");

		if (resNames != null) {
			soundPool = new SoundPoolWrapper(resNames.length);
			soundPoolMap = new HashMap<String, Integer>();
			loadSoundPool(resNames);
		}
	}

	public void setHolder(SurfaceHolder holder) {
		mHolder = holder;
	}

	public void setCanvas(Canvas canvas) {
		mCanvas = canvas;
	}

	public void setCanvasSize(int appW, int appH, int plX, int plY, int plW, int plH) {
		setCanvas(appW, appH, plX, plY, plW, plH);
	}

	// native callback

	public void lockCanvas() {
		// SurfaceHolder.lockCanvas gives null when the surface cannot be locked; unlockCanvas then
		// skips the post.
		mCanvas = mHolder.lockCanvas();
	}

	public void unlockCanvas() {
		// drawsui runs on every unlock, even when no canvas was locked.
		host.drawsui();
		if (mCanvas != null) {
			mHolder.unlockCanvasAndPost(mCanvas);
		}
	}

	/**
	 * type is ignored; every bitmap is RGB_565, two bytes per pixel.
	 */
	public Bitmap createBitmap(int xsize, int ysize, int type) {
		Bitmap.Config bmConfig = Bitmap.Config.RGB_565;
		Bitmap bm = Bitmap.createBitmap(xsize, ysize, bmConfig);
		Log.i("CODE", "createBitmap:" + bm);
		return bm;
	}

	public void createViewBitmap(int width, int height, int lcdWidth, int lcdHeight) {
		if (CletActivity.jview != null) {
			CletActivity.jview.createBitmap(width, height, lcdWidth, lcdHeight);
		}
	}

	public Bitmap bitmapDecoder(byte[] in, int offset, int length) {
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inPreferredConfig = Bitmap.Config.RGB_565;
		// Only one decoded bitmap is held here at a time, because the previous one is recycled
		// first.
		if (decodeImg != null) {
			decodeImg.recycle();
		}
		decodeImg = null;
		decodeImg = BitmapFactory.decodeByteArray(in, offset, length, option);

		if (decodeImg != null) {
			// A tight RGB_565 row is two bytes per pixel, e.g. width 100 needs 200 row bytes; any
			// other count triggers the copy below.
			int bpp = decodeImg.getRowBytes(); // bytes per row
			int wid = decodeImg.getWidth();
			// convert to a tightly packed RGB_565 bitmap if needed
			if (bpp != wid * 2) {
				decodeImg = decodeImg.copy(Bitmap.Config.RGB_565, true);
			}
		}
		return decodeImg;
	}

	public void getDecorderBitmap() {
	}

	public void run() {
		// context must already be set by setContext, or this dereference fails.
		pltStart(context.getFilesDir().getAbsolutePath(), context.getCacheDir()
				.getAbsolutePath());
	}

	// network
	public int getNetworkInfo() {
		// Returns 1 when Wi-Fi is connected or connecting, else 2 for mobile, else 0; Wi-Fi wins
		// when both are up.
		int netinfo = 0;
		ConnectivityManager mng = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = mng.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean isWifi = false;
		if (ni != null) {
			isWifi = ni.isConnectedOrConnecting();
		}
		if (isWifi == true) {
			netinfo = 1;
		} else {
			ni = mng.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (ni != null && ni.isConnectedOrConnecting()) {
				netinfo = 2;
			}
		}
		return netinfo;
	}

	// resource

	public void setContext(Context context) {
		this.context = context;
	}

	public byte[] getResZip() {
		// With ext_res set, the path is joined directly to "res.dat", so the property value must
		// end with a separator.
		String resPath = AppProperty.getString("ext_res");
		if (resPath == null) {
			return getAssetResZip();
		} else {
			return getExtResZip(resPath);

		}
	}

	public byte[] getAssetResZip() {
		try {
			InputStream is = context.getAssets().open("res.dat");
			// available() is taken as the whole asset size and one read fills the buffer; any
			// IOException is rethrown unchecked.
			int size = is.available();

			byte[] buffer = new byte[size];
			is.read(buffer);

			is.close();

			return buffer;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public byte[] getExtResZip(String resPath) {
		File myfile;
		try {
			// e.g. ext_res "/sdcard/app/" gives "/sdcard/app/res.dat".
			myfile = new File(resPath + "res.dat");
			FileInputStream inbuf = new FileInputStream(myfile);
			inbuf.getFD();
			int size = inbuf.available();

			byte[] buffer = new byte[size];
			inbuf.read(buffer);

			inbuf.close();

			return buffer;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public CMediaPlayer createMedia(int size) {
		// Each player is given the app cache directory and this thread.
		return new CMediaPlayer(context.getCacheDir(), size, this);
	}

	public void writeMedia(CMediaPlayer mp, byte[] data, boolean repeate) {
		mp.writedata(data, repeate);
	}

	public void setresMedia(CMediaPlayer mp, String resname, boolean repeate) {
		mp.setres(resname, repeate);
	}

	public void playMedia(CMediaPlayer mp) {
		mp.play();
	}

	public void stopMedia(CMediaPlayer mp) {
		mp.stop();
	}

	public void closeMedia(CMediaPlayer mp) {
		mp.close();
	}

	// media
	private static AudioManager getAudioManager() {
		return (AudioManager) BeyondActivity.context
				.getSystemService(Context.AUDIO_SERVICE);
	}

	public void setVolumeMedia(int volume) {
		AudioManager am = getAudioManager();
		int mediaType = AudioManager.STREAM_MUSIC;
		// e.g. volume 50 gives Volum 0.5, and with a stream maximum of 15 the stream is set to
		// 50*15/100 = 7.
		Volum = (float) volume / 100;
		if (playSoundid > -1 && player != null) {
			player.setVolume(Volum, Volum);
		}
		for (MediaPlayer clip : CMediaPlayer.players) {
			clip.setVolume(Volum, Volum);
		}

		// The media stream follows the same level, so getVolumeMedia reads it back.
		am.setStreamVolume(mediaType, volume * am.getStreamMaxVolume(mediaType) / 100, 0);
	}

	public int getVolumeMedia() {
		AudioManager am = getAudioManager();
		int mediaType = AudioManager.STREAM_MUSIC;
		// Integer division loses precision: stream 7 of 15 reads back as 700/15 = 46, not the 50
		// that was set.
		int value = 100 * am.getStreamVolume(mediaType)
				/ am.getStreamMaxVolume(mediaType);
		return value;
	}

	public int getMuteState(String category) {
		AudioManager am = getAudioManager();
		int ret = 0;

		// Only "RING" is checked, and every other category reports 0; a null category throws.
		if (category.compareTo("RING") == 0) {
			int value = 1;
			int state = am.getRingerMode();
			// not muted only in normal mode with a non-zero ring volume
			if (state == AudioManager.RINGER_MODE_NORMAL && am.getStreamVolume(AudioManager.STREAM_RING) != 0) {
				value = 0;
			}
			ret = value;
		}

		return ret;
	}

	// local service
	public void vibrator(int level, int duration) {
		try {
			Vibrator vib = (Vibrator) BeyondActivity.context
					.getSystemService(Context.VIBRATOR_SERVICE);
			// Both arguments zero cancel vibration; otherwise level is ignored and the device
			// vibrates for duration milliseconds. A SecurityException, as without the permission,
			// is swallowed.
			if (level == 0 && duration == 0) {
				vib.cancel();
			} else {
				vib.vibrate(duration);
			}
		} catch (SecurityException se) {
		}
	}

	// sensor

	public void enableSensor(boolean enable) {
		host.enableSensor(enable, true);
	}

	// lcd

	public void backlighton(int color, int bright, int sec) {
		BacklightManager.on(color, bright, sec);
	}

	public void backlightoff() {
		BacklightManager.off();
	}

	public void backlightalwayson() {
		BacklightManager.alwaysOn();
	}
	

	public void drawRightLogoI(int value) {
	}

	public void drawBeyondLogo() {

	}

	// sui
	public void suiinit() {
	}

	public void suishow(String layout) {
		host.suishow(layout);
	}

	public void suihide(String layout) {
		host.suihide(layout);

	}

	public void suihideall() {
		host.suihideall();
	}

	public String suiGetValue(int type, String layout) {
		return host.suiGetValue(type, layout);
	}

	public void suiSetValue(int type, String layout, String str) {
		host.suiSetValue(type, layout, str);
	}

	public String getInformation(String pn) {
		return BeyondBridge.getSystemProperty0(pn);
	}

	public boolean setInformation(String key, String value) {
		return BeyondBridge.setSystemProperty0(key, value);
	}

	// sound
	private HashMap<Integer, Integer> soundPoolMap1;
	private HashMap<String, Integer> soundPoolMap;

	public boolean getSoundMapKey(int id) {
		if (soundPoolMap1 == null) {
			return false;
		}
		return soundPoolMap1.containsKey(id);
	}

	public boolean getSoundMapKey(String name) {
		if (soundPoolMap == null)
			return false;
		return soundPoolMap.containsKey(name);
	}

	/**
	 * Returns -1 when the map is absent or has no entry for id.
	 */
	public int getSoundMapID(int id) {
		int ret;
		if (soundPoolMap1 == null) {
			return -1;
		}
		if (getSoundMapKey(id)) {
			try {
				ret = soundPoolMap1.get(id);
			} catch (Exception e) {
				e.printStackTrace();
				ret = -1;
			}
		} else {
			ret = -1;
		}

		return ret;
	}

	/**
	 * Returns -1 for a null name, a missing map or an unknown name.
	 */
	public int getSoundMapID(String name) {
		int ret;
		if (soundPoolMap == null) {
			return -1;
		}
		if (name == null) {
			return -1;
		}
		if (getSoundMapKey(name)) {
			try {
				ret = soundPoolMap.get(name);
			} catch (Exception e) {
				e.printStackTrace();
				ret = -1;
			}
		} else {
			ret = -1;
		}

		return ret;
	}

	public void playSoundMap0(int soundfileidx, boolean repeate) {
		int id = getSoundID(soundfileidx);
		playSoundid = id;
		if (id != -1) {
			playSoundMap(id, repeate);
		}
	}

	public void stopSoundMap1() {
		if (playSoundid != -1) {
			stopSoundMap(playSoundid);
		}
	}

	/**
	 * Looks the number up in soundPoolMap1 only; the format list does not change the key.
	 */
	public int getSoundID1(int soundfileidx) {
		int ret = -1;
		String[] sformat = new String[] { ".wav", ".ogg", ".mp3" };
		for (int i = 0; i < sformat.length; i++) {
			ret = getSoundMapID(soundfileidx);
			if (ret != -1) {
				break;
			}
		}

		return ret;
	}

	/**
	 * Tries "snd/<index>" with .wav, then .ogg, then .mp3, and returns the first pool id found;
	 * e.g. index 3 checks snd/3.wav, snd/3.ogg and snd/3.mp3, so resNames must hold names in
	 * exactly that form.
	 */
	public int getSoundID(int soundfileidx) {
		int ret = -1;
		String[] sformat = new String[] { ".wav", ".ogg", ".mp3" };
		for (int i = 0; i < sformat.length; i++) {
			ret = getSoundMapID("snd/" + soundfileidx + sformat[i]);
			if (ret != -1) {
				break;
			}
		}

		return ret;
	}

	/**
	 * playSoundid is cleared even when the sound is not found.
	 */
	public void stopSoundMap0(int soundfileidx) {
		int id = getSoundID(soundfileidx);
		if (id != -1) {
			stopSoundMap(id);
		}
		playSoundid = -1;
	}

	/**
	 * Called directly, only the looping branch records playSoundid; playSoundMap0 records it
	 * either way.
	 */
	public void playSoundMap(int id, boolean repeate) {
		if (repeate) {
			soundPool.play(id, Volum, Volum, 1, -1, 0.99f);
			playSoundid = id;
		} else {
			soundPool.play(id, Volum, Volum, 1, 0, 0.99f);
		}
	}

	public void stopSoundMap(int id) {
		soundPool.stop(id);
	}

	@SuppressLint("UseSparseArrays")
	private void loadSoundPool(Context context, HashMap<Integer, Integer> resIdMap) {
		Log.d("Jungsoo", "AppThread loadSoundPool");

		if (resIdMap != null) {
			Set<Map.Entry<Integer, Integer>> resIdSet = resIdMap.entrySet();
			Iterator<Map.Entry<Integer, Integer>> it = resIdSet.iterator();
			while (it.hasNext()) {
				Map.Entry<Integer, Integer> e = it.next();
				int ev = e.getKey();// RID index
				int er = e.getValue();// RID value

				int soundid = 0;

				if (soundid != 0) {
					soundPoolMap1.put(ev, soundid);
				}
			}
		}
	}

	/**
	 * Keys are the plain resource names, as getSoundID looks them up, with or without an
	 * "ext_res" path.
	 */
	private void loadSoundPool(String[] resNames) {
		// With ext_res set, files load from that path joined to the name, but the map keeps the
		// bare name.
		String resPath = AppProperty.getString("ext_res");

		if (resNames != null) {
			for (int i = 0; i < resNames.length; i++) {
				try {
					String resName = resNames[i];
					int soundid = 0;
					if (resPath == null) {
						soundid = soundPool.load(resName, 1);
						// A zero id is logged and the name is left out of the map, so its lookups
						// return -1.
						if (soundid == 0) {
							Log.e("soundPool", "loadSoundPool:" + soundid + "," + resName);
						} else {
							soundPoolMap.put(resName, soundid);
						}
					} else {
						soundid = soundPool.load(resPath + resNames[i], 1);
						if (soundid == 0) {
							Log.e("soundPool", "loadSoundPool:" + soundid + "," + resName);
						} else {
							soundPoolMap.put(resName, soundid);
						}
					}
				} catch (Exception ignored) {
					ignored.printStackTrace();
					Log.d("ERROR", "loadSoundPool" + i + resNames[i]);
					// The first exception stops loading, and later names are not loaded.
					break;
				}
			}
		}
	}

	/**
	 * Static, so one exit dialog's state is shared across instances.
	 */
	private static DialogInfo m_dlgInfo = null;

	/**
	 * Converts the native char arrays to strings; any button dismisses the dialog, and only the
	 * positive button also finishes the host.
	 */
	public void knlshowExitDlg(char[] title, char[] content) {
		m_dlgInfo = new DialogInfo();
		m_dlgInfo.content = new String(content);
		m_dlgInfo.title = new String(title);
		m_dlgInfo.type = 11;
		m_dlgInfo.listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (m_dlgInfo != null) {
					dialog.dismiss();
					m_dlgInfo = null;
				}
				// The positive button closes the host activity.
				if (which == DialogInterface.BUTTON_POSITIVE) {
					m_dlgInfo = null;
					AppThread.this.host.finish();
				}
			}
		};
		BeyondActivity.showDialog(m_dlgInfo);
	}

	public void finish() {
		host.finish();
	}

	public void setBuyItem(String itemId, byte[] pid) {
		Log.d("Jungsoo", "setBuyItem");

		// With a store, the store builds the purchase message and it is posted to the handler;
		// without one, the host handles the item directly.
		if (host.getStore() != null) {
			Message msg = host.getStore().setBuyItem(itemId, pid);
			Log.d("Jungsoo", "setBuyItem.sendMessage begin");
			BeyondActivity.getHandler2().sendMessage(msg);
			Log.d("Jungsoo", "setBuyItem.sendMessage end");
		} else {
			Log.d("Jungsoo", "setBuyItem.buyItemNULL");
			host.buyItemNULL(itemId, pid);
		}
	}

	/**
	 * Posts two messages to the same handler: first create the web view over the full vg area with
	 * the url, then show it; they are handled in that order.
	 */
	public static void showWeb(String url) {
		if (url != null) {
			Rect rc = new Rect();
			rc.set(0, 0, BeyondActivity.vg.getWidth(), BeyondActivity.vg.getHeight());
			Message msg = new Message();
			MessageInfo msgInfo = new MessageInfo();
			msgInfo.command = MessageInfo.MIC_WEBVIEW;
			msgInfo.subCommand = MessageInfo.MISC_CREATE;
			msgInfo.rc = new Rect(rc);
			msgInfo.stringValue = url;
			msg.what = BeyondActivity.MESSAGE;
			msg.obj = msgInfo;
			BeyondActivity.getHandler2().sendMessage(msg);
			// the web view is made hidden; show it
			MessageInfo showInfo = new MessageInfo();
			showInfo.command = MessageInfo.MIC_WEBVIEW;
			showInfo.subCommand = MessageInfo.MISC_SHOW;
			BeyondActivity.getHandler2().obtainMessage(BeyondActivity.MESSAGE, showInfo).sendToTarget();
		}
	}

	/**
	 * displayType is ignored, and the method always returns 0.
	 */
	public int TMethodCall(int displayType) {
		methodCall();

		if (BeyondActivity.jf != null) {
			Message msg = new Message();
			msg.what = BeyondActivity.EDIT_SHOWSWIP;
			BeyondActivity.getHandler2().sendMessage(msg);
		}
		return 0;
	}

	protected int methodCall() {
		return 0;
	}

	/**
	 * The handle is the socket object's hashCode, which the other net methods match by linear
	 * search in socketMg.
	 */
	public int netSocket(int family, int socktype) {
		MySocket soc = new MySocket();
		soc.setOption(family, socktype);
		socketMg.add(soc);

		return soc.hashCode();
	}

	ArrayList<MySocket> socketMg = new ArrayList<MySocket>();

	public MySocket findSocket(int handle) {
		MySocket msoc = null;

		if (handle >= 0) {
			int count = socketMg.size();
			for (int i = 0; i < count; i++) {
				msoc = socketMg.get(i);
				if (msoc != null && msoc.hashCode() == handle) {
					return msoc;
				}
			}
		}

		return null;
	}

	public int netSocketConnect(int handle, String host, int port, int param) {
		int ret = -1;
		MySocket msoc = findSocket(handle);

		if (msoc != null) {
			// The callback value is stored before connect so it is already in place when
			// connecting begins.
			msoc.CBconnect = param;
			msoc.connect(host, port);
			ret = 0;
		} else {
			Log.i("ERROR", "netSocketConnect(" + handle + "," + host
					+ ") msoc = " + msoc);
		}

		return ret;
	}

	public int netSetWriteCB(int handle, int param) {
		int ret = -1;
		MySocket msoc = findSocket(handle);

		if (msoc != null) {
			msoc.CBwrite = param;
			ret = 0;
		}

		return ret;
	}

	/**
	 * cbptr is unused; readCnt bytes from the start of buf are written, and the socket's result is
	 * returned.
	 */
	public int netSocketWrite(int handle, byte[] buf, int readCnt, int cbptr) {
		int ret = -1;
		MySocket msoc = findSocket(handle);

		if (msoc != null) {
			ret = msoc.write(buf, 0, readCnt);
		}

		return ret;
	}

	public int netSetReadCB(int handle, int param) {
		int ret = -1;
		MySocket msoc = findSocket(handle);

		if (msoc != null) {
			msoc.CBread = param;
			ret = 0;
		}

		return ret;
	}

	/**
	 * Returns -1 for an unknown handle, cbptr 0, or a connected-state check that fails. Otherwise
	 * buffered output is moved whole into inByte when inByte is empty, then handed out in pieces.
	 * E.g. 10 bytes buffered and readCnt 4 returns 4, leaving 6 for the next call.
	 */
	public int netSocketRead(int handle, byte[] buf, int readCnt, int cbptr) {
		int ret = -1;
		int available;
		MySocket msoc = findSocket(handle);

		if (msoc != null) {
			if (cbptr != 0) {
				if (msoc.cs == null || msoc.cs.isConnected()) {
					if (msoc.outByte != null) {
						if (msoc.outByte.size() > 0 && msoc.inByte == null) {
							msoc.inByte = new ByteArrayInputStream(msoc.outByte.toByteArray());
							msoc.outByte.reset();
						}

						if (msoc.inByte == null) {
							// -19 means nothing is buffered, unless the caller asked for 0 bytes.
							if (readCnt == 0) {
								ret = 0;
							} else {
								ret = -19; // No data available.
							}
						} else {
							available = msoc.inByte.available();
							if (available < readCnt) {
								readCnt = available;
							}
							ret = msoc.inByte.read(buf, 0, readCnt);

							// Once drained, inByte is dropped so the next call refills from
							// outByte.
							if (msoc.inByte.available() <= 0) {
								msoc.inByte = null;
								readCount++;
							}
						}
					} else {
						ret = -19; // No data available.
					}
				}
			}
		}

		return ret;
	}

	public int netSocketClose(int handle) {
		int ret = -1;
		MySocket msoc = findSocket(handle);

		if (msoc != null) {
			try {
				msoc.close();
				ret = 0;
			} catch (Exception ignored) {
				ignored.printStackTrace();
			}
		}

		return ret;
	}

	/**
	 * Each close failure is only logged, and the list is then cleared, so every earlier handle
	 * stops resolving.
	 */
	public int netClose() {
		int count = socketMg.size();
		MySocket msoc;

		for (int i = 0; i < count; i++) {
			try {
				msoc = socketMg.get(i);
				if (msoc != null) {
					msoc.close();
				}
			} catch (Exception ignored) {
				ignored.printStackTrace();
			}
		}

		socketMg.clear();

		return 0;
	}

	public void MyScoket_connection(Object socket) {
		if (socket != null) {
			MySocket msc = (MySocket) socket;
			msc.connection();
		}
	}

	/**
	 * Returns -1 when there is no input field; otherwise the type goes to the handler as arg1.
	 */
	public int showInputBox(int type) {
		if (BeyondActivity.jf != null) {
			Message msg = new Message();
			msg.what = BeyondActivity.EDIT_SHOWSWIP;
			msg.arg1 = type;
			BeyondActivity.getHandler2().sendMessage(msg);
			return 0;
		}
		return -1;
	}

	public int hideInputBox() {
		// The Jlet box's hide (jf is the same box); the next entry starts empty.
		DisplayBridge.hideSwip();
		BeyondActivity.getHandler2().obtainMessage(BeyondActivity.EDIT_SETTEXT, "").sendToTarget();
		return 0;
	}

	public int getInputBoxString(byte[] retParam) {
		int ret = -1;
		if (BeyondActivity.jf != null) {
			if (BeyondActivity.jf._isReturnPressed) {
				String schat = BeyondActivity.jf.getText().toString();
				// Copies the typed text into retParam and returns its byte length in the default
				// charset, 0 before return is pressed, or -1 without an input field.
				byte[] text = schat.getBytes();
				ret = text.length;
				// The copy is cut to retParam's length, but the full count is returned, e.g. 12
				// bytes into an 8-byte buffer copies 8 and returns 12.
				System.arraycopy(text, 0, retParam, 0, Math.min(ret, retParam.length));
			} else {
				ret = 0;
			}
		}

		return ret;
	}

	/**
	 * Only key 0 is known and gives the stored purchase result; every other key returns null.
	 */
	public byte[] getInfoString(int key) {
		byte[] ret = null;

		switch (key) {
			case 0: // get purchase result info
				ret = GGPurchaseActivity.retParam;
				break;
			default:
				break;
		}

		return ret;
	}

	/**
	 * Returns null when the charset is not supported.
	 */
	public byte[] getBytes(String text, String charsetName) {
		byte[] bytes = null;
		try {
			bytes = text.getBytes(charsetName);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return bytes;
	}

	/**
	 * A null value is ignored; otherwise the string is posted as the message object.
	 */
	public void openUrl(String params) {
		if (params != null) {
			Message msg = new Message();
			msg.what = BeyondActivity.OPEN_URL;
			msg.obj = params;
			BeyondActivity.getHandler2().sendMessage(msg);
		}
	}

	public void iapTest() {
		Log.d("AppThread", "iapTest");
	}

}
