/*
 * Holds one screen-bright wake lock in static fields, shared by every caller. on() and alwaysOn()
 * release any lock that is currently held. They get the PowerManager from whichever activity
 * context is set, then acquire a new lock, timed or unbounded. off() releases the lock and clears
 * it.
 */
package com.telteza;

import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

public class BacklightManager {
	/**
	 * Looked up once and cached; if both activity contexts are set, the CletActivity one wins
	 * because it is checked last.
	 */
	static PowerManager pm = null;
	static WakeLock wl=null;
	
	/**
	 * color and bright are unused. The lock is released automatically after time milliseconds.
	 */
	public static void on(int color, int bright,int time){
		if(wl!=null)
		    if(wl.isHeld())
		        wl.release();
		if(pm==null)
		{
			if(JletActivity.context!=null)
			    pm=(PowerManager)JletActivity.context.getSystemService(JletActivity.context.POWER_SERVICE);
			if(CletActivity.context!=null)
				pm=(PowerManager)CletActivity.context.getSystemService(CletActivity.context.POWER_SERVICE);
			if(pm==null)
				return;
		}
		wl=pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "On");
		// Not reference counted, so one release frees the lock however many times it was acquired.
		wl.setReferenceCounted(false);
		wl.acquire(time);
	}
	
	public static void off(){
        before();
    }
    
	/**
	 * Also used by off(); nulling wl makes the next call start from a clean state.
	 */
	public static void before() {
		if(wl!=null){
			if(wl.isHeld())
				wl.release();
			wl=null;
		}
	}
	
	public static void alwaysOn() {
		try {
			if(wl!=null)
				if(wl.isHeld())
					wl.release();
			if(pm==null) {
				if(JletActivity.context!=null)
					pm=(PowerManager)JletActivity.context.getSystemService(JletActivity.context.POWER_SERVICE);
				if(CletActivity.context!=null)
					pm=(PowerManager)CletActivity.context.getSystemService(CletActivity.context.POWER_SERVICE);
				if(pm==null)
					return;
			}
			wl=pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "AlwaysOn");
			wl.setReferenceCounted(false);
			wl.acquire();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
