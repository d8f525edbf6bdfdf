/*
 * A base class whose methods do nothing. getInstance() loads com.telteza.ad.AdMobMgr by reflection
 * and caches the result. isSupport() records whether that load succeeded.
 */
package com.telteza.ad;

import android.content.Context;
import android.graphics.Rect;
import android.view.ViewGroup;

public class AdMgr {
	private static AdMgr instance = null;
	/**
	 * -1 means not yet checked, 0 means no instance was available, and 1 means an instance was
	 * found.
	 */
	private static int supportCheck = -1;

	public static boolean isSupport() {
		boolean state;
		
		if (supportCheck == -1) {
			if (getInstance() == null) {
				supportCheck = 0;
				state = false;
			} else {
				supportCheck = 1;
				state = true;
			}
		} else if (supportCheck == 1) {
			state = true;
		} else {
			state = false;
		}
		
		return state;
	}
	
	/**
	 * If the class is absent or cannot be instantiated, the exception is swallowed and null is
	 * returned. Because instance stays null, the load is retried on the next call.
	 */
	public static AdMgr getInstance() {
		try {
			if (instance == null) {
				Class<?> adMobClass;
				
				adMobClass = Class.forName("com.telteza.ad.AdMobMgr");
				
				if (adMobClass != null) {
					instance = (AdMgr)adMobClass.newInstance();
				}
			}
		} catch (Exception e) {}
			
		return instance;
	}
	
	public void start(Context context, ViewGroup parent, Rect rc) {}
	public void stop(ViewGroup parent) {}
	public void setVisible(boolean isVisible) {}
}
