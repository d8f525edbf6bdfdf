/*
 * Wraps one audio clip, identified by mediaID, that plays either through an Android MediaPlayer or
 * through AppThread's sound map. writedata and setres load the clip, and both call close first.
 * writedata writes raw bytes to a cache file. setres takes a key that is either in the sound map,
 * a path starting with "sdcard/", or an asset name. play, stop and close branch on soundid: -1
 * means the MediaPlayer in mp, and any other value goes to AppThread. Every prepared player sits
 * in the static players list until close removes it.
 */
package com.telteza;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class CMediaPlayer {
	//
	// 미디어 상태값(Status) 정의
	//
	private static final int MC_MDA_STATUS_ERROR =				(-1);
	private static final int MC_MDA_STATUS_END_OF_DATA =		(1);
	private static final int MC_MDA_STATUS_START =				(2);
	private static final int MC_MDA_STATUS_STOP	= 				(3);
	private static final int MC_MDA_STATUS_PAUSE = 				(4);
	private static final int MC_MDA_STATUS_RESUME =				(5);
	private static final int MC_MDA_STATUS_RECORD =				(6);
	private static final int MC_MDA_STATUS_FULL_OF_DATA = 		(7);
	private static final int MC_MDA_STATUS_FILENOSPACE = 		(8);
	private static final int MC_MDA_STATUS_OEM_ERROR = 			(9);
	private static final int MC_MDA_STATUS_END_OF_MEDIA =		(10);
	private static final int MC_MDA_STATUS_STOPPED_AT_TIME =	(11);

	private File cachedir;						// 캐쉬디렉토리
	private AppThread appTh;		
	private int	mediaID;						// 이 미디어의 고유ID
	/**
	 * This clip's own player and cache file; loading again releases the previous player.
	 */
	public MediaPlayer  mp = null;
	public File mediaFile;
	/**
	 * The prepared players of every clip not yet closed; AppThread.setVolumeMedia sets their volume.
	 */
	static final List<MediaPlayer> players = new CopyOnWriteArrayList<MediaPlayer>();

	/**
	 * Only setres assigns this, and nothing here sets it back to -1. Once a sound-map key is
	 * loaded, play, stop and close keep using the sound map.
	 */
	private int soundid;						// 사운드맵 ID (-1이면 MediaPlayer로 재생)


	/**
	 * CMediaPlayer의 생성자
	 * 
	 */
	public CMediaPlayer(File cachedir, int mediaID, AppThread appTh)
	{
		this.cachedir = cachedir;
		this.appTh = appTh;		
		this.mediaID = mediaID;
		soundid = -1;
	}

	/**
	 * The bytes overwrite the cache file Media_<mediaID> in cachedir. The file is then opened
	 * again to hand its descriptor to the player, and prepare runs synchronously before the player
	 * joins players. An IOException is caught and ignored; if it comes before add, mp stays out of
	 * players.
	 */
	public void writedata(byte[] data, boolean looping)
	{

		try {
			FileOutputStream outStream;
			FileInputStream inbuf;  
			close();
			mp = new MediaPlayer();

			mediaFile = new File(cachedir.getAbsolutePath() + "/" + "Media_" + mediaID);
			mediaFile.deleteOnExit();
			outStream = new FileOutputStream(mediaFile, false); // apppend == false
			outStream.write(data, 0, data.length);
			outStream.close();

			inbuf = new FileInputStream(mediaFile);
			mp.setDataSource(inbuf.getFD());
			// setDataSource has already taken what it needs from the descriptor, so the stream can
			// be closed before prepare.
			inbuf.close();
			if(looping)
				mp.setLooping(true);
			mp.prepare();
			players.add(mp);

		} catch (IOException e) {
		}
	}

	public void setres(String strKey, boolean looping)
	{
		// This strips a leading '/' so that "/x" and "x" look up the same key. An empty key throws
		// at charAt(0).
		if (strKey.charAt(0) == '/') {
			strKey = strKey.substring(1);
		}

		if(appTh.getSoundMapKey(strKey) ==  false)
		{
			try {   
				close();
				// Keys beginning with "sdcard/" are opened as a file path exactly as given. All
				// other keys are read from the app's assets.
				if(strKey.startsWith("sdcard/"))
				{
					File myfile = new File(strKey);
					FileInputStream inbuf = new FileInputStream(myfile); 
					FileDescriptor fd = inbuf.getFD();

					mp = new MediaPlayer();
					mp.setDataSource(fd);
					mp.prepare();
					if(looping)
						mp.setLooping(true);
					players.add(mp);
				}
				else
				{
					AssetFileDescriptor afd = BeyondActivity.context.getAssets().openFd(strKey);
					mp = new MediaPlayer();
					// The asset can be a slice of a larger file, so the start offset and length
					// select only its bytes.
					mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					mp.prepare();
					if(looping)
						mp.setLooping(true);
					players.add(mp);
					afd.close();
				}	
			} catch (IOException e) {
			}
		}
		else
		{
			// This branch does not call close, so a player loaded earlier into mp is kept.
			soundid = appTh.getSoundMapID(strKey);
			mrepeate = looping;
		}
	}
	/**
	 * Set by setres for a sound-map entry: whether it plays in a loop.
	 */
	private boolean mrepeate = false;

	public void play()
	{
		if(soundid == -1)
		{
			if(mp != null)
			{
				// The listener is registered again on each play and reports the finished player to
				// appTh. A player with looping set does not complete, so it never reports.
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){ //재생이 완료되었을 때 발생하는 리스너 등록
					//재생완료했을때 발생(재생이 짧게 끝나도 발생) 연속재생시에재생이 끝나면 발생
					public void onCompletion(MediaPlayer mp) {
						if (appTh != null) appTh.BhandleMediaEvent(mp,MC_MDA_STATUS_END_OF_DATA); //재생 완료
					}
				});

				// The shared AppThread.Volum is applied to both channels just before start.
				mp.setVolume(AppThread.Volum,AppThread.Volum);
				mp.start();
			}
		}
		else
		{
			appTh.playSoundMap(soundid, mrepeate);
		}
	}

	public void stop()
	{
		if(soundid == -1)
		{
			if(mp != null)
			{
				mp.stop();			
				// Removing the listener stops a stopped clip from reporting completion.
				mp.setOnCompletionListener(null);
			}
		}
		else
		{
			appTh.stopSoundMap(soundid);
		}
	}

	public void close()
	{ 
		// Only the MediaPlayer path is released. The player leaves players before release, so
		// volume changes applied through that list skip it. The cache file is forgotten here but
		// not deleted.
		if(soundid == -1 && mp != null)
		{
			players.remove(mp);
			mp.reset();
			mp.release();
			mp = null;
		}
		mediaFile = null;
	}
}
