/*
 * Groups SUIButtons read from button children and draws them in order, with an optional button_c
 * drawn over the selected button. In one-click mode, the default, each button sends its own key
 * events and nothing is selected. Otherwise the buttons stay silent, and the button at index
 * current is selected once the content is built. make() reads the attr child before makeContent,
 * so is_one_click is already set when the buttons are created.
 */
package com.telteza.sui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Enumeration;
import java.util.Vector;

import nanoxml.XMLElement;

class SUIBtnList extends SUIBase {
	private Vector buttons = new Vector();
	private SUIButton buttonSelected = null;
	private boolean is_one_click = true;
	
	private int direction = VERTICAL;
	private static final int VERTICAL = 0;
	private static final int LANDSCAPE = 1;
	//properties for one click
	private int current = 0;
	private boolean is_draw_selected_rect = false;
	private boolean is_send_arrow_event = false;
	private boolean is_draw_selected_first = false;
	private SUIButton button_c = null;
	
	protected void paintContent(Canvas g, Rect cRect, Paint paint) {						
			
		// button_c is drawn over the selected button's rectangle, before or after the other
		// buttons depending on is_draw_selected_first; one-click mode has no selection to mark.
		if((is_draw_selected_first)&&(button_c != null)&&(buttonSelected != null)){
			// button_c takes the selected button's own Rect object, so it draws exactly at that
			// position.
			button_c.rect = buttonSelected.rect;
			button_c.paint(g, cRect, paint);
		}
		
		for(int i=0;i<buttons.size();i++){
			SUIButton c = (SUIButton)buttons.get(i);
			c.paint(g, cRect, paint);
		}	
		if((!is_draw_selected_first)&&(button_c != null)&&(buttonSelected != null)){
			button_c.rect = buttonSelected.rect;
			button_c.paint(g, cRect, paint);
		}
	}	
	
	protected boolean makeContent(XMLElement xml) {

		Vector v = xml.getChildren();
		Enumeration en = v.elements();
		while (en.hasMoreElements()) {
			XMLElement el = (XMLElement) en.nextElement();
			if (el.getName().equals("button")) {
				SUIButton c = new SUIButton();
				if(is_one_click == false){
					c.isSendEvent = false;
				}
				// Buttons whose make() fails, because they lack both key_code and sref, are left
				// out.
				if (c.make(el,this)) {
					buttons.add(c);
				}
				continue;
			} 
			//for one click	
			else if (el.getName().equals("button_c")) {
				SUIButton c = new SUIButton();
				c.isSendEvent = false;
				if (c.make(el,this)) {
					// A later button_c replaces an earlier one.
					button_c = c;
				}
				continue;
			}
		}		
		
		if(is_one_click == false){
			// current must index an existing button, or Vector.get throws.
			setSelectedIndex(current);
		}			
		return true;
	}	
	
	protected void makeAttr(XMLElement el)
	{
		is_one_click = getBoolean(el,"is_one_click", is_one_click);
		current =  el.getIntAttribute("current");
		is_draw_selected_rect = getBoolean(el, "is_draw_selected_rect", is_draw_selected_rect);
		is_send_arrow_event = getBoolean(el, "is_send_arrow_event", is_send_arrow_event);		
		is_draw_selected_first = getBoolean(el, "is_draw_selected_first", is_draw_selected_first);
		
		String directionName = el.getStringAttribute("direction");
		if(directionName != null){
			if(directionName.equals("VERTICAL")){
				direction = VERTICAL;
			}else if(directionName.equals("LANDSCAPE")){
				direction = LANDSCAPE;
			}
		}
	}
	
	String getSelectedValue() {
		String strRet = null;
		if (buttonSelected != null) {
			strRet = buttonSelected.value;
		}
		return strRet;
	}
	
	/**
	 * Does nothing and returns false in one-click mode.
	 */
	boolean setSelectedIndex(int ix)
	{
		boolean bRet = false;
		if (!is_one_click) {
			buttonSelected = (SUIButton) buttons.get(ix);
			bRet = true;
		}
		return bRet;		
	}
	
};
