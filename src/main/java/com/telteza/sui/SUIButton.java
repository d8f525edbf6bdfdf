/*
 * Clickable button with pressed and released images, an optional text and board drawn on top, an
 * optional click sound and optional extra hit rectangles. A button either sends key events through
 * SUImanager.sendWipiKeyEvent, or, when a ref child gives an sref, reports a hide result instead.
 * Touch events update state_press, which paintContent uses to pick the image. mouseEvnet returns a
 * nonzero value when that state changed or a hide is requested.
 */
package com.telteza.sui;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;

import com.telteza.JletActivity;
import com.telteza.screen.KeyCode;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import nanoxml.XMLElement;

public class SUIButton extends SUIBase {
	private static final int HIDET_NONE = 0;
	private static final int HIDET_THIS =1;
	
	Bitmap image_pressed, image_released;
	int key_code = 0;
	SUIBoard board = null;
	SUIText text = null;
	MediaPlayer _mp = null;
	private int inset_width = 0;
	private int inset_height = 0;
	String sref = null;
	int hide_type = HIDET_NONE;
	int state_press = SUIBase.KEY_RELEASED;
	/**
	 * SUIBtnList clears this for buttons in a list that is not one-click and for its button_c, so
	 * those only change state.
	 */
	boolean isSendEvent = true;
	
	//debug
	String dbg_key_str = null;
	
	/**
	 * Extra hit areas; when any exist, they replace rect in contains().
	 */
	Vector rect_s = new Vector();
	
	protected void paintContent(Canvas g, Rect cRect, Paint paint) {
				
		if(!isVisible)return;

		// draw the button bitmap
		Bitmap img = null;
		if (state_press == SUIBase.KEY_RELEASED) {
			img = image_released;
		} else if (state_press == SUIBase.KEY_PRESSED) {
			img = image_pressed;
		}

		if (img != null) {

		// The destination is the rect shrunk by the insets and, on frames where is_enlarge and
		// is_effect both hold, grown by the gaps. Example: cRect (0,0,100,50), insets 5 and 5,
		// gaps 4 and 2 give (1,3,99,47).
		int gw = 0;
		int gh = 0;
		
		if(is_enlarge && is_effect){
		gw = gap_width;
		gh = gap_height;
		}

		g.drawBitmap(img, new Rect(0, 0, img.getWidth(), img.getHeight()),
				new Rect(cRect.left - gw + inset_width, cRect.top - gh
						+ inset_height, cRect.left + gw + cRect.width() - inset_width,
						cRect.top + cRect.height() + gh - inset_height), paint);
		}
		if (text != null) {
			text.paint(g, cRect, paint);
		}
		if (board != null) {
			board.paint(g, cRect, paint);
		}
	}
	
	private void parse_sref(XMLElement el)
	{
		sref = el.getStringAttribute("sref");
		String ht = el.getStringAttribute("hide");
		if (ht != null) {
			if (ht.equals("THIS")) {
				hide_type = HIDET_THIS;
			}
		}
	}
	
	protected boolean makeContent(XMLElement xml) {

		key_code = KeyCode.getCode4String(xml.getStringAttribute("key_code"));
		dbg_key_str = xml.getStringAttribute("key_code");
		
		String sound = xml.getStringAttribute("sound");	
		if(sound != null){			
			try{ 
				AssetFileDescriptor afd = JletActivity.context.getAssets().openFd("res_pad/"+sound);
				_mp = new MediaPlayer();				
				try { _mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength()); } finally { afd.close(); }
				_mp.prepare();
			}catch(IOException e){
				e.printStackTrace();
			}			
		}	

		Vector v = xml.getChildren();
		Enumeration en = v.elements();
		while (en.hasMoreElements()) {
			XMLElement el = (XMLElement) en.nextElement();

			if (el.getName().equals("pressed")) {
				image_pressed = SUIBase.loadImage(el.getStringAttribute("image"));
				continue;
			} else if (el.getName().equals("released")) {
				image_released = SUIBase.loadImage(el.getStringAttribute("image"));
				continue;
			} else if (el.getName().equals("text")) {
				SUIText c = new SUIText();
				if (c.make(el,this)) {
					text = c;
				}
				continue;
			} else if (el.getName().equals("board")) {
				SUIBoard c = new SUIBoard();
				if (c.make(el,this) == true) {
					board = c;
				}
				continue;
			} 
			else if (el.getName().equals("ref")) {
				parse_sref(el);
				continue;
			} 
			else if (el.getName().equals("rect_s")) {
				// Hit rectangles get the same scaling and parent offset as the base rect child.
				rect_s.add(getAbsoluteRect(getScaledRect(getRect(el)),parent.rect));
				continue;
			} 
		}
		
		// A button with neither a key code (0 means none) nor an sref is rejected.
		return ((key_code != 0) || (sref != null));
	}	
	
	protected void makeAttr(XMLElement el)
	{
		inset_width = el.getIntAttribute("inset_width");
		inset_height = el.getIntAttribute("inset_height");
	}	
	
	/**
	 * A press inside sends a key press, marks the button pressed and starts the sound; a press
	 * outside only clears the state. A release inside after a press sends the key release, and any
	 * release clears the state. Moving outside while pressed sends the release early; moving back
	 * inside does not press again. Returns 1 when state_press changed, else 0.
	 */
	private int handleKeyEvent(int event, boolean in)
	{
		int old_state = state_press;
			
		if (event == SUIBase.KEY_PRESSED) {
			if (in) {
				if(isSendEvent){
					SUImanager.sendWipiKeyEvent(SUIBase.KEY_PRESSED,
						key_code);	
				}
				state_press = SUIBase.KEY_PRESSED;
				if(_mp != null){
					_mp.start();
				}
			} else {
				state_press = SUIBase.KEY_RELEASED;
			}
			
		} else if (event == SUIBase.KEY_RELEASED) {

			if ((in == true) && (old_state == KEY_PRESSED)) {
				if(isSendEvent){
					SUImanager.sendWipiKeyEvent(SUIBase.KEY_RELEASED,
						key_code);
				}
			}
			state_press = SUIBase.KEY_RELEASED;
			
		}else if(event == SUIBase.POINT_MOVED){
		
			if((in == false) && (old_state == KEY_PRESSED))
			{
				if(isSendEvent){
					SUImanager.sendWipiKeyEvent(SUIBase.KEY_RELEASED,
						key_code);	
			}
				state_press = SUIBase.KEY_RELEASED;
			}		
		}
			
		if(old_state == state_press)return 0;		
		return 1;
	}
	
	/**
	 * A release inside after a press on a hide=THIS button returns RESULTE_HIDE_THIS (2) at once;
	 * otherwise this returns 1 when state_press changed. Move events are ignored.
	 */
	private int handleSRef(int event, boolean in)
	{
		int old_state = state_press;
		
		if(event == SUIBase.POINT_PRESSED)
		{
			if(in)
			{
				state_press = SUIBase.KEY_PRESSED;
			}
			else
			{
				state_press = SUIBase.KEY_RELEASED;
			}
		}
		else if(event == SUIBase.POINT_RELEASED)
		{
			if((in == true)&&(old_state == KEY_PRESSED))
			{
				if (hide_type == HIDET_THIS) {
					return RESULTE_HIDE_THIS;
				}
			}
			state_press = SUIBase.KEY_RELEASED;
		}
		
		if(old_state != state_press) return 1;
		return 0;
	}
	
	boolean contains(int x, int y)
	{		
		boolean in = false;
		if(isVisible == false) return in;
		
		if(rect_s.size() > 0){
			for(int i=0;i<rect_s.size();i++){
				Rect r = (Rect)rect_s.get(i);
				in = r.contains(x, y);
				if (in) break;
			}
		}
		else{
			in = rect.contains(x, y);
		}
		return in;
	}
	@Override
	protected int mouseEvnet(int event, MotionEvent motionEvent, Rect cRect, View jc) {		
		
		if(isVisible == false) return 0;
		
		int ret = 0;

		int x = (int) motionEvent.getX();
		int y = (int) motionEvent.getY();
						
		boolean in = contains(x, y);

		// sref is checked first, so a button with both never sends key events.
		if (sref != null) {
			ret = handleSRef(event, in);
		} else if (key_code != 0) {
			ret = handleKeyEvent(event, in);
		}		
		return ret;
	}
	
	/**
	 * Only button-type requests act: "show" or "hide" applies to every button when n is null, or
	 * to the one whose name matches. Returns true in every case.
	 */
	protected boolean onSetValue(int componentType, String n, String v)
	{		
		if(componentType == SUImanager.COMPTYPE_BUTTON){	
			if(v.equals("show"))
			{
				if(n == null){
					setVisible(true);
				}
				else if(n.equals(name)){
					setVisible(true);
				}				
			}
			else if(v.equals("hide"))
			{
				if(n == null){
					setVisible(false);
				}
				else if(n.equals(name)){
					setVisible(false);
				}
			}			
		}
		return true;
	}
}
