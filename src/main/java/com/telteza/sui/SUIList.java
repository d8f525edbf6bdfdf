/*
 * A wrapping carousel of list items shown through a fixed number of text slots. makeContent
 * collects the item children, builds display_item_count texts from one shared text template and
 * offsets each slot along the direction. setCurrent then fills the slots around center_ix with the
 * current item and its neighbours, wrapping at both ends, and getSelectedValue returns the value
 * of the item at current.
 */
package com.telteza.sui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Enumeration;
import java.util.Vector;

import nanoxml.XMLElement;

class SUIList extends SUIBase {

	private static final int VERTICAL = 0;
	private static final int LANDSCAPE = 1;

	private Vector items = new Vector();
	private Rect itemRect = null;
	private boolean isRotation = true;
	private boolean isDrawSelectedRect = false;
	private int display_item_count = 1;
	private int direction = VERTICAL;
	private SUIText text = null;
	private SUIButton button_s = null;
	private SUIButton button_e = null;
	private boolean is_send_arrow_event = false;
	private SUIButton button_c = null;
	/**
	 * Index into items, kept within 0..size-1 by setCurrent.
	 */
	private int current = 0;
	private SUIText[] texts = null;
	private int item_w = 50;
	private int item_h = 50;
	private int inset = 0;
	private int space = 6;
	private int center_ix = 0;

	protected void paintContent(Canvas g, Rect rc, Paint basePaint) {

		for (int i = 0; i < display_item_count; i++) {
			texts[i].paint(g, rc, basePaint);
		}

		if (button_s != null) {
			button_s.paint(g, rc, basePaint);
		}

		if (button_e != null) {
			button_e.paint(g, rc, basePaint);
		}

		if (button_c != null) {
			button_c.paint(g, rc, basePaint);
		}

	}

	/**
	 * Out-of-range indices wrap: size or more goes to 0, and negatives go to the last item. Slots
	 * from center_ix onward get current, current+1 and so on, and slots before it get current-1,
	 * current-2 and so on, each index wrapping. Example: 5 items, 3 slots, center_ix 1 and current
	 * 0 give slots [item4, item0, item1]. items must be non-empty, since elementAt is called for
	 * each slot.
	 */
	void setCurrent(int ix) {
		if (ix >= items.size())
			current = 0;
		else if (ix < 0)
			current = items.size() - 1;
		else {
			current = ix;
		}
		
		int itemIx = current;
		SUIListItem item;

		for (int i = center_ix; i < display_item_count; i++) {
			item = (SUIListItem) items.elementAt(itemIx);
			texts[i].setText(item.str);
			itemIx++;
			if (itemIx >= items.size())
				itemIx = 0;
		}
		itemIx = current - 1;

		for (int i = center_ix - 1; i >= 0; i--) {
			if (itemIx < 0)
				itemIx = items.size() - 1;
			item = (SUIListItem) items.elementAt(itemIx);
			texts[i].setText(item.str);
			itemIx--;
		}
	}


	/**
	 * Items come from "item" children; each shown slot is a text made from the "text" child and
	 * stepped by the item size plus space along the direction.
	 */
	protected boolean makeContent(XMLElement xml) {
		// Defaults to an empty element when there is no "text" child; if several exist, the last
		// one wins.
		XMLElement textXml = new XMLElement();
		Enumeration en = xml.getChildren().elements();
		while (en.hasMoreElements()) {
			XMLElement el = (XMLElement) en.nextElement();
			if (el.getName().equals("item")) {
				SUIListItem c = new SUIListItem();
				if (c.make(el, this))
					items.add(c);
			} else if (el.getName().equals("text")) {
				textXml = el;
			}
		}
		// Sized from display_item_count as it is when makeContent runs. Slot i is shifted by
		// i*(size+space), so with item_h 50 and space 6, slot 2 moves down 112.
		texts = new SUIText[display_item_count];
		for (int i = 0; i < display_item_count; i++) {
			texts[i] = new SUIText();
			texts[i].make(textXml, this);
			if (direction == VERTICAL)
				texts[i].rect.offset(0, i * (item_h + space));
			else
				texts[i].rect.offset(i * (item_w + space), 0);
		}
		// This guard keeps setCurrent from reading an empty vector.
		if (items.size() > 0)
			setCurrent(current);
		return true;
	}

	/**
	 * Each attribute keeps the field's current value when it is absent; any direction other than
	 * "LANDSCAPE" leaves VERTICAL.
	 */
	protected void makeAttr(XMLElement el) {
		display_item_count = el.getIntAttribute("display_item_count", display_item_count);
		center_ix = el.getIntAttribute("center_ix", center_ix);
		item_w = el.getIntAttribute("item_width", item_w);
		item_h = el.getIntAttribute("item_height", item_h);
		space = el.getIntAttribute("space", space);
		if ("LANDSCAPE".equals(el.getStringAttribute("direction")))
			direction = LANDSCAPE;
	}

	/**
	 * Requires a non-empty list.
	 */
	String getSelectedValue() {
		SUIListItem currentItem = (SUIListItem)items.elementAt(current);
		return currentItem.value;
	}
	
	/**
	 * Wraps the index like setCurrent and always reports success.
	 */
	boolean setSelectedIndex(int ix) {
		setCurrent(ix);
		return true;
	}
}
