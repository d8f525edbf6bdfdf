/*
 * A two-button slide switch. makeContent records the home rects of buttonOn and buttonOff.
 * Pressing buttonOff starts a horizontal drag, and any event other than a move that lands on
 * buttonOn during the drag swaps which object is buttonOn and which is buttonOff, putting each
 * back at the home rect of its new role. A tap on buttonOn sends key press and release events with
 * its key_code, and onGetValue reports that key_code, so a swap changes the reported value.
 * onSetValue can swap the roles without a drag, and can hide or show buttonOff.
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

class SUISwitch extends SUIBase {

	private SUIButton buttonOn    = null;
	private SUIButton buttonOff   = null;
	private SUIButton buttonMoving= null;
	/**
	 * Scratch slot for swaps only; its initial object is overwritten before use.
	 */
	private SUIButton buttonTemp  = new SUIButton();
	/**
	 * Home positions copied from each button's rect right after make, before any drag moves it.
	 */
	private Rect rcOff = new Rect();
	private Rect rcOn  = new Rect();	
	/**
	 * Pointer x from the previous drag event, and 0 when no drag is active.
	 */
	private int oldx = 0;
	private boolean isMoving = false;
	
	
	protected void paintContent(Canvas g, Rect rc, Paint basePaint) {
		
		if (buttonOn != null) {
			buttonOn.paint(g, rc, basePaint);
		}
		if (buttonOff != null) {
			buttonOff.paint(g, rc, basePaint);
		}

		
	}

	protected boolean makeContent(XMLElement xml) {
		XMLElement root_element = xml;

		Vector children = root_element.getChildren();

		Enumeration e = children.elements();

		while (e.hasMoreElements()) {

			XMLElement el = (XMLElement) e.nextElement();

			if (el.getName().equals("buttonOn")) {
				SUIButton c = new SUIButton();
				c.isSendEvent = false; //for switch control
				if (c.make(el, this)) {
					buttonOn = c;
					rcOn = new Rect(c.rect.left, c.rect.top, c.rect.right, c.rect.bottom);					
				}

			} else if (el.getName().equals("buttonOff")) {
				SUIButton c = new SUIButton();
				c.isSendEvent = false; //for switch control
				if (c.make(el, this)) {
					buttonOff = c;
					rcOff = new Rect(c.rect.left, c.rect.top, c.rect.right, c.rect.bottom);
				}
			}
		}
		return true;
	}
	
	
	
	protected int mouseEvnet(int event, MotionEvent motionEvent, Rect rc, View view) {
		
		int consumed = 1;
		// buttonOn is tested first, so where the dragged buttonOff overlaps buttonOn, buttonOn
		// wins.
		SUIButton c = getContainBtn( (int) motionEvent.getX(), (int)motionEvent.getY());
		
		// While dragging, the branch depends only on where the pointer is, not on which button was
		// grabbed.
		if(isMoving == true)
		{			
			// Moving over buttonOn still drags; only a drop there swaps.
			if (c == buttonOff || (c == buttonOn && event == POINT_MOVED))
			{
				if (event == POINT_MOVED)
				{					
					// Moves buttonOff by the pointer's change in x: oldx 100 and x 112 give diff
					// -12 and an offset of +12.
					int diff = (int)(oldx - motionEvent.getX());
					oldx = (int)motionEvent.getX();					
					buttonOff.rect.offset(-diff, 0);
					return consumed;
				}else if(event == POINT_RELEASED)
				{
					// Dropping back on buttonOff cancels the drag: the button snaps home and the
					// roles stay the same.
					isMoving = false;					
					buttonOff.state_press = KEY_RELEASED;
					buttonOff.rect.offsetTo(rcOff.left, rcOff.top);					
					oldx = 0;
					return consumed;
				}
				// A second press during a drag is not consumed.
				return 0;
			}else if (c == buttonOn){
				// The objects are swapped, not the positions; each is then moved to the home rect
				// of its new role, so the two buttons trade places.
				buttonTemp = buttonOn;
				buttonOn = buttonOff;
				buttonOff = buttonTemp;
				buttonOff.rect.offsetTo(rcOff.left, rcOff.top);
				buttonOn.rect.offsetTo(rcOn.left, rcOn.top);
				isMoving = false;
				buttonOff.state_press = KEY_RELEASED;
				buttonOn.state_press = KEY_RELEASED;
				oldx = 0;
				return consumed;
				
			}else
			{
				//Out of range
				buttonOff.rect.offsetTo(rcOff.left, rcOff.top);
				// Leaving both buttons cancels the drag on any event, including a move, and
				// restores both home rects.
				buttonOn.rect.offsetTo(rcOn.left, rcOn.top);
				isMoving = false;
				buttonOff.state_press = KEY_RELEASED;
				buttonOn.state_press = KEY_RELEASED;
				oldx = 0;
				return consumed;
				
			}
		}
		
		if (c == buttonOn)
		{
			if(event == POINT_PRESSED)
			{
				// Key events are sent only on a state change, so a repeated press with no release
				// in between sends nothing.
				if (buttonOn.state_press == KEY_RELEASED)
				{
					buttonOn.state_press = KEY_PRESSED;
					SUImanager.sendWipiKeyEvent(KEY_PRESSED, buttonOn.key_code);					
					return consumed;
				}
				
			}
			else if(event == POINT_RELEASED)
			{
				if (buttonOn.state_press == KEY_PRESSED)
				{
					buttonOn.state_press = KEY_RELEASED;
					SUImanager.sendWipiKeyEvent(KEY_RELEASED, buttonOn.key_code);
					return consumed;
				}
			}
			
			return 0;
		}else if (c == buttonOff)
		{
			if (event == POINT_PRESSED)
			{
				isMoving = true;				
				buttonOff.state_press = KEY_PRESSED;
				oldx = (int)motionEvent.getX();
				return consumed;
				
			}else if(event == POINT_RELEASED)
			{
				// Releasing over buttonOff clears a held buttonOn without sending a released key
				// event.
				if (buttonOn.state_press == KEY_PRESSED)
				{
					buttonOn.state_press = KEY_RELEASED;					
					return consumed;
				}
			}
			return 0;
		}else
		{
			// Outside both buttons, any press state is cleared and the event is not consumed; both
			// buttons must exist here.
			buttonOn.state_press = KEY_RELEASED;
			buttonOff.state_press = KEY_RELEASED;
			return 0;
		}
		
		
		
	}
	
	private SUIButton getContainBtn(int x, int y)
	{
		SUIButton ret = null;
		if(buttonOn != null && buttonOn.contains(x, y))
			ret = buttonOn;
		else if(buttonOff != null && buttonOff.contains(x, y))
			ret = buttonOff;
		
		return ret;
	}
	
	/**
	 * The switch's value is the key_code of whichever object currently holds the buttonOn role.
	 */
	protected String onGetValue(int componentType, String targetName) {
		return String.valueOf(buttonOn.key_code);
	}
	
	protected boolean onSetValue(int componentType, String targetName, String newValue) {		

		// "0" swaps the roles like a drop, but the alphas stay with the roles, so the new buttonOn
		// gets the old buttonOn alpha. Values other than "0", "offhide" and "offshow" are ignored,
		// yet the method always returns true.
		if (newValue.equals("0"))
		{
			int alphaOn = buttonOn.alpha;
			int alphaOff = buttonOff.alpha;
			buttonTemp = buttonOn;
			buttonOn = buttonOff;
			buttonOff = buttonTemp;
			buttonOff.rect.offsetTo(rcOff.left, rcOff.top);
			buttonOn.rect.offsetTo(rcOn.left, rcOn.top);
			buttonOn.alpha = alphaOn;
			buttonOff.alpha = alphaOff;
			isMoving = false;
			buttonOff.state_press = KEY_RELEASED;
			buttonOn.state_press = KEY_RELEASED;
			oldx = 0;

		}
		
		else if (newValue.equals("offhide"))
		{			
			buttonOff.setValue(SUImanager.COMPTYPE_BUTTON, null, "hide");			
		}
		else if (newValue.equals("offshow"))
		{			
			buttonOff.setValue(SUImanager.COMPTYPE_BUTTON, null, "show");			
		}

		return true;
	}

}
