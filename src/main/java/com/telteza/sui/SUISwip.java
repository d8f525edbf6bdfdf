/*
 * An on-screen keyboard panel built from keypad, text and OK/cancel children. Touches go to the
 * current keypad first. A consumed release refreshes the text with the AutomataX composed string
 * plus any composing character, and a consumed press on a key with swip_pad_name switches to the
 * keypad of that name. Touches the keypad does not consume go to OK and then cancel, whose release
 * stores "swip_ok" or "swip_cancel" in the current pad's value, which onGetValue returns for
 * COMPTYPE_SWIP.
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

class SUISwip extends SUIBase {

	SUIText text = null;
	SUIButton button_ok = null;
	SUIButton button_cancel = null;
	
	private SUIKeypad[] pads = null;
	private SUIKeypad cur_pad = null;
	
	protected void paintContent(Canvas g, Rect rc, Paint basePaint) {
		
		cur_pad.paint(g, rc, basePaint);
		
		if(text != null) {
			text.paint(g, rc, basePaint);
		}

		if(button_ok != null) {
			button_ok.paint(g, rc, basePaint);
		}
		
		if(button_cancel != null) {
			button_cancel.paint(g, rc, basePaint);
		}
	}
	
	protected boolean makeContent(XMLElement xml) {
		
		XMLElement root_element = xml;
		
		Vector children = root_element.getChildren();
		
		Vector pad = new Vector();
		
		Enumeration e = children.elements();
		
		while(e.hasMoreElements()) {
			
			XMLElement el = (XMLElement)e.nextElement();
			
			// Keypads keep their document order, while a later text, button_ok or button_cancel
			// replaces an earlier one.
			if(el.getName().equals("keypad")) {
				
				SUIKeypad c = new SUIKeypad();
				if(c.make(el, this)) {
					pad.add(c);
				}
				
			}else if(el.getName().equals("text")) {
				
				SUIText c = new SUIText();
				if(c.make(el, this)) {
					text = c;
				}
				
			}else if(el.getName().equals("button_ok")) {
				
				SUIButton c = new SUIButton();
				if(c.make(el, this)) {
					c.isSendEvent = false;
					button_ok = c;
				}
				
			}else if(el.getName().equals("button_cancel")) {
				SUIButton c = new SUIButton();
				if(c.make(el, this)) {
					c.isSendEvent = false;
					button_cancel = c;
				}
			}
		}
		
		// At least one keypad child is needed, because pads is only allocated here and the first
		// keypad becomes current.
		if(pad.size() > 0) {
			pads = new SUIKeypad[pad.size()];
		}
		
		for(int i = 0; i < pads.length; i++) {
			pads[i] = (SUIKeypad)pad.elementAt(i);
		}
		
		cur_pad = pads[0];
		
		// Runs after the pads are built; the automaton is a singleton shared with every
		// SUIKeypadButton, and it starts in small English mode.
		AutomataX.getInst().init();
		AutomataX.getInst().inputMode = AutomataX.ENG_SMALL;	//set default 
		return true;
	}
	
	protected int mouseEvnet(int event, MotionEvent motionEvent, Rect rc, View view) {
		int ret = cur_pad.onTouchEvent(motionEvent, rc, event, view);
		
		if(ret != 0) {
			if(event == POINT_RELEASED) {
				
				if(text != null) {
					// Rebuilt on every consumed release, so the text shows the committed input
					// followed by the input still being composed.
					String str = AutomataX.getInst().getComposedString();
					
					char[] cc = new char[1];
					if(AutomataX.getInst().getComposingChar(cc)) {
						str += new String(cc);
					}
					text.setText(str);
				}
				
			}else if(event == POINT_PRESSED) {
				
				//swip pad change
				if(cur_pad.pressed_btn != null && cur_pad.pressed_btn.swip_pad_name != null) {
					// The switch happens on the press, so the matching release is delivered to the
					// new pad; if no pad has that name, the current pad stays.
					SUIKeypad pad = findPad(cur_pad.pressed_btn.swip_pad_name);
					if(pad != null) {
						cur_pad = pad;
					}
				}
			}
		}else {
			// OK is checked before cancel, and the first one that consumes the event ends
			// handling.
			if(button_ok != null) {
				ret = button_ok.onTouchEvent(motionEvent, rc, event, view);
				if(ret != 0) {
					if(event == POINT_RELEASED) {
						cur_pad.value = "swip_ok";
					}
					return ret;
				}
			}
			
			if(button_cancel != null) {
				ret = button_cancel.onTouchEvent(motionEvent, rc, event, view);
				if(ret != 0) {
					if(event == POINT_RELEASED) {
						cur_pad.value = "swip_cancel";
					}
					return ret;
				}
			}
			
		}
		return ret;
	}
	
	/**
	 * Returns the first pad whose name equals swip_pad_name, or null.
	 */
	private SUIKeypad findPad(String swip_pad_name) {
		for(int i = 0; i < pads.length; i++) {
			if(pads[i].name.equals(swip_pad_name)) {
				return pads[i];
			}
		}
		
		return null;
	}
	
	/**
	 * Returns true only when setValueStr accepts a COMPTYPE_COMP value; a text update for a
	 * matching name still returns false.
	 */
	protected boolean onSetValue(int componentType, String targetName, String newValue) {
		boolean result = false;
		
		if(componentType == SUImanager.COMPTYPE_COMP) {
			if(setValueStr(targetName, newValue)) {
				return true;
			}
		}else if(componentType == SUImanager.COMPTYPE_TEXT_STRING) {
			if(text != null && text.name.equals(targetName)) {
				text.setText(newValue);
			}
		}
		
		return result;
	}
	
	/**
	 * COMPTYPE_SWIP_TEXT needs a text child; other types return null.
	 */
	protected String onGetValue(int componentType, String targetName) {
		String result = null;
		
		if(componentType == SUImanager.COMPTYPE_SWIP) {
			result = cur_pad.value;
		}else if(componentType == SUImanager.COMPTYPE_SWIP_TEXT) {
			result = text.str;
		}
		
		return result;
	}
	
	protected String getValueStr(String targetName) {
		return cur_pad.getValueStr(targetName);
	}
	
}
