/*
 * A keypad button view that draws one of two asset bitmaps, normal or pressed, stretched to its
 * own size, and forwards touches as key events. ScreenConfig.parseButton creates it, loads both
 * images and sets key_code and rect, and the parent pad places it by rect. A down touch switches
 * to the pressed image and an up touch switches back; each one redraws and passes the mapped event
 * type with key_code to ScreenConfig.sendWipiKeyEvent.
 */
package com.telteza.screen;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.InputStream;

public class KeyButton extends ImageView {
	Rect rect;
	String name = null;
	Boolean isShow = true;
	int bg;
	/**
	 * Selects which bitmap onDraw uses; only onTouchEvent changes it.
	 */
	int state = STATE_NORMAL;
	static final int STATE_NORMAL = 0;
	static final int STATE_PRESSED = 1;
	int key_code;
	Bitmap bm_n = null;
	Bitmap bm_p = null;

	public KeyButton(Context context) {
		super(context);
	}

	/**
	 * Two passes over one stream: the first only reads bounds, then the stream is reset to its
	 * start for the second decode.
	 */
	Bitmap createBitmap(InputStream is) {
		BitmapFactory.Options opts = new BitmapFactory.Options();

		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(is, null, opts);
		try { is.reset(); } catch (Exception e) { }

		opts.inJustDecodeBounds = false;
		// A sample size of 0 is treated like 1, so the image decodes at full size.
		opts.inSampleSize = 0;

		return BitmapFactory.decodeStream(is, null, opts);
	}
	
	/**
	 * Any exception is printed and leaves that state's bitmap as it was (null by default), and
	 * onDraw then draws nothing for that state.
	 */
	void loadImage(Context context, String image_name, int state) {

		InputStream is = null;

		try {
			is = context.getAssets().open("res_pad/" + image_name, AssetManager.ACCESS_RANDOM);

			if (is != null) {
				// Any state other than STATE_NORMAL is stored in the pressed slot.
				if (state == STATE_NORMAL) {
					bm_n = createBitmap(is);
				} else {
					bm_p = createBitmap(is);
				}
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override protected void onDraw(Canvas canvas) {
		Paint p = new Paint();
		p.setColor(Color.RED);
		p.setStyle(Paint.Style.STROKE);

		Rect rc;
		Bitmap b;

		if (state == STATE_NORMAL) {
			b = bm_n;
		} else {
			b = bm_p;
		}

		p.setDither(true);
		p.setFilterBitmap(true);
		if (b != null) {
			rc = new Rect(0, 0, b.getWidth(), b.getHeight());
			// Stretches the whole bitmap over the view; for example, a 40x30 image in an 80x60
			// view is drawn at twice its size.
			canvas.drawBitmap(b, rc, new Rect(0, 0, getWidth(), getHeight()), p);
		}
	}
	
	@Override public boolean onTouchEvent(MotionEvent event) {
		// ACTION_DOWN maps to 1, ACTION_UP to 2, and every other action to -1.
		int wipiType = KeyCode.getWipiTouchEvent(event.getAction());

		// Moves and other actions are ignored but still consumed, because true is returned for
		// every event.
		if (wipiType >= 0) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				state = STATE_PRESSED;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				state = STATE_NORMAL;
			}
			invalidate();
			ScreenConfig.sendWipiKeyEvent(wipiType, key_code);
		}
		return true;
	}
}
