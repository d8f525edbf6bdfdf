/*
 * Builds one keypad key from XML and feeds its character to the AutomataX input automaton.
 * makeContent sorts key_char into lower or upper English letter, digit, an entry of the parallel
 * Hangul tables, or special, and stores the result in keyType and keyCode. mouseEvnet passes that
 * pair to AutomataX.getInst().processAutomata when a press ends inside the key. While the key is
 * pressed, paintContent draws the pressed image over it and, for character keys, again just above
 * it; SUISwip reads swip_pad_name after a press to switch pads.
 */
package com.telteza.sui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.telteza.screen.KeyCode;
import com.telteza.util.SimpleTokenizer;

import nanoxml.XMLElement;

class SUIKeypadButton extends SUIButton {

	static final int SWIP_CAP = 0x00;
	
	/**
	 * hanChars, hanCodes and hanTypes are parallel by index: a match at index i in hanChars
	 * selects hanCodes[i] and hanTypes[i], so '?' at index 28 gives code '?' and type 128.
	 */
	private static char[] hanChars = {
		'ㅂ','ㅈ','ㄷ','ㄱ','ㅅ','ㅛ','ㅕ','ㅑ','ㅐ','ㅔ',
		'ㅁ','ㄴ','ㅇ','ㄹ','ㅎ','ㅗ','ㅓ','ㅏ','ㅣ',
		'ㅋ','ㅌ','ㅊ','ㅍ','ㅠ','ㅜ','ㅡ', ',', '.', '?',' ', '←'};

	private static int[] hanCodes = {
		0x1107,0x110c,0x1103,0x1100,0x1109,0x116d,0x1167,0x1163,0x1162,0x1166,
		0x1106,0x1102,0x110b,0x1105,0x1112,0x1169,0x1165,0x1161,0x1175,
		0x110f,0x1110,0x110e,0x1111,0x1172,0x116e,0x1173, ',', '.', '?',' ', '\u007f'};


	private static int[] hanTypes = {
		1,1,1,1,1,2,2,2,2,2,
		1,1,1,1,1,2,2,2,2,
		1,1,1,1,2,2,2,128, 128, 128, 128, 128};

	/**
	 * Both stay -1 unless key_char is given; every branch of makeContent that handles key_char
	 * sets keyCode, so keyCode != -1 marks a character key.
	 */
	int keyType = -1;
	private char[] keyChars = new char[1];
	int keyCode = -1;
	
	String swip_pad_name = null;


	/**
	 * Unscaled rect from XML, used as the source region inside image_pressed, while rect holds the
	 * scaled, absolute position.
	 */
	private Rect rect_img = null;
	Bitmap image_pressed = null;

	protected void paintContent(Canvas g, Rect rc, Paint basePaint) {

		if (state_press == KEY_PRESSED 
				&& image_pressed != null) {

			g.drawBitmap(image_pressed, rect_img, rc, basePaint);
			
			if(keyCode != -1) {
				// Preview copy: the key's width plus 3 px on each side, with its bottom at the
				// key's top. Example: rc (10,100)-(50,150) gives (7,47)-(53,100).
				g.drawBitmap(image_pressed, rect_img, new Rect(rc.left-3, rc.top-rc.height() -3, rc.left + rc.width() + 3, rc.top), basePaint);
			}
		}

	}

	protected boolean makeContent(XMLElement xml) {

		rect_img = getRect(xml.getStringAttribute("rect"));
		// rect_img must be parsed before it is scaled; a missing "rect" attribute leaves rect_img
		// null.
		rect = getAbsoluteRect(getScaledRect(rect_img), parent.rect);
		
		swip_pad_name = xml.getStringAttribute("swip_pad_name");

		String sKeyCode = xml.getStringAttribute("key_code");
		if(sKeyCode != null)
			key_code = KeyCode.getCode4String(sKeyCode);

		String key_char = xml.getStringAttribute("key_char");
		if(key_char != null) {

			// key_char must be non-empty, and only its first character counts.
			char c = key_char.charAt(0);
			keyChars[0] = c;
			
			if(c >='a' && c <='z'){
				keyType = AutomataX.ENG_SMALL;
				keyCode = c ;
			}else if(c >='A' && c <='Z'){
				keyType = AutomataX.ENG_BIG;
				keyCode = c;
			}else if(c >='0' && c <='9'){
				keyType = AutomataX.NUMBER;
				keyCode =  c;
			} else if(key_char != null && setKoreanKey(key_char) == false) {
				keyType = AutomataX.SPECIAL;
				keyCode = c;
			}
		}

		return true;
	}

	/**
	 * Sets keyType and keyCode only on a match and reports whether one was found, so the caller
	 * can fall back to SPECIAL.
	 */
	private boolean setKoreanKey(String key_char) {
		char c = key_char.charAt(0);
		int index = getKorIndex(c);
		if (index != -1) {
			keyType = hanTypes[index];
			keyCode = hanCodes[index];
			return true;
		}
		return false;
	}

	/**
	 * Linear search that returns the first matching index, or -1.
	 */
	private int getKorIndex(char c) {
		for (int i = 0; i < hanChars.length; i++) {
			if (c == hanChars[i]) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns 1 when the event is consumed, which is a press inside or a release inside. A press
	 * outside clears the pressed state and returns 0; a release outside changes nothing.
	 */
	protected int mouseEvnet(int event, MotionEvent motionEvent, Rect rc, View view) {
		boolean in = contains((int)motionEvent.getX(), (int)motionEvent.getY());

		if(event == POINT_PRESSED){
			if(in){
				this.state_press = KEY_PRESSED;
				return 1;
			}else{
				this.state_press = KEY_RELEASED;
			}
		}else if(event == POINT_RELEASED){
			if(in) {

				// key_code is the inherited field read from "key_code" and is separate from
				// keyCode; a select key only clears the press and never reaches the automaton.
				if(key_code == KeyCode.MH_KEY_SELECT){
					this.state_press = KEY_RELEASED;
					return 1;
				}
				
				if(keyCode != -1) {
					AutomataX.getInst().processAutomata(keyType, keyCode);
				}
				this.state_press = KEY_RELEASED;
				return 1;
			}
		}
		return 0;
	}

	/**
	 * Hit testing uses the absolute rect, not rect_img.
	 */
	boolean contains(int x, int y){
		return rect.contains(x, y);
	}

	/**
	 * Parses "x,y,w,h" into Rect(x, y, x+w, y+h), so "10,20,30,40" gives (10,20)-(40,60). Fewer
	 * than four tokens returns null, extra tokens are ignored, and a non-numeric token makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	private Rect getRect(String attrValue){
		Rect result = null;
		if(attrValue != null){
			SimpleTokenizer tokenizer = new SimpleTokenizer(attrValue, ',');
			int ix = 0;
			int x = 0;
			int y = 0;
			int w = 0;
			String strTmp;
			while((strTmp = tokenizer.next()) != null){
				switch(ix++){
				case 0:
					x = Integer.parseInt(strTmp);
					break;
				case 1:
					y = Integer.parseInt(strTmp);
					break;
				case 2:
					w = Integer.parseInt(strTmp);
					break;
				case 3:
					int h = Integer.parseInt(strTmp);
					result = new Rect(x, y, x + w, y + h);
					break;
				}
			}
		}
		return result;
	}
}
