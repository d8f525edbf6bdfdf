/*
 * Draws an on-screen keypad of key buttons over a background bitmap and passes each touch to the
 * button under the finger. mouseEvnet keeps pressed_btn on the key currently held and releases the
 * previous key when the touch moves on. Releasing the select key stores swip_ok as the keypad's
 * value.
 */
package com.telteza.sui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.telteza.screen.KeyCode;

import java.util.Enumeration;
import java.util.Vector;

import nanoxml.XMLElement;

class SUIKeypad extends SUIBase {
	static final int KPT_ENGLISH_SMALL  = 0;
	static final int KPT_ENGLISH_LARGE  = 1;
	static final int KPT_KOREAN_1       = 2;
	
	private Bitmap image_released = null;
	private Bitmap image_pressed = null;
	private SUIKeypadButton[] btns = null;

	SUIKeypadButton pressed_btn = null;

	protected void paintContent(Canvas g, Rect rc, Paint paint) {
		if (image_released != null) {
			g.drawBitmap(image_released,
					new Rect(0, 0, image_released.getWidth(), image_released
							.getHeight()), rc, paint);
		}

		for (int i = 0; i < btns.length; i++)
			btns[i].paint(g, rc, paint);
	}

	protected boolean makeContent(XMLElement xml) {
		// The pressed image is loaded once and handed to every key button.
		image_released = loadImage(xml.getStringAttribute("released_image"));
		image_pressed = loadImage(xml.getStringAttribute("pressed_image"));

		Vector v = xml.getChildren();
		Vector bs = new Vector();

		Enumeration en = v.elements();
		while (en.hasMoreElements()) {
			XMLElement el = (XMLElement) en.nextElement();

			if (el.getName().equals("key_button")) {
				SUIKeypadButton c = new SUIKeypadButton();

				if (c.make(el, this)) {
					bs.add(c);
					c.image_pressed = image_pressed;
				}
			}
		}

		// With no key_button child made, btns is empty.
		btns = new SUIKeypadButton[bs.size()];

		for (int i = 0; i < btns.length; i++)
			btns[i] = (SUIKeypadButton) bs.elementAt(i);
		return true;
	}

	protected int mouseEvnet(int event, MotionEvent motionEvent, Rect rc,
			View hostView) {
		int ret = 0;
		SUIKeypadButton c = getContainBtn((int) motionEvent.getX(),
				(int) motionEvent.getY());
		SUIKeypadButton cp = null;
		if (c != null) {
			// A positive result means the button handled the event, and its press state then
			// decides between holding it and treating the event as a release.
			if (c.onTouchEvent(motionEvent, rc, event, hostView) > 0) {
				if (c.state_press == KEY_PRESSED) {
					cp = c;
				} else {
					if (c.key_code == KeyCode.MH_KEY_SELECT) {
						value = "swip_ok";
					}
				}
			}
			// Any touch on a button returns 1, even when the button ignored it.
			ret=1;
		}

		if (pressed_btn == null)
			pressed_btn = cp;
		else {
			// When the held key differs from the current one, including when the touch is off
			// every key, the old key is set back to released.
			if (pressed_btn != cp) {
				pressed_btn.state_press = KEY_RELEASED;
				pressed_btn = cp;
			}
		}

		return ret;
	}

	private SUIKeypadButton getContainBtn(int x, int y) {
		for (int i = 0; i < btns.length; i++) {
			if (btns[i].contains(x, y))
				return btns[i];
		}
		return null;
	}
	
	/**
	 * The name is ignored; this returns whatever value was last set, such as swip_ok.
	 */
	protected String getValueStr(String n) {
		return value;
	}	
}
