/*
 * Builds a general UI component from an XML element and then drives it. makeContent turns child
 * elements into at most one text, board, list, button list, joystick, switch, swip and web part,
 * plus any number of buttons. makeAttr sets a background bitmap that can scroll or step through
 * numbered frames. paintContent draws the bitmap first and the parts over it, and mouseEvnet
 * offers each touch to the parts in a fixed order until one takes it. onGetValue and onSetValue
 * route value reads and writes to a part by type code, and the scroll offsets kept in fields
 * advance once per paint call.
 */
package com.telteza.sui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.telteza.BeyondActivity;
import com.telteza.ad.AdMgr;

import java.util.Enumeration;
import java.util.Vector;

import nanoxml.XMLElement;

class SUIComponent extends SUIBase {
	/**
	 * Every button child that builds is kept here in document order, and painting and touch
	 * routing walk it in that order.
	 */
	private Vector buttons = new Vector();
	
	boolean isFlick = false;
	
	SUIText text;
	
	private String desc = null;

	SUIBoard board;
	SUIList list;
	SUISwitch switcher;
	SUISwip swip;
	SUIBtnList button_list;

	SUIJoystick joystick;
	SUIWeb web;
	
	boolean isInvalid = true;
	
	SUIView view;

	/**
	 * Background bitmap; is_image_move and the move_ fields make paintContent show a moving window
	 * of it, and setAnimatedImage can swap it for another frame.
	 */
	Bitmap image;
	protected boolean is_image_move = false;
	protected int image_width = 0;
	protected int image_height = 0;
	protected int move_width = 0;
	protected int move_height = 0;
	protected int move_cur_x = 0;
	protected int move_cur_y = 0;
	protected int move_max_x = 0;
	protected int move_max_y = 0;

	protected void paintContent(Canvas g, Rect rc, Paint paint) {
		if (image != null) {
			// A zero window size falls back to the full bitmap size, so the whole image is drawn
			// when no window size was given.
			if (image_width == 0)
				image_width = image.getWidth();
			if (image_height == 0)
				image_height = image.getHeight();
			if (is_image_move) {
				// Each paint moves the window one step and wraps to zero once past the limit; with
				// move_width 2 and move_max_x 10, move_cur_x runs 2, 4, 6, 8, 10, 0, 2.
				move_cur_x += move_width;
				move_cur_y += move_height;
				if (move_cur_x > move_max_x)
					move_cur_x = 0;
				if (move_cur_y > move_max_y)
					move_cur_y = 0;
			}
			// The source window at the current offset is scaled into a destination anchored at the
			// top-left of rc.
			g.drawBitmap(image, new Rect(move_cur_x, move_cur_y,
					image_width + move_cur_x, image_height + move_cur_y),
					new Rect(rc.left, rc.top, rc.left + rc.width(), rc.top
							+ rect.height()), paint);
		}
		// Parts paint after the bitmap so they sit on top of it, with buttons first and view last.
		for (int i = 0; i < buttons.size(); i++) {
			SUIButton c = (SUIButton) buttons.get(i);
			c.paint(g, rc, paint);
		}

		if (text != null)
			text.paint(g, rc, paint);
		if (board != null)
			board.paint(g, rc, paint);
		if (button_list != null)
			button_list.paint(g, rc, paint);
		if (joystick != null)
			joystick.paint(g, rc, paint);
		if (switcher != null)
			switcher.paint(g, rc, paint);
		if (swip != null)
			swip.paint(g, rc, paint);
		if (view != null)
			view.paint(g, rc, paint);

		if (isDebug(1)) {
			// The debug label falls back from the name to desc, then to the list's name.
			String msg = getNameStr();
			if (msg == null)
				msg = desc;
			if (msg == null && list != null)
				msg = list.getNameStr();
			drawDebug(g, msg, paint);
		}
	}

	protected boolean makeContent(XMLElement xml) {
		desc = xml.getStringAttribute("desc");
		
		// An ad component only asks for an ad view at its rect when ads are supported, and reads
		// no view or child elements.
		if( getBoolean(xml, "isAd", false) ) {
			if( AdMgr.isSupport() ) {
				BeyondActivity.requestAdView(true,rect);
			}
		} else {
			String viewXml = xml.getStringAttribute("view");
			if (viewXml != null) {
				view = new SUIView();
				if (!view.loadXml(BeyondActivity.context, viewXml))
					view = null;
			}
			// Unknown element names are skipped. A part is kept only when its make returns true,
			// and a later child of the same single-part kind replaces an earlier one.
			Vector v = xml.getChildren();
			Enumeration en = v.elements();
			while (en.hasMoreElements()) {
				XMLElement el = (XMLElement) en.nextElement();
				if (el.getName().equals("text")) {
					SUIText c = new SUIText();
					if (c.make(el, this)) {
						text = c;
					}
				} else if (el.getName().equals("board")) {
					SUIBoard c = new SUIBoard();
					if (c.make(el, this)) {
						board = c;
					}
				} else if (el.getName().equals("button")) {
					SUIButton c = new SUIButton();
					if (c.make(el, this)) {
						buttons.add(c);
					}
				} else if (el.getName().equals("list")) {
					SUIList c = new SUIList();
					if (c.make(el, this)) {
						list = c;
					}
				} else if (el.getName().equals("button_list")) {
					SUIBtnList c = new SUIBtnList();
					if (c.make(el, this)) {
						button_list = c;
					}
				} else if (el.getName().equals("joystick")) {
					SUIJoystick c = new SUIJoystick();
					if (c.make(el, this)) {
						joystick = c;
					}
				} else if (el.getName().equals("switch")) {
					SUISwitch c = new SUISwitch();
					if (c.make(el, this)) {
						switcher = c;
					}
				} else if (el.getName().equals("swip")) {
					SUISwip c = new SUISwip();
					if (c.make(el, this)) {
						swip = c;
					}
				} else if (el.getName().equals("web")) {
					SUIWeb c = new SUIWeb();
					if (c.make(el, this)) {
						web = c;
					}
				} else if (el.getName().equals("background_color")) {
					color = getColor(el);
				}
			}
		}
		// Reports success even when no child built.
		return true;
	}

	private String animate_image = null;
	private int image_count = 0;
	private int current_img_ix = 0;

	protected void makeAttr(XMLElement el) {
		String img_path = el.getStringAttribute("image");
		if (img_path != null) {
			image = loadImage(img_path);
		}
		String flick = el.getStringAttribute("flick");
		// Only the exact value YES turns on flick; anything else leaves isFlick unchanged.
		if (flick != null) {
			if (flick.equals("YES"))
				isFlick = true;
		}

		image_width = el.getIntAttribute("image_width");
		image_height = el.getIntAttribute("image_height");
		move_width = el.getIntAttribute("move_width");
		move_height = el.getIntAttribute("move_height");
		move_max_x = el.getIntAttribute("move_max_x");
		move_max_y = el.getIntAttribute("move_max_y");
		// Any non-zero step turns on scrolling. A missing limit defaults to bitmap size minus
		// window size, so a 300-wide bitmap with image_width 100 scrolls up to x 200.
		if (move_width != 0 || move_height != 0) {
			is_image_move = true;
			if (move_max_x == 0 && move_width != 0)
				move_max_x = image.getWidth() - image_width;
			if (move_max_y == 0 && move_height != 0)
				move_max_y = image.getHeight() - image_height;
		}
		animate_image = el.getStringAttribute("animate_image");
		image_count = el.getIntAttribute("image_count");
		// animate_image is read after image, so its frame at current_img_ix (initially 0) replaces
		// any image bitmap; frame names are the prefix, then the index, then .png.
		if (animate_image != null) {
			image = loadImage(animate_image + current_img_ix + ".png");
		}
	}

	protected int mouseEvnet(int event, MotionEvent motionEvent, Rect rc,
			View hostView) {
		// A list takes every touch without passing it on.
		if (list != null) {
			return 1;
		}
		// Parts are tried in this order and the first non-zero result ends the search; text and
		// view pass their own code back, while the others are reported as 1.
		if (button_list != null) {
			int ret = button_list
					.onTouchEvent(motionEvent, rc, event, hostView);
			if (ret != 0) {
				return 1;
			}
		}
		if (text != null) {
			int ret = text.onTouchEvent(motionEvent, rc, event, hostView);
			if (ret != 0)
				return ret;
		}

		for (int i = 0; i < buttons.size(); i++) {
			SUIButton c = (SUIButton) buttons.get(i);
			int ret = c.onTouchEvent(motionEvent, rc, event, hostView);
			if (ret != 0) {
				return 1;
			}
		}

		if (swip != null) {
			int ret = swip.onTouchEvent(motionEvent, rc, event, hostView);
			if (ret != 0) {
				return 1;
			}
		}

		if (switcher != null) {
			int ret = switcher.onTouchEvent(motionEvent, rc, event, hostView);
			if (ret != 0) {
				return 1;
			}
		}
		if (joystick != null) {
			int ret = joystick.onTouchEvent(motionEvent, rc, event, hostView);
			if (ret != 0) {
				return 1;
			}
		}

		if (view != null) {
			int ret = view.onTouchEvent(motionEvent, rc, event, hostView);
			if (ret != 0)
				return ret;
		}
		// Zero means no part used the touch.
		return 0;
	}

	protected String getSelectedValue() {
		// button_list wins over list when both exist, and the result is null when neither does.
		if (button_list != null) {
			return button_list.getSelectedValue();
		} else if (list != null) {
			return list.getSelectedValue();
		}
		return null;
	}

	/**
	 * The name n is not used; the index goes to button_list first, otherwise to list.
	 */
	protected boolean setSelectedIndex(String n, int v) {
		if (button_list != null) {
			return button_list.setSelectedIndex(v);
		} else if (list != null) {
			return list.setSelectedIndex(v);
		}
		return false;
	}

	protected String onGetValue(int type, String n) {
		String result = null;
		if (type == SUImanager.COMPTYPE_COMP) {
			result = getValueStr(n);
		} else if (type == SUImanager.COMPTYPE_LIST_SELECTED) {
			result = getSelectedValue();
		} else if (type == SUImanager.COMPTYPE_TEXT) {
		} else if (type == SUImanager.COMPTYPE_SWITCH) {
			if (switcher != null)
				result = switcher.onGetValue(type, n);
		} else if (type == SUImanager.COMPTYPE_SWIP
				|| type == SUImanager.COMPTYPE_SWIP_TEXT) {
			if (swip != null)
				result = swip.getValue(type, n);
		}

		// COMPTYPE_TEXT gives null here, as do types with no branch and types whose part is
		// missing.
		return result;
	}

	/**
	 * Steps the frame index with wraparound and reloads the bitmap; with image_count 3, next from
	 * 2 gives 0 and previous from 0 gives 2. Does nothing when image_count is 0 or less.
	 */
	private void setAnimatedImage(boolean isNext) {
		if (image_count > 0) {
			if (isNext)
				current_img_ix++;
			else
				current_img_ix--;
			if (current_img_ix >= image_count)
				current_img_ix = 0;
			else if (current_img_ix < 0)
				current_img_ix = image_count - 1;

			image = loadImage(animate_image + current_img_ix + ".png");
		}
	}

	protected boolean onSetValue(int type, String n, String v) {
		// The view is offered every write whatever its type, and its result does not decide the
		// return value.
		if(view!=null)
			view.setValue(type, n, v);
		if (type == SUImanager.COMPTYPE_COMP) {
			// Commands apply only when n is this component's own name: next_image and
			// previous_image step the frames, show_ad and hide_ad toggle the ad view, and any
			// other value is stored through setValueStr.
			if (n != null && name != null && n.equals(name)) {
				if (v.equals("next_image")) {
					setAnimatedImage(true);
				} else if (v.equals("previous_image")) {
					setAnimatedImage(false);
				} else if( v.equals("show_ad")) {
					BeyondActivity.showAdView(true);
				} else if( v.equals("hide_ad") ) {
					BeyondActivity.showAdView(false);
				} else
					setValueStr(n, v);
			} else {
				// For any other name the web part gets the first chance, and only then is the
				// value stored through setValueStr.
				if (web != null && web.setValue(type, n, v)) {
					return true;
				}
				return setValueStr(n, v);
			}

		} else if (type == SUImanager.COMPTYPE_LIST_SELECTED) {
			// v must be a decimal integer, or Integer.parseInt throws NumberFormatException.
			return setSelectedIndex(n, Integer.parseInt(v));
		} else if (type == SUImanager.COMPTYPE_TEXT_STRING) {
			if (text != null)
				return text.setValue(type, n, v);
		} else if (type == SUImanager.COMPTYPE_SWITCH) {
			if (switcher != null)
				return switcher.onSetValue(type, n, v);
		} else if (type == SUImanager.COMPTYPE_SWIP_TEXT) {
			if (swip != null) {
				// Writes straight into the swip's text, and reports false when the swip has no
				// text.
				if (swip.text != null) {
					swip.text.setText(v);
					return true;
				}
			}
		} else if (type == SUImanager.COMPTYPE_TEXT) {
			if (text != null)
				return text.setValue(type, n, v);
		} else {
			// Type 9 shows or hides the named button, or every button for a null name.
			if (type == SUImanager.COMPTYPE_BUTTON) {
				// Writing to the buttons does not end the method, so the web part still gets the
				// value.
				for (int i = 0; i < buttons.size(); i++)
					((SUIButton) buttons.get(i)).setValue(type, n, v);
			}
			if (web != null && web.setValue(type, n, v)) {
				return true;
			}
		}
		// Reached when no branch claims the write.
		return false;
	}

}
