package com.telteza.sui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;

import nanoxml.XMLElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Layouts are given to the same parse SUIView.loadXml runs on a read file; the project ships no
 * layout of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class SUIViewTest {
	private static final String LAYOUT = "<sui name='try' value='v1'><rect x='10' y='20' width='300' height='400'/>"
			+ "<component><text string='anon'/></component>"
			+ "<component name='c3'><text name='t3' string='x'/></component>"
			+ "<component><list name='l1'><item string='a'/><item string='b' value='B'/><text/></list></component>"
			+ "</sui>";

	@Test
	public void layoutParsesIntoPlacedComponentsWithValues() {
		SUIView v = new SUIView();
		XMLElement e = new XMLElement();
		e.parseString(LAYOUT);
		assertTrue(v.make(e, v));
		assertEquals(new Rect(10, 20, 310, 420), v.rect);
		assertTrue(v.onSetValue(SUImanager.COMPTYPE_TEXT_STRING, "t3", "new"));
		assertEquals("a", v.onGetValue(SUImanager.COMPTYPE_LIST_SELECTED, "l1"));
		v.onSetValue(SUImanager.COMPTYPE_LIST_SELECTED, "l1", "1");
		assertEquals("B", v.onGetValue(SUImanager.COMPTYPE_LIST_SELECTED, "l1"));
		assertEquals("try", v.onGetValue(SUImanager.COMPTYPE_CUR_VIEWNAME, null));
	}

	@Test
	public void missingLayoutKeepsShownOneAndHideRemovesIt() {
		SUImanager m = SUImanager.getInstance(new View(RuntimeEnvironment.getApplication()), true);
		// property.cfg is no SUI layout: it loads as an empty view, which is all this test needs.
		m.show("property.cfg");
		assertTrue(m.setValue(SUImanager.COMPTYPE_CUR_VIEWNAME, null, null));
		m.show("none.xml");
		assertTrue(m.setValue(SUImanager.COMPTYPE_CUR_VIEWNAME, null, null));
		m.hide("property.cfg");
		assertFalse(m.setValue(SUImanager.COMPTYPE_CUR_VIEWNAME, null, null));
	}
}
