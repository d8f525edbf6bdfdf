/*
 * Wraps an Android Paint to serve text metrics for a font given by face, style and size codes.
 * init must run first: it stores the three values, replaces a small, medium or large size with the
 * user's configured size when ScreenConfig has one, builds the Typeface and creates font_paint.
 * The width, height and baseline methods all read that Paint, so calling them before init fails on
 * a null paint. Both array-range width methods sum per-character widths into an int.
 */
package com.telteza;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.telteza.screen.ScreenConfig;

public class FontBridge {

	/**
	 * Face, style and size codes that init takes; the size values are also used directly as the
	 * Paint text size when no user size replaces them.
	 */
	public static int FACE_MONOSPACE = 32;
	public static int FACE_PROPORTIONAL = 64;
	public static int FACE_SYSTEM = 0;
	
    public static int STYLE_UNDERLINED = 4;
    
    public static int SIZE_BIG = 20;
    public static int SIZE_HUGE = 28;
    public static int SIZE_LARGE = 16;
    public static int SIZE_MEDIUM = 14;
    public static int SIZE_SMALL = 12;
    
    protected int face;
    protected int style;
    protected int size;
    Paint font_paint = null;
    
	private Typeface tf = null;

    protected void init(int face, int style, int size) {
    	this.face = face; this.style = style; this.size = size;
    	// ユーザ定義フォントサイズ
    	int user_def_size = this.getUserDefinedFontSize(size);
		
    	// A face matching none of the three codes leaves tf as it was, null on a fresh object, so
    	// the Paint falls back to the default typeface.
    	if (face == FACE_MONOSPACE) {
    		tf = Typeface.create(Typeface.MONOSPACE, style);
    	}
    	else if (face == FACE_PROPORTIONAL) {
    		tf = Typeface.create(Typeface.SERIF, style);
    	}
    	else if (face == FACE_SYSTEM) {
    		tf = Typeface.create(Typeface.DEFAULT, style);
    	}
    	
    	font_paint = new Paint();
    	font_paint.setTextSize(user_def_size);
    	font_paint.setTypeface(tf);
    }
    
    /**
     * Reads index 0, 1 or 2 of the user size array for small, medium or large; for example size 14
     * with user sizes {10, 13, 18} gives 13. A null array keeps the requested size.
     */
    int getUserDefinedFontSize(int size){
    	int[] user_font_size = ScreenConfig.getUserFontSize();
    	if(user_font_size == null){
    		return size;
    	}
		// A size with no user setting (big, huge) keeps its own value.
		int user_def_size = size;
    	if (size == SIZE_SMALL) {
			user_def_size = user_font_size[0];
    	}
    	else if (size == SIZE_MEDIUM) {
			user_def_size = user_font_size[1];
    	}
    	else if (size == SIZE_LARGE) {
			user_def_size = user_font_size[2];
    	}
    	
    	return user_def_size;
    }
    	
    protected boolean setImgFont(String name, int size) {
        return false;
    }

    /**
     * Rejects ranges that fall outside ch; comparing offset with ch.length - length avoids
     * overflowing offset + length. An empty range at the very end throws unless the array itself
     * is empty, in which case it returns 0.
     */
    protected int charsWidth0(char[] ch, int offset, int length) {
        if(offset < 0) {
    		throw new ArrayIndexOutOfBoundsException();
    	} else if(length < 0) {
    		throw new ArrayIndexOutOfBoundsException();
    	} else if(offset > ch.length - length) {
    		throw new ArrayIndexOutOfBoundsException();
    	} else if(length == 0 && offset == ch.length) {
    		if(ch.length != 0) {
    			throw new ArrayIndexOutOfBoundsException();
    		} else {
    			return 0;
    		}
    	} else {
    		float[] wid = new float[length];
    		int i;
    		int ret;
    		int w = 0;
    		ret = (this.font_paint).getTextWidths(ch, offset, length, wid);
    		for(i = 0; i < ret;i++ ) {
    			// The compound add truncates to int after each character, so widths 3.6 and 3.6
    			// sum to 6, not 7.
    			w += wid[i];
    		}
    		return w;

    	}
    }

    public int getBaselinePosition() {
    	Paint.FontMetricsInt	fm;
    	fm = font_paint.getFontMetricsInt();
    	//asの設定 (the ascent is negative, the distance from the top is not)
        return -fm.ascent;
        
    }

    public int getHeight() {

    	int		ht;
    	Paint.FontMetricsInt    fm;
    	fm = font_paint.getFontMetricsInt();
        
    	// Measures from top to bottom, the outermost extents the font metrics report, rather than
    	// from ascent to descent.
    	ht = fm.bottom - fm.top;
	
        return ht;        
    }

    public int stringWidth(String str) {
		// Casts the float width once, dropping the fraction, so it can exceed substringWidth over
		// the same text, which truncates after each character.
		return (int)font_paint.measureText(str);
    }

    public int substringWidth(String str, int offset, int len) {
		if(offset < 0) {
    		throw new StringIndexOutOfBoundsException();
    	} else if(len < 0) {
    		throw new StringIndexOutOfBoundsException();
    	} else if(offset > str.length() - len) {
    		throw new StringIndexOutOfBoundsException();
    	} else if(len == 0 && offset == str.length()) {
    		if(str.length() != 0) {
    			throw new StringIndexOutOfBoundsException();
    		} else {
    			return 0;
    		}
    	} else {
    		float[] wid = new float[len];
    		int i;
    		int ret;
    		int w = 0;
    		// This getTextWidths overload takes an end index rather than a count, hence len +
    		// offset.
    		ret = (this.font_paint).getTextWidths(str, offset, len+offset, wid);
    		for(i = 0; i < ret;i++ ) {
    			w += wid[i];
    		}
    		return w;
    	}
    }

    public int getSize() {
        return this.size;
    }

    public boolean isUnderlined() {
        // Tests the underline bit of the style given to init; that same style value was also
        // passed to Typeface.create.
        return (this.style & STYLE_UNDERLINED) != 0;
    }
}
