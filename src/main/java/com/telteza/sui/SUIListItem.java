/*
 * Holds one list entry: a display string, a value that falls back to that string, and an image
 * loaded only when the image attribute is present.
 */
package com.telteza.sui;

import android.graphics.Bitmap;

import nanoxml.XMLElement;

class SUIListItem extends SUIBase {

	String str;
	String value;
	Bitmap image;
	 
	protected boolean makeContent(XMLElement el){
		String img_path = el.getStringAttribute("image");

		if(img_path != null){
			image = loadImage(img_path);
		}
		str = el.getStringAttribute("string");
		value = el.getStringAttribute("value");
		if(value == null)
			value = str;
		return true;
	}
	
	

}
