/*
 * Displays the app's screen bitmap scaled to fit this view, with the SUImanager overlay painted on
 * top, and shows a license text or logo screen instead while JletActivity.logoState is 1 or 2.
 * Touches go first to SUImanager; the rest become pointer events, scaled by the ratios from
 * setScaleRatio, and are posted to the app's event queue.
 */
package com.telteza;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;

import com.telteza.screen.ScreenConfig;
import com.telteza.sui.SUIBase;
import com.telteza.sui.SUImanager;

public class JletView extends View {
	
	private float x_ratio = 1.0f;
	private float y_ratio = 1.0f;
	private SUImanager suiMgr = null;

	public JletView(Context cxt) {
		super(cxt);
		suiMgr = SUImanager.getInstance(this);
	}

	void setScaleRatio(float x, float y) {
		x_ratio = x;
		y_ratio = y;
	}
	
	/**
	 * build_mode is resolved once from is_test_mode: -1 means not yet read, 1 when the value is
	 * "Y", otherwise 0. In mode 1 a label is drawn 100 pixels left of the right edge at y=20.
	 */
	private void print_test(Canvas canvas, Paint p) {
		
		if(BeyondBridge.build_mode == -1) {
			String mode = BeyondBridge.getSystemProperty0("is_test_mode");
			if (mode == null)
				BeyondBridge.build_mode = 0;
			else if (mode.equals("Y")) {
				BeyondBridge.build_mode = 1;
			} else
				BeyondBridge.build_mode = 0;
		}
		
		if(BeyondBridge.build_mode == 1) {
			
			Paint.FontMetricsInt metrics = p.getFontMetricsInt();
			
			String str = "SHOW AppStore";
			canvas.drawText(str, canvas.getWidth()-100, 20, p);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (JletActivity.logoState == 1) {
			onDrawJavaRightLogo(canvas);
		} else if (JletActivity.logoState == 2) {
			onDrawJavaBeyondLogo(canvas);
		}

		// The app bitmap is only drawn once no logo is showing and the app has been created.
		if (JletActivity.logoState == 0
				&& JletActivity.isAppCreaed) {
			try {
				Paint p = new Paint();
				
				// Dithering and filtering are enabled only when the bitmap has to be stretched to
				// a view of a different size.
				if(getWidth() != JletActivity.app.dis0.m_w || getHeight() != JletActivity.app.dis0.m_h){
					p.setDither(true);
					p.setFilterBitmap(true);
				}
				
				// The source rectangle leaves out the annunciator strip: with m_h 320 and a
				// 20-pixel annunciator, rows 0 to 300 fill the whole view height.
				canvas.drawBitmap(LcduiBridge.screen_bm, new Rect(0, 0, JletActivity.app.dis0.m_w,
					JletActivity.app.dis0.m_h - ScreenConfig.getAnnunInfo().height),
						new Rect(0, 0, getWidth(), getHeight()), p);
				
				suiMgr.paint(canvas);
				
				if(BeyondBridge.carrier_socket != null)
					print_test(canvas, p);
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private int getWipiTouchEvent(int actionCode) {
		int result = -1;
		switch (actionCode) {
		case MotionEvent.ACTION_DOWN:
			result = EventQueueBridge.POINT_PRESSED;
			break;
		case MotionEvent.ACTION_UP:
			result = EventQueueBridge.POINT_RELEASED;
			break;
		case MotionEvent.ACTION_MOVE:
			result = EventQueueBridge.POINT_DRAGGED;
			break;
		default:
			break;
		}
		return result;
	}

	public native int BhandleTouchRelease();
	
	float mx = 0f;
	float my = 0f;
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A move to the same coordinates as the previous move is consumed without posting a
		// duplicate event.
		if(ev.getAction()==MotionEvent.ACTION_MOVE){
			if(ev.getX() == mx && ev.getY() == my)
				return true;
			else{
				mx = ev.getX();
				my = ev.getY();
			}
		}
		
		if(suiMgr.onTouchEvent(ev, this)){
			return true;
		}

		// Actions other than down, up and move map to -1 and are left unhandled.
		int wipi_event = getWipiTouchEvent(ev.getAction());
		if (wipi_event < 0) {
		    	return false;
		} else {
			// In an SDK build without a carrier socket, touches during a logo are consumed, and a
			// release calls the native BhandleTouchRelease.
			if(JletActivity.CONFIG_BUILD_SDK && BeyondBridge.carrier_socket == null &&
				JletActivity.logoState != 0) {
				if (wipi_event == EventQueueBridge.POINT_RELEASED) {
					BhandleTouchRelease();
				}
				return true;
			}
			
			int[] evt = new int[4];

			// pen event
			evt[0] = EventQueueBridge.POINTER_EVENT;
			evt[1] = wipi_event;
			// The ratio is only applied when it differs from 1, and the result is truncated to
			// int: x=301 with ratio 0.5 posts 150.
			if(x_ratio !=1.0f)
				evt[2] = (int)(ev.getX()*x_ratio);
			else
				evt[2] = (int)ev.getX();
			if(y_ratio != 1.0f)
				evt[3] = (int)(ev.getY()*y_ratio);
			else
				evt[3] = (int)ev.getY();

			if (JletActivity.app != null)
			JletActivity.app.postEvent(evt);
			return true;
		}
	}

	private void onDrawJavaRightLogo(Canvas canvas) {
		int xpos = 35;
		int ypos = 40;
		int step = 20;
		TextPaint p = new TextPaint();
		Typeface tp = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
		p.setTextSize(15);
		p.setTypeface(tp);
		p.setSubpixelText(true);
		p.setAntiAlias(true);
		p.setColor(Color.WHITE);
		p.setStrokeWidth(canvas.getWidth());
		p.setStrokeCap(Paint.Cap.ROUND);

		// restDays above 0 shows the remaining days and a touch prompt; 0 or less shows the
		// expired message.
		if (JletActivity.restDays > 0) {
			String s = "License will be expired " + JletActivity.restDays
					+ " days after.";
			canvas.drawText(s, xpos, ypos, p);
			ypos += step;
			canvas.drawText("To continue testing,", xpos, ypos, p);
			ypos += step;
			canvas.drawText("Touch the screen !!!", xpos, ypos, p);
		} else {
			canvas.drawText("License  alredy expired !!!", xpos, ypos, p);
			ypos += step;
			canvas.drawText("Get the new libraries.", xpos, ypos, p);
		}

		ypos = 180;
		canvas.drawText("This application must be used for", xpos, ypos, p);
		ypos += step;
		canvas.drawText("  non-commercial only.", xpos, ypos, p);
		ypos += step;
		canvas.drawText("If you want to commercial use,", xpos, ypos, p);
		ypos += step;
		canvas.drawText("  contact to sales@vendor.example", xpos, ypos, p);
		ypos += step;
		canvas.drawText("       or        www.vendor.example", xpos, ypos, p);
	}

	private void onDrawJavaBeyondLogo(Canvas canvas) {
		
		// The logo is skipped when skip_blog is 1; otherwise it is centred on a white background,
		// then shifted by the view's own left and top offset.
		if(AppProperty.getInt("skip_blog") != 1){
			
			Bitmap logo = SUIBase.loadImage("fl.bl");
			Paint p = new Paint();
			canvas.drawColor(Color.WHITE);
			float left = (getWidth() - logo.getWidth()) / 2;
			float top  = (getHeight() - logo.getHeight())  / 2;
			canvas.drawBitmap(logo, left - getLeft(), top - getTop(), p);
		}
	}

}
