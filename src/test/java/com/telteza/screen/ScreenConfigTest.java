package com.telteza.screen;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import nanoxml.XMLElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * A screen element as screen.cfg holds it, given to the parse ScreenConfig runs on the file.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenConfigTest {
	@Test
	public void keyButtonsSitWhereTheConfigPutsThem() {
		XMLElement e = new XMLElement();
		e.parseString("<screen value='P'><game_window x='0' y='0' width='240' height='320'/>"
				+ "<keypad><window x='0' y='320' width='240' height='100'/>"
				+ "<key_button key_code='UP'><window x='100' y='10' width='40' height='30'/></key_button></keypad></screen>");
		Screen s = new Screen();
		ReflectionHelpers.callInstanceMethod(new ScreenConfig(), "parseScreen",
				ClassParameter.from(Context.class, RuntimeEnvironment.getApplication()),
				ClassParameter.from(Screen.class, s), ClassParameter.from(XMLElement.class, e));
		KeyPad pad = s.pads[0];
		pad.measure(240, 100);
		pad.layout(0, 320, 240, 420);
		assertEquals(320, s.playerRect.height());
		assertEquals(100, pad.getChildAt(0).getLeft());
		assertEquals(10, pad.getChildAt(0).getTop());
	}
}
