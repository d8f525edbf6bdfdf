/*
 * Container view for one keypad. ScreenConfig.parsePad fills btns with KeyButton children laid out
 * at their own rectangles and sets rect and bg. ScreenConfig.makeScreen later places the pad at
 * rect and applies bg. The bitmap from loadImage is only stored; drawing is left to the default
 * layout.
 */
package com.telteza.screen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.widget.AbsoluteLayout;

import com.telteza.JletActivity;
import com.telteza.sui.SUIBase;

public class KeyPad extends AbsoluteLayout {
	protected Rect rect;
	/**
	 * parsePad gives this a fixed size, and buttonCount counts the filled slots from index 0.
	 */
	KeyButton[] btns;
	int buttonCount = 0;
	String name = null;
	int bg;
	private Bitmap image = null;

	public KeyPad(Context context) {
		super(context);
		bg = Color.rgb(0, 0, 0);
	}

	public KeyPad() {
		this(JletActivity.context);
	}
	
	void init() {
	}

	void loadImage(String path) {
		if (path != null) {
			image = SUIBase.loadImage(path);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	public void setRect(Rect rc) {
		rect = rc;
	}
	
	public Rect getRect() {
		return rect;
	}
}
