/*
 * Draws a stroked outline of a given component's rect, in a color read from a color child, black
 * by default.
 */
package com.telteza.sui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;

import java.util.Enumeration;
import java.util.Vector;

import nanoxml.XMLElement;

class SUIBoard extends SUIBase
{
	/**
	 * Shadows SUIBase.color: the base make() stores a color child as the fill colour, and
	 * makeContent stores it here for the outline.
	 */
	int color=Color.BLACK;
	
	void paint(Canvas g, SUIComponent c)
	{		
		Paint paint = new Paint();
		paint.setStyle(Style.STROKE);   
		paint.setColor(color);
		
		g.drawRect(c.rect, paint);
	}
	
	protected boolean makeContent(XMLElement xml) {
		Vector v = xml.getChildren();
		Enumeration en = v.elements();
		while (en.hasMoreElements()) {
			XMLElement el = (XMLElement) en.nextElement();			
			if (el.getName().equals("color")) {
				color = getColor(el);
				continue;
			}	
		}		
		return true;
	}	
}
