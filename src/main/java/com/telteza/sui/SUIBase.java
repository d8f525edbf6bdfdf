/*
 * Base for UI components built from nanoxml elements. make() records the parent, name and value,
 * takes the parent's rectangle, and applies rect, color and attr children. It then hands the
 * element to the makeContent hook, whose result tells callers whether to keep the component.
 * paint() flips the flicker and effect flags, then calls paintBackground, paintContent and
 * paintAfter in that order with the component's own rect. Touches go through onTouchEvent to the
 * mouseEvnet hook, and value requests go to the onGetValue/onSetValue hooks.
 */
package com.telteza.sui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import nanoxml.XMLElement;

public class SUIBase {
	static final int DBG_NONE = 0;
	static final int DBG_COMP = 1;
	static final int DBG_VIEW = 2;	
	static int debug_level = DBG_NONE;
	
	/**
	 * Touch and key codes share values (POINT_PRESSED equals KEY_PRESSED, POINT_RELEASED equals
	 * KEY_RELEASED), so SUIButton.handleKeyEvent can test a touch state against the key constants
	 * directly.
	 */
	static final int POINT_PRESSED = 1;
	static final int POINT_RELEASED = 2;
	static final int POINT_MOVED = 5;
	static final int KEY_PRESSED = 1;
	static final int KEY_RELEASED = 2;
	
	static final int RESULTE_NONE = 0;
	static final int RESULTE_HIDE_NONE = 1;
	static final int RESULTE_HIDE_THIS = 2;
	static final int RESULTE_HIDE_ALL = 4;
	
	Rect rect = null;
	/**
	 * Opaque white 0xffffffff is the same int as -1, which paintBackground treats as no fill, so
	 * by default no background is drawn.
	 */
	int color = 0xffffffff;
	
	/**
	 * paintBackground applies alpha only when it is above 0, so -1 leaves the paint's alpha as it
	 * was.
	 */
	int alpha = -1;
	
	String value = null;
	
	String name = null;
	boolean is_flick = false;
	boolean is_enlarge = false;
	int gap_width = 0;
	int gap_height = 0;
	/**
	 * fade_value is the alpha step per paint; fade_current is 0 when no fade runs, the current
	 * alpha while fading in, and the negated alpha while fading out.
	 */
	private int fade_value = 0x00;
	private int fade_current = 0;
	/**
	 * Both flags are flipped by paint(): is_show gates drawing in flicker mode, and is_effect lets
	 * SUIButton enlarge on alternate frames.
	 */
	boolean is_show = true;
	boolean is_effect = true;
	protected SUIBase parent = null;
	protected boolean isVisible = true;
	
	int scalex = 100; 
	int scaley = 100;
	
	/**
	 * Returns null for a null or empty address or when loading fails, printing the stack trace
	 * instead of rethrowing. Example: "btn.png" and "/btn.png" both become "res_pad/btn.png".
	 */
	public static Bitmap loadImage(String address)
	{
		Bitmap b=null;
 
		if(address == null || address.length() == 0)
			return b;

		address= "res_pad"+ (address.charAt(0) != '/' ? "/"+address : address);
		InputStream is = null;
		try {
			is = getInputStream(address);
			b = createBitmap(is);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try { is.close(); } catch (Exception e) { }
		}

		return b;
	}
	
	protected static InputStream getInputStream(String path)
	{
		return SUImanager.getInputStream(path);		
	}
	
	/**
	 * The stream must support reset() so the second decode starts at the image data; a failed
	 * reset is ignored. A null decode throws IllegalArgumentException, which loadImage turns into
	 * a null result.
	 */
	protected static Bitmap createBitmap(InputStream imageIn)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass only reads the image bounds; the stream is reset to its start for the
		// second decode.
		opts.inJustDecodeBounds = true;		
		BitmapFactory.decodeStream(imageIn, null, opts);
		try { imageIn.reset(); } catch (Exception e) { }
		opts.inJustDecodeBounds = false;	
		opts.inSampleSize = 0;
				
		Bitmap bm = BitmapFactory.decodeStream(imageIn, 
	                null, opts);
		if (bm == null) {
			try {										
				System.out.println("len:"+imageIn.available());
			} catch (Exception e) {
			}
	      throw new IllegalArgumentException("malforamtted");
		}		
	    return bm;    
	}
	
	/**
	 * Converts position and size to edges: x=10, y=20, width=30, height=40 gives (10, 20, 40, 60).
	 */
	Rect getRect(XMLElement el)
	{
		int x = el.getIntAttribute("x");
		int y = el.getIntAttribute("y");
		int w = el.getIntAttribute("width");
		int h = el.getIntAttribute("height");				
		return new Rect(x,y,x+w,y+h);
	}	
	
	/**
	 * Offsets rect by the origin of defaultRect and limits its size to the smaller of the two; the
	 * edges are not clipped. Example: rect (5,5,105,55) in (100,200,150,300) gives
	 * (105,205,155,255). A null rect returns defaultRect, and a null defaultRect returns rect
	 * itself.
	 */
	Rect getAbsoluteRect(Rect rect, Rect defaultRect)
	{
		Rect retRect = defaultRect;
		if(rect==null){
		}
		else if(defaultRect== null){
			retRect = rect;
		}
		else{
			retRect = new Rect();
			retRect.left = defaultRect.left+rect.left;
			retRect.top = defaultRect.top+rect.top;
			retRect.right = retRect.left+Math.min(rect.width(), defaultRect.width());
			retRect.bottom = retRect.top+Math.min(rect.height(), defaultRect.height());
		}		
		return retRect;
	}	
		
	int getColor(XMLElement el)
	{
		int r = el.getIntAttribute("red");
		int g = el.getIntAttribute("green");
		int b = el.getIntAttribute("blue");
		return Color.rgb(r, g, b); 
	}
	
	/**
	 * Only the exact string "YES" gives true; any other present value gives false, and a missing
	 * attribute keeps the default.
	 */
	static boolean getBoolean(XMLElement el, String attr, boolean defaultValue)
	{
		String attrValue = el.getStringAttribute(attr);
		if(attrValue!=null){
			if (attrValue.equals("YES")) {
				defaultValue = true;
			} else {
				defaultValue = false;
			}
		}
		return defaultValue;
	}		
	
	/**
	 * Copying the parent's rect first lets a component without a rect child fill its parent. Rect
	 * children are scaled, then offset into the parent unless the component is its own parent (the
	 * root); the last rect child wins. Scaling needs an SUIView at the top of the parent chain.
	 * The attr child is applied here, before makeContent, so subclasses can use their attributes
	 * while building content.
	 */
	final boolean make(XMLElement xml, SUIBase p)
	{
		parent = p;
		name = xml.getStringAttribute("name");
		value = xml.getStringAttribute("value");
				
		if((p!=null)&&((p.rect != null))){
			rect = new Rect(parent.rect);
		}
		
		Vector v = xml.getChildren();
		Enumeration en = v.elements();
		while (en.hasMoreElements()) {
			XMLElement el = (XMLElement) en.nextElement();
			if (el.getName().equals("rect")) {
				rect = getScaledRect(getRect(el));
				if (p != null && p != this) {
					rect = getAbsoluteRect(rect, parent.rect);
				}
				continue;
			}
			else if (el.getName().equals("color")) {
				color = getColor(el);
				continue;
			}
			else if (el.getName().equals("attr")) {
				makeAttr_s(el);
				continue;
			}				
		}		
		return makeContent(xml);
	}
	
	protected boolean makeContent(XMLElement xml)
	{
			return false;
	}
	
	/**
	 * A negative fade_value starts a fade-out at alpha 250 and a positive one a fade-in at alpha
	 * 1; zero leaves fade_current as it was.
	 */
	private void makeAttr_s(XMLElement el)
	{
		alpha = el.getIntAttribute("alpha");
		is_flick = getBoolean(el, "is_flick",is_flick);
		is_enlarge = getBoolean(el, "is_enlarge",is_enlarge);
		isVisible = getBoolean(el, "visible",isVisible);
		gap_width = el.getIntAttribute("gap_width");
		gap_height = el.getIntAttribute("gap_height");	
		fade_value =  el.getIntAttribute("fade_value");
		
		if(fade_value < 0){
			fade_current = 0 - 250;
		}else if(fade_value > 0){
			fade_current = 1;
		}
		makeAttr(el);		
	}
	
	protected void makeAttr(XMLElement el)
	{		
	}	
	
	protected String getNameStr()
	{
		return this.name;
	}
	
	protected String getValueStr(String n)
	{
		String ret = null;
		if(n != null && name != null && name.equals(n)){
			ret = value;
		}			
		return ret;
	}
	
	protected boolean setValueStr(String n, String v)
	{
		boolean bIsTarget = false;
		if(n != null && name != null && name.equals(n)){
			value = v;
			bIsTarget = true;
		}			
		return bIsTarget;
	}	
	
	protected void paintBackground(Canvas canvas, Rect rc, Paint paint)
	{		
		// The color goes first: setting it makes the paint opaque again, and the alpha below
		// applies to the fill and the content.
		if(color != -1)paint.setColor(color);
		// With fade_value 50 a fade-in paints alpha 1, 51, 101, 151, 201, 251, then fade_current
		// reaches 301 and resets to 0. With -50 a fade-out paints 250, 200, 150, 100, 50, then
		// reaches 0. After that only the alpha field applies.
		if(fade_current == 0){
			if(alpha > 0)paint.setAlpha(alpha);
		}else if(fade_current > 0){
			paint.setAlpha(fade_current);			
			fade_current += fade_value;
			if(fade_current >= 255)fade_current = 0;
		}else if(fade_current < 0){
			paint.setAlpha(Math.abs(fade_current));			
			fade_current -= fade_value;
			if(fade_current >= 0)fade_current = 0;
		}
		
		if(color != -1){
			canvas.drawRoundRect(new RectF(rc), 0, 0, paint);
		}						
	}	
		
	/**
	 * In flicker mode each call flips is_show and draws only when it becomes true, so the
	 * component shows on every other paint. is_effect flips on each call that gets past these
	 * checks.
	 */
	final void paint(Canvas canvas, Rect cRect, Paint paint)
	{
		if(!isVisible)return;		
		if(is_flick){
			if(is_show){
				is_show = false;
			}else{
				is_show = true;				
			}
			if(!is_show)return;
		}
		
		if(is_effect){
			is_effect = false;
		}else{
			is_effect = true;
		}
		paintBackground(canvas, rect, paint);
		paintContent(canvas, rect, paint);
		paintAfter(canvas, rect, paint);
	}
	protected void paintContent(Canvas g, Rect cRect, Paint paint)
	{
	}	
		
	protected void paintAfter(Canvas g, Rect cRect, Paint paint)
	{
	}		
	
	/**
	 * Passes the component's own rect rather than cRect, and reduces any positive hook result to 1
	 * and anything else to 0.
	 */
	final int onTouchEvent(MotionEvent event, Rect cRect, int state, View jc)
	{		
		int ret = mouseEvnet(state, event, rect, jc);
		if(ret > 0)return 1;
		else return 0;		
	}
	
	protected int mouseEvnet(int event, MotionEvent motionEvent, Rect cRect, View jc)
	{	
		return RESULTE_NONE;		
	}
	
	protected boolean isDebug(int level){ return false;}
	
	protected void drawDebug(Canvas g, Paint paint) {
		drawDebug(g,name, paint);
	}
	
	protected void drawDebug(Canvas g, String msg, Paint paint) {
		drawDebug(g, rect, msg, paint);
	}
	
	protected void drawDebug(Canvas g, Rect rc, Paint paint) {
		drawDebug(g, rc, name, paint);
	}
	
	/**
	 * Uses a fresh white stroke paint, so the caller's paint is left unchanged.
	 */
	protected void drawDebug(Canvas g, Rect rc, String msg, Paint paint) {
		Paint paintd = new Paint();
		paintd.setColor(Color.rgb(255, 255, 255));
		paintd.setStyle(Paint.Style.STROKE);
		if (rc != null) {
			g.drawRect(rc, paintd);
		}
		if (msg != null) {
			g.drawText(msg, rc.left, rc.bottom, paintd);
		}
	}
	
	protected String getValue(int componentType, String name)
	{		
		return  onGetValue(componentType, name);
	}	
	
	protected boolean setValue(int componentType, String name, String v)
	{		
		return  onSetValue(componentType, name, v);
	}

	protected String onGetValue(int componentType, String name)
	{		
		return null;
	}
	
	protected boolean onSetValue(int componentType, String name, String v)
	{		
		return false;
	}
		
	/**
	 * Walks up to the component that is its own parent, which marks the root, and casts it to
	 * SUIView; a chain that ends in null gives null.
	 */
	protected SUIView getParentView()
	{
		SUIBase p = parent;
		while(p!=null){
			if(p == p.parent){
				break;
			}
			p = p.parent;
		}	
		return (SUIView)p;
	}
	
	/**
	 * Scales each edge by an integer percentage and truncates: with scalex 150, left 10 and right
	 * 41 become 15 and 61. Returns r itself when both scales are 100.
	 */
	protected Rect getScaledRect(Rect r)
	{
		SUIView v = getParentView();
		if(v.scalex != 100 || v.scaley != 100){
			Rect ret = new Rect();	
			ret.right = r.right*v.scalex/100;
			ret.bottom = r.bottom*v.scaley/100;			
			ret.left = r.left*v.scalex/100;
			ret.top = r.top*v.scaley/100;
			r = ret;
		}		
		return r;
	}	
	
    public SUIBase getSUIBaseByName(String suiName) {
        if ((name != null) && (name.equals(suiName)))
            return this;
        else
            return null;
    }
    
    public void setVisible(boolean b) {
        isVisible = b;
    }
	
    /**
     * Returns true whenever the name matches, even for an unknown attribute; a non-numeric alpha
     * is ignored and the old value kept.
     */
    boolean setSuiAttribute(String cmpName, String attr, String value)
    {
        boolean isTarget = false;

        if((name != null) && (name.equals(cmpName))){
            // our suicomponent
            if(attr.equals("visible")){
                if(value.equals("YES")){
                    isVisible = true;
                } else {
                    isVisible = false;
                }
            } else if(attr.equals("alpha")){
                try{
                    alpha = Integer.parseInt(value);
                }catch(NumberFormatException e){};
            }
            isTarget = true;
        }
        return isTarget;		
    }
};
