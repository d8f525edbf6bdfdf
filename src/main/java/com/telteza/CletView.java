/*
 * Draws a surface view by delegating painting, and the showing, hiding, reading and writing of
 * named components, to the SUImanager it gets in the constructor.
 */
package com.telteza;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.telteza.sui.SUImanager;

public class CletView extends SurfaceView {

	/**
	 * setScaleRatio stores these scale factors; nothing in this class reads them.
	 */
	public float x_ratio = 1;
	public float y_ratio = 1;

	public CletView(Context context) {
		super(context);
		this.suiMgr = SUImanager.getInstance(this, true);	
	}

	void setScaleRatio(float x, float y) {
		x_ratio = x;
		y_ratio = y;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		suiMgr.paint(canvas);		
	}


	/**
	 * The "= null" initializer runs before the constructor body, so the instance the constructor
	 * assigns is kept.
	 */
	protected SUImanager suiMgr = null;
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Returning true consumes every touch without acting on it.
		return true;
	}

	public void suiinit(){}

	public void suishow(String componentName)
	{
		suiMgr.show(componentName);		
	}

	public void suihide(String componentName)
	{
		suiMgr.hide(componentName);		
	}
	
	public void suihideall(){
		suiMgr.hideAll();
	}

	public String suiGetValue(int flag, String componentName)
	{
		return suiMgr.getValue(flag, componentName);
	}

	public void suiSetValue(int flag, String componentName, String str)
	{
		suiMgr.setValue(flag, componentName, str);
	}
}
