/*
 * A text component that draws a string and can open a separate keyboard view for editing it. With
 * a "font" attribute it draws through SUIFont, and otherwise it centres the string in rc with a
 * default TextPaint. When "swip" names an XML file, a release inside the text loads that file into
 * a new SUIView and seeds the view with the current string. Painting and touches then go to the
 * view until it reports "swip_ok", which copies its text back, or "swip_cancel", which keeps the
 * old string.
 */
package com.telteza.sui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;

import com.telteza.JletActivity;

import java.util.Enumeration;
import java.util.Vector;

import nanoxml.XMLElement;

class SUIText extends SUIBase {
	
	String str;
	int size = 10;
	int color = 0xff000000;
	boolean isFlick = false;
	SUIView swipView = null;
	String swip_str = null;
	/**
	 * True while swipView is shown in place of the text.
	 */
	private boolean isSwipShow = false;
	private SUIFont suiFont = null;
	
	
	protected void paintContent(Canvas g, Rect rc, Paint basePaint) {
		if(isSwipShow && swipView != null){
			swipView.paint(g, rc, basePaint);
		}else{
			if(str != null){
				
				// The SUIFont path draws at rc's top-left and does not centre the text.
				if(suiFont != null)
					suiFont.drawString(g, str, rc.left, rc.top, 0 ,size, basePaint);
				else{
					// A new TextPaint and Typeface are built on every paint call.
					TextPaint paint = new TextPaint();
					Typeface tf = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
					paint.setTextSize(size);
					paint.setTypeface(tf);
					
					Rect bounds = new Rect();
					paint.getTextBounds(str, 0, str.length(), bounds);
					
					// Centers the text bounds in rc; bounds.centerY is negative above the
					// baseline, so subtracting it lowers the baseline.
					int x = rc.centerX() - bounds.centerX();
					int y = rc.centerY() - bounds.centerY();
					
					// Example: rc centre (100,50) and bounds (0,-14)-(40,4) give x = 80 and y =
					// 55.
					g.drawText(str, x, y, paint);
				}
			}
		}
	}

	protected boolean makeContent(XMLElement xml) {
		
		str = xml.getStringAttribute("string");
		swip_str = xml.getStringAttribute("swip");
		
		String font_str = xml.getStringAttribute("font");
		
		// Loaded once at make time; without the attribute, suiFont stays null.
		if(font_str != null)
			suiFont = SUIFont.load(JletActivity.context, font_str);
		
		Vector children = xml.getChildren();
		
		Enumeration e = children.elements();

		while (e.hasMoreElements()) {
			XMLElement el = (XMLElement)e.nextElement(); 
			
			// Every attr child calls makeAttr again, so later attr values override earlier ones.
			if(el.getName().equals("attr")){
				makeAttr(el);
			}else if(el.getName().equals("color")){
				color = getColor(el);
			}
		}
		return true;
	}
	
	
	protected void makeAttr(XMLElement xml) {
		// Overwrites size on every call, without passing the current field as a default.
		size = xml.getIntAttribute("size");
		String strTmp = xml.getStringAttribute("flick");
		if(strTmp != null && strTmp.equals("YES")){
			isFlick = true;
		}
		
		// A "string" in attr overrides the string read from the element itself a few lines
		// earlier.
		strTmp = xml.getStringAttribute("string");
		
		if(strTmp != null){
			str = strTmp;
		}
	}
	
	protected int mouseEvnet(int event, MotionEvent motionEvent, Rect rc, View view){
		
		int state = 0; 
		
		// While the keyboard view is shown, it takes every event and the text's own rect is not
		// checked.
		if(isSwipShow && swipView != null){
			state = swipView.onTouchEvent(motionEvent, rc, event, view);
			
			// The view's COMPTYPE_SWIP value is read only on a consumed release.
			if (state == 1 && event == POINT_RELEASED){
				String rstr = swipView.getValue(SUImanager.COMPTYPE_SWIP,"");
				if(rstr != null && rstr.equals("swip_ok")){
					isSwipShow = false;
					
					str = swipView.getValue(SUImanager.COMPTYPE_SWIP_TEXT,"");
					state = 1;
				} 
				else if(rstr != null && rstr.equals("swip_cancel")){
					isSwipShow = false;
					state = 1;
				}
			}
			
			if(state == 1)
				return state;
			return 0;
		
		}else{
			
			// Only a release inside the rect opens the view; a press inside returns 0.
			if(!rect.contains((int)motionEvent.getX(), (int)motionEvent.getY())) 
				return 0; 
			
			if(event == POINT_RELEASED && swip_str != null){
				// A fresh SUIView is built each time, and the view object is never reused between
				// openings.
				swipView = new SUIView();
				swipView.xmlPath = swip_str;
				
				if(swipView.loadXml(JletActivity.context, swip_str)){
					isSwipShow = true;
					if(str != null){
						swipView.setValue(SUImanager.COMPTYPE_SWIP_TEXT, "", str);
					}
					state = 1;
				}else{
					// If loading fails, the view is dropped and the event is not consumed.
					swipView = null;
					isSwipShow = false;
					state = 0; 
				}
			}
		}
			
		return state;
	}
	
	/**
	 * Returns true only when the value was applied; LIST_SELECTED and TEXT_STRING set the string
	 * only when the name matches.
	 */
	protected boolean onSetValue (int componentType,
            String targetName,
            String newValue){
		
		boolean result = false;

		if(componentType == SUImanager.COMPTYPE_LIST_SELECTED){
			if(name != null && name.compareTo(targetName) == 0){
				setText(newValue);
				result = true;
			}

		}else if(componentType == SUImanager.COMPTYPE_TEXT_STRING){
			if(name != null && name.compareTo(targetName) == 0){
				setText(newValue);
				result = true;
			}
		}else if(componentType == SUImanager.COMPTYPE_TEXT){
			// For show and hide, a null targetName matches any text; otherwise the name must
			// match.
			if(newValue.equals("show")){
				if(targetName == null){
					setVisible(true);
					result = true;
				}else if(targetName.equals(name)){
					setVisible(true);
					result = true;
				}

			}else if(newValue.equals("hide")){
				if(targetName == null){
					setVisible(false);
					result = true;
				}else if(targetName.equals(name)){
					setVisible(false);
					result = true;
				}
			}
		}
		return result;
	}
	
	/**
	 * Only stores the string, which is drawn on the next paint.
	 */
	protected void setText(String newValue) {
		str = newValue;
		
	}
	
}
