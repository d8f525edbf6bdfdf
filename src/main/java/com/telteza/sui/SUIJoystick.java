/*
 * Turns touches on a set of buttons into key press and release events while tracking one selected
 * button. Its buttons are built with their own event sending off. mouseEvnet finds the button
 * under the touch, sends key events through SUImanager as the selection changes, and returns 1
 * when the selection changed.
 */
package com.telteza.sui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import java.util.Enumeration;
import java.util.Vector;

import nanoxml.XMLElement;

/**
 * Joystick component: a set of buttons that send key events when pressed.
 */
class SUIJoystick extends SUIBase {
	private Vector/* SUIButton */buttons = new Vector();
	private SUIButton buttonSelected = null;

	private SUIButton pressed_btn = null;
	private SUIButton button_c = null;

	protected void paintContent(Canvas g, Rect rc, Paint paint) {
		for (int i = 0; i < buttons.size(); i++) {
			SUIButton c = (SUIButton) buttons.get(i);
			c.paint(g, rc, paint);
		}
	}

	protected boolean makeContent(XMLElement xml) {
		Vector v = xml.getChildren();
		Enumeration en = v.elements();
		while (en.hasMoreElements()) {
			XMLElement el = (XMLElement) en.nextElement();
			if (el.getName().equals("button")) {
				SUIButton c = new SUIButton();
				// Turned off so that only this joystick sends key events for the button.
				c.isSendEvent = false;
				if (c.make(el, this)) {
					buttons.add(c);
				}
			}
		}
		return true;
	}

	protected int mouseEvnet(int event, MotionEvent motionEvent, Rect rc,
			View hostView) {
		boolean isChanged = false;
		SUIButton c = getContainBtn((int) motionEvent.getX(), (int) motionEvent
				.getY());
		// Moving off every button releases the selected one and sends its release, yet the method
		// returns 0.
		if (c == null) {
			if( buttonSelected!=null ) {
			    buttonSelected.state_press = KEY_RELEASED;
			    SUImanager.sendWipiKeyEvent(KEY_RELEASED, buttonSelected.key_code);
			    buttonSelected = null;
			}
		} else {
			switch (event) {
			case POINT_PRESSED:
			case POINT_MOVED: {
				// Sliding onto a new button releases the old one and presses the new one, so at
				// most one key is held at a time.
				if (c != buttonSelected) {
					if( buttonSelected!=null ) {
					   buttonSelected.state_press = KEY_RELEASED;
					   SUImanager.sendWipiKeyEvent(KEY_RELEASED, buttonSelected.key_code);
					}
					buttonSelected = c;
					buttonSelected.state_press = KEY_PRESSED;
					SUImanager.sendWipiKeyEvent(KEY_PRESSED,
							buttonSelected.key_code);
					isChanged = true;
				}
				break;
			}
			case POINT_RELEASED: {
				if (c == buttonSelected) {
					buttonSelected.state_press = KEY_RELEASED;
					SUImanager.sendWipiKeyEvent(KEY_RELEASED,
							buttonSelected.key_code);
					buttonSelected = null;
					isChanged = true;
				} else if (buttonSelected != null) {
					buttonSelected.state_press = KEY_RELEASED;
					buttonSelected = null;
				}
				break;
			}
			}
		}
		return isChanged ? 1 : 0;
	}

	/**
	 * When buttons overlap, the first one containing the point wins.
	 */
	private SUIButton getContainBtn(int x, int y) {
		SUIButton button;
		for (int i = 0; i < buttons.size(); i++) {
			button = (SUIButton) buttons.get(i);
			if (button.contains(x, y)) {
				return button;
			}
		}
		return null;
	}
}
