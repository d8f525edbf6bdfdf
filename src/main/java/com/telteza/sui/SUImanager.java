/*
 * Single shared controller that owns the list of loaded layout views and the one currently shown.
 * Hosts obtain it through getInstance, which records the first host view and the Clet/Jlet mode.
 * show() loads a layout and makes it current, and paint, touch, value and attribute calls go to
 * that current view only. Host view, current view and mode live in static fields, so every caller
 * shares them.
 */
package com.telteza.sui;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.telteza.BeyondActivity;
import com.telteza.CletActivity;
import com.telteza.JletActivity;
import com.telteza.ad.AdMgr;
import com.telteza.screen.AnnunInfo;
import com.telteza.screen.ScreenConfig;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

public class SUImanager
{
    static final int ATTRIBUTE_VISIBLE = 0;

    /**
     * Type codes for getValue and setValue; SUIView handles VIEW and CUR_VIEWNAME itself and
     * passes every other code to its components.
     */
    static final int COMPTYPE_VIEW = 1;
    static final int COMPTYPE_COMP = 2;
    static final int COMPTYPE_TEXT = 3;
    static final int COMPTYPE_LIST = 4;
    static final int COMPTYPE_LIST_SELECTED = 5;
    static final int COMPTYPE_CUR_VIEWNAME = 6;
    static final int COMPTYPE_TEXT_STRING = 7;
    static final int COMPTYPE_SWITCH = 8;
    static final int COMPTYPE_BUTTON = 9;
    public static final int COMPTYPE_SWIP = 10;
    public static final int COMPTYPE_SWIP_TEXT = 11;
    private static SUImanager instance = null;

    /**
     * Host view recorded by the first getInstance call with a non-null host; later hosts are
     * ignored.
     */
    private static View parent = null;
    private static SUIView currentView = null;
    /**
     * When true, touch handling and show/hide skip invalidating the host view, and key events go
     * to CletActivity.
     */
    private static boolean isClet = false;
    
    private static final boolean USING_CURRENT_VIEW = true;

    /**
     * Every view loaded by show() and not yet hidden; only currentView is painted and receives
     * events.
     */
    private Vector views = new Vector();
    private Rect annun_rect = new Rect();
    private Bitmap annun_img = null;

    private SUImanager()
    {
        // do nothing.
    }

    /**
     * Creates the singleton lazily and keeps the first host view. The annunciator image is loaded
     * again from ScreenConfig on every call.
     */
    public static SUImanager getInstance(Object hostView)
    {
        if (instance == null)
        {
            instance = new SUImanager();
        }
        if (hostView != null)
        {
            if(parent == null)
                parent = (View)hostView;
        }
        AnnunInfo annun = ScreenConfig.getAnnunInfo();
        if (annun != null)
        {
            instance.setAnnunInfo(annun.img_path, annun.img_rc);
        }
        return instance;
    }

    /**
     * Same as the one-argument form, but it also overwrites the mode flag on every call.
     */
    public static SUImanager getInstance(Object hostView, boolean clet)
    {
        if (instance == null)
        {
            instance = new SUImanager();
        }
        isClet = clet;
        if (hostView != null)
        {
            if(parent == null)
                parent = (View)hostView;
        }
        AnnunInfo annun = ScreenConfig.getAnnunInfo();
        if (annun != null)
        {
            instance.setAnnunInfo(annun.img_path, annun.img_rc);
        }
        return instance;
    }

    public void paint(Canvas g)
    {

    	// A new dithered, bitmap-filtering Paint is made on each call and passed down to the view.
    	Paint paint = new Paint();
    	paint.setDither(true);
    	paint.setFilterBitmap(true);

    	if (annun_img != null)
        {
        }

        if (currentView != null)
        {
            currentView.paint(g, currentView.rect, paint);
        }
    }

    // Events
    int mx = 0;
    /**
     * Last touch point for the 4-pixel move filter; -1 after a release or an action that is not
     * handled.
     */
    int my = 0;

    public boolean onTouchEvent(MotionEvent mv, View jc)
    {
        if (currentView != null)
        {
            int x, y;
            int action = mv.getAction();
            int type = 0;
            switch(action)
            {
                // Down keeps its point, so jitter right after a press is swallowed too; up resets
                // the last point to -1.
                case MotionEvent.ACTION_DOWN:
                    type = SUIBase.POINT_PRESSED;
                    mx = (int)mv.getX();
                    my = (int)mv.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    type = SUIBase.POINT_RELEASED;
                    mx = my = -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    type = SUIBase.POINT_MOVED;
                    x = (int)mv.getX();
                    y = (int)mv.getY();
                    // A move within 4 pixels of the last point on both axes is consumed without
                    // reaching the view. From (100,100), a move to (103,98) is swallowed, while
                    // (105,100) is passed on and becomes the new reference point.
                    if (mx - 4 <= x && mx + 4 >= x &&
                        my - 4 <= y && my + 4 >= y)
                    {
                    	// just moving
                        return true;
                    }
                    else
                    {
                    	// normal move.
                        mx = x;
                        my = y;
                    }
                    break;
                // Any other action is not forwarded and resets the last point.
                default:
                    type = 0;
                    mx = my = -1;
                    return false;
            }
            
            if (currentView != null)
            {
            	// True is returned only when the view reports a non-zero result, and then a Jlet
            	// host is invalidated so it repaints.
            	int result = currentView.onTouchEvent(mv, currentView.rect, type, jc);
                if (result != 0)
                {
                	if(isClet==false)
                		jc.invalidate();

                    return true;
                }
            }
        }
        return false;
    }

    public void show(String xmlname)
    {
        // Showing the layout that is already current does nothing. Any other name loads a fresh
        // view, even if that layout is already in views, so the list can hold the same layout
        // twice.
        if (currentView != null && currentView.xmlPath.equals(xmlname))
        {
            return;
        }

        SUIView v = new SUIView();
        // The host's context is used when a host exists; if loading fails, the current view stays
        // unchanged.
        if (v.loadXml(parent != null ? parent.getContext() : BeyondActivity.context, xmlname) == true)
        {
            currentView = v;
            views.add(v);
            if (parent != null)
            {
            	if(isClet==false)
            		parent.postInvalidate();
            }
        }
    }

    public void hide(String xmlname)
    {
        // Only views in the views list are found; show() adds each view it loads.
        SUIView v = findComponent(xmlname);
        if (v != null)
        {
            // Hiding a view that is not current leaves the current one shown. Hiding the current
            // one leaves nothing shown rather than falling back to an earlier view.
            views.remove(v);
            if (v == currentView)
            {
                currentView = null;
            }
            
            if (parent != null)
        	{
            	if(isClet==false)
            		parent.postInvalidate();
        	}
        }
    }

    public void hideAll()
    {
        // Does nothing unless a view is current, even if other views are still in the list;
        // otherwise it also unloads fonts, hides the ad view when ads are supported and notifies
        // the activity.
        if (currentView != null)
        {
            views.removeAllElements();
            currentView = null;
            if (parent != null)
            {
            	if(isClet==false)
            		parent.postInvalidate();

            }
            
            SUIFont.unloadAll();  // unload all fonts
            
            // hide the ad view
            if(AdMgr.isSupport()==true)    
        	{
            	BeyondActivity.requestAdView(false, null);
        	}
            
            BeyondActivity.onHideSUI();
        }
    }


    private SUIView findComponent(String xmlname)
    {
        SUIView view = null;
        Enumeration en = views.elements();

        while (en.hasMoreElements())
        {
            view = (SUIView)en.nextElement();
            // Returns the first match in load order; xmlname must be non-null.
            if (xmlname.equals(view.xmlPath))
            {
                return view;
            }
        }
        return null;
    }
    
    void setDebug(int d)
    {
        SUIBase.debug_level = d;
    }
    

    public String getValue(int type, String itemName)
    {
        // Both accessors reach only the current view: with none shown, get returns null and set
        // returns false.
        return (currentView == null) ? null : currentView.onGetValue(type, itemName);
    }
    
    public boolean setValue(int type, String itemName, String v)
    {
        return (currentView == null) ? false : currentView.onSetValue(type, itemName, v);
    }
    
    void setAnnunInfo(String imagePath, Rect rc)
    {
        annun_img = SUIBase.loadImage(imagePath);
        annun_rect = rc;
    }

    private void repaintViews()
    {
    }

    // 레벨 1 이상에서 프린트
    static void printd(String s)
    {
        if(SUIBase.debug_level > 0)
        {
            System.out.println(s);
        }
    }

    static void showPadButton(String suiName, String buttonName, Boolean isShow)
    {
    }


    public static void sendWipiKeyEvent(int type, int keyCode)
    {    	
        // Key events go to the activity matching the mode set by the last getInstance(host, clet)
        // call.
        if( isClet == false) 
        	JletActivity.sendWipiKeyEvent( type, keyCode);
        else
        	CletActivity.sendWipiKeyEvent( type, keyCode);
    }
    
    /**
     * wipi getResourceAsStream 함수
     */
    protected static InputStream getInputStream(String name)
    {
        // A leading slash is stripped for the asset lookup. If opening the asset throws, the slash
        // is put back and the current Jlet class's resources are tried instead, which may give
        // null. An empty name throws from charAt.
        if(name == null)
            throw new NullPointerException("name is null");
        
        if(name.charAt(0) == '/')
            name = name.substring(1);

        InputStream is = null;
        
        try 
        {
            is = BeyondActivity.context.getAssets().open(name, AssetManager.ACCESS_RANDOM);
        } 
        catch (Exception e) 
        {
	         if (name.charAt(0) != '/')
	            name = '/' + name;
	         is = JletActivity.getCurrentJlet().getClass().getResourceAsStream(name);        	
        }

        return is;
    }

    public SUIBase getSUIBaseByName(String suiName)
    {
        return null;
    }
    
    boolean setSuiAttribute(String suiName, String attrName, String attrValue)
    {
    	// Attribute changes reach only the current view, and the result is false when none is
    	// shown.
    	if(currentView != null)
    		return currentView.setSuiAttribute(suiName, attrName, attrValue);
    	
    	return false;
    }

}
