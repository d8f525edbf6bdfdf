/*
 * Renders strings with a bitmap font described by an XML asset. load reads the XML once per path
 * and caches instances in a shared static list. makeContent, through makeFontChars, cuts the
 * bitmap into fixed-width glyph cells and also fills the jamo tables used to compose Hangul
 * syllables. drawString then walks the string, building each Hangul syllable from up to three
 * overlaid pieces and looking other characters up in the flat glyph table.
 */
package com.telteza.sui;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import nanoxml.XMLElement;
import nanoxml.XMLParseException;

class SUIFont extends SUIBase {
	/**
	 * Shared by every load call; unloadAll empties it.
	 */
	static Vector fonts = new Vector();

	String xmlPath;
	private Bitmap image_font = null;

	private FontChar[] _fChars;

	protected boolean makeContent(XMLElement xml) {
		image_font = loadImage(xml.getStringAttribute("image"));

		// Glyph arrays are first gathered per font element and then copied into one array, so
		// findChar scans them in document order.
		Vector vFontChar = new Vector();
		int charCount = 0;
		Vector v = xml.getChildren();
		Enumeration en = v.elements();
		while (en.hasMoreElements()) {
			XMLElement el = (XMLElement) en.nextElement();
			if (el.getName().equals("font")) {
				FontChar[] fc = makeFontChars(el);
				vFontChar.add(fc);
				charCount += fc.length;
			}
		}
		_fChars = new FontChar[charCount];
		int ix = 0;
		for (int i = 0; i < vFontChar.size(); i++) {
			FontChar[] fc = (FontChar[]) vFontChar.get(i);
			for (int j = 0; j < fc.length; j++) {
				_fChars[ix++] = fc[j];
			}
		}

		return true;
	}

	FontChar[] makeFontChars(XMLElement xml) {
		Vector v = xml.getChildren();
		String chars = xml.getStringAttribute("chars");
		String type = xml.getStringAttribute("type");
		int char_width = xml.getIntAttribute("char_width");
		int space = xml.getIntAttribute("space");
		Rect rc = null;
		Enumeration en = v.elements();
		while (en.hasMoreElements()) {
			XMLElement el = (XMLElement) en.nextElement();
			if (el.getName().equals("rect")) {
				rc = getRect(el);
			}
		}

		// A font element without a rect child yields no glyphs.
		if (rc == null)
			return new FontChar[0];
		// Cells sit in a row at x = rc.left + (char_width + space) * i, so with left 10, width 8
		// and space 2 the third char starts at 30.
		FontChar[] fChars = new FontChar[chars.length()];
		for (int i = 0; i < chars.length(); i++) {
			FontChar fChar = new FontChar();
			fChar.code = chars.charAt(i);
			fChar.x = rc.left + (char_width + space) * i;
			fChar.y = rc.top;
			fChar.width = char_width;
			fChar.height = rc.height();

			if (type != null)
			{
				fChar.setKorIndex(type);
			}

			fChars[i] = fChar;

			// An index of -1 means the glyph has no role of that kind, and a later glyph with the
			// same index overwrites an earlier one.
			if (fChar.kIxFirstL != -1)
				_fCharsKFL[fChar.kIxFirstL] = fChar;
			if (fChar.kIxFirstC != -1)
				_fCharsKFC[fChar.kIxFirstC] = fChar;
			if (fChar.kIxMidle != -1)
				_fCharsKM[fChar.kIxMidle] = fChar;
			if (fChar.kIxLast != -1)
				_fCharsKL[fChar.kIxLast] = fChar;
		}
		return fChars;
	}

	/**
	 * There are two initial-consonant tables; the second is used when the medial glyph is
	 * MP_BOTTOM.
	 */
	private FontChar[] _fCharsKFL = new FontChar[20]; // 초
	private FontChar[] _fCharsKFC = new FontChar[20]; // 초
	private FontChar[] _fCharsKM = new FontChar[25]; // 중
	private FontChar[] _fCharsKL = new FontChar[30]; // 종

	public void drawString(Canvas g, String str, int x, int y, int anchor,
			int fontSize, Paint paint) {
		int chCount = str.length();
		int drawedWidth = 0;
		for (int i = 0; i < chCount; i++) {
			char ch = str.charAt(i);
			if (ch >= 0xAC00 && ch <= 0xD7A3) {
				// Hangul syllable: split into initial, medial and final jamo indexes
				ch = (char) (ch - 0xAC00);
				// Standard Unicode split: for U+D55C the offset is 10588, giving initial 18,
				// medial 0 and final 4. The indexes stay below 19, 21 and 28, which fits the table
				// sizes.
				int jongIndex = ch % 28;
				int jungIndex = (ch - jongIndex) / 28 % 21;
				int choIndex = (ch - jongIndex) / 28 / 21;
				System.out.println(choIndex + "," + jungIndex + "," + jongIndex);
				FontChar fCharL = null;
				FontChar fCharM = _fCharsKM[jungIndex];
				FontChar fCharF;
				if (fCharM != null && fCharM.kMidlePos == FontChar.MP_BOTTOM)
					fCharF = _fCharsKFC[choIndex];
				else
					fCharF = _fCharsKFL[choIndex];
				// A final index of 0 means the syllable has no final consonant.
				if (jongIndex > 0)
					fCharL = _fCharsKL[jongIndex];
				if (fCharF == null || fCharM == null) // 글자 출력 불가
					return;
				// All pieces draw at the same x and overlap; x then advances by the width of the
				// last piece drawn.
				if (fCharF != null)
					drawedWidth = fCharF.drawChar(g, image_font, x, y, fontSize,
							paint);
				if (fCharM != null)
					drawedWidth = fCharM.drawChar(g, image_font, x, y, fontSize,
							paint);
				if (fCharL != null)
					drawedWidth = fCharL.drawChar(g, image_font, x, y, fontSize,
							paint);
				x += drawedWidth;
			} else if (ch == ' ') {
				// A space skips half the font size without using a glyph.
				x += fontSize / 2;
			} else {
				FontChar fChar = findChar(ch);
				// Characters with no glyph are skipped without moving x.
				if (fChar != null) {
					drawedWidth = fChar.drawChar(g, image_font, x, y, fontSize, paint);
					x += drawedWidth;
				}
			}
		}
	}

	private FontChar findChar(char c) {
		for (int i = 0; i < _fChars.length; i++) {
			// The first match wins when codes repeat.
			if (_fChars[i].code == c)
				return _fChars[i];
		}
		return null;
	}

	static SUIFont load(Context context, String xmlName) {
		Enumeration en = fonts.elements();
		while (en.hasMoreElements()) {
			SUIFont f = (SUIFont) en.nextElement();
			// Returns the cached font for an identical path; a failed load is not cached and gives
			// null.
			if (f.xmlPath.equals(xmlName))
				return f;
		}
		SUIFont f = new SUIFont();
		if (f.loadXml(context, xmlName))
			fonts.addElement(f);
		else
			f = null;
		return f;
	}

	static void unloadAll() {
		fonts.removeAllElements();
	}

	private boolean loadXml(Context context, String xmlName) {
		XMLElement configXml = null;
		StringBuffer xml = new StringBuffer();
		xmlPath = xmlName;
		try {
			// Assets come from the res_pad folder and are decoded as EUC-KR, read in chunks while
			// available() reports bytes.
			String path = "res_pad/" + xmlName;
			InputStream is = context.getAssets().open(path,
					AssetManager.ACCESS_RANDOM);
			if (is == null)
				return false;
			while (is.available() > 0) {
				byte[] b = new byte[is.available()];
				is.read(b);
				xml.append(new String(b, "EUC-KR"));
			}
			configXml = new XMLElement();
			configXml.parseString(xml.toString());
		} catch (XMLParseException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// make runs even when reading or parsing threw, and its result decides whether load caches
		// the font.
		return make(configXml, this);
	}

}
