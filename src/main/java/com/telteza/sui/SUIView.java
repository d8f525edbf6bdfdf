/*
 * Loads a screen layout from an XML asset, builds a list of child components from its component
 * elements, and forwards painting, touch, value and attribute calls to those children. loadXml
 * reads the asset, parses it and hands the element tree to make(). makeContent optionally scales
 * the view rect to the display, then creates the components. Paint, touch and lookups walk the
 * components in the order the XML listed them, and touch, lookups and attribute sets stop at the
 * first child that claims the request.
 */
package com.telteza.sui;

import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.telteza.CletActivity;
import com.telteza.JletActivity;
import com.telteza.screen.ScreenConfig;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import nanoxml.XMLElement;
import nanoxml.XMLParseException;

class SUIView extends SUIBase
{
    /**
     * Display size shared by every view; zero means not yet read, and once it is non-zero this
     * class does not read it again.
     */
    static int displayWidth = 0;
    static int displayHeight = 0;	
    String xmlPath;
    /**
     * Children built from component elements, in XML order.
     */
    private Vector components = new Vector();
    
    /**
     * Each child is painted in list order, so a later component is drawn after an earlier one.
     */
    protected void paintContent(Canvas g, Rect rc, Paint paint)
    {
        Enumeration en = components.elements();
        while (en.hasMoreElements())
        {
            SUIComponent child = (SUIComponent)en.nextElement();
            child.paint(g, rc, paint);
        }
    }
    
    // mouse event type
    // 1 : mouse pressed
    // 2 : mouse released
    // 5 : mouse dragged
    protected int mouseEvnet(int type, MotionEvent me, Rect rc, View view)
    {
        // The first child returning a positive result wins and later children are not asked. A
        // negative result from a child is ignored and the walk goes on, and 0 means no child
        // handled the event.
        int result;
        Enumeration en = components.elements();
        while (en.hasMoreElements())
        {
            SUIComponent child = (SUIComponent)en.nextElement();            
            if ((result = child.onTouchEvent(me, rc, type, view)) > 0)
                return result;            
        }
        return 0;
    }
    
    /**
     * Returns true only if the asset opened and make() accepted the parsed element.
     */
    boolean loadXml(android.content.Context c, String xml)
    {
        // open the sui.xml
        StringBuffer sb = new StringBuffer();
        XMLElement e = null;

        // The bare name is stored before any reading, so it is kept even if loading fails;
        // SUImanager matches views by this exact string in show() and hide().
        xmlPath = xml;
        try
        {
        	// Every layout is read from the res_pad folder of the assets.
        	xml = "res_pad/" + xmlPath;
        	
            InputStream is = c.getAssets().open(xml, AssetManager.ACCESS_RANDOM);
            if (is == null)
            {
                return false;
            }
            
            // read string into buffer
            while(is.available() > 0)
            {
                byte[] bytes = new byte[is.available()];
                is.read(bytes);
                sb.append(new String(bytes, "EUC-KR"));
            }
            is.close();
            
            // parsing
            try
            {
                // If parsing throws, e stays half-filled and is still passed to make(), so make()
                // decides the result.
                e = new XMLElement();
                e.parseString(sb.toString());
            }
            catch (XMLParseException ex)
            {
                ex.printStackTrace();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // build the view, even if parsing failed; a file that cannot be read gives false
        return e != null && make(e, this);
    }
    
    protected boolean makeContent(XMLElement element)
    {
        // Scaling happens only when the root element sets is_scale; the default is false.
        boolean is_scale = getBoolean(element, "is_scale", false);
        if(is_scale)
        {
        	Display display;
            // The display is taken from whichever activity hosts the current screen type in
            // ScreenConfig.
            if(ScreenConfig.isClet())
            {
                display = ((WindowManager)CletActivity.context.getSystemService(android.content.Context.WINDOW_SERVICE))
                    .getDefaultDisplay();  
            }
            else
            {
                display = ((WindowManager)JletActivity.context.getSystemService(android.content.Context.WINDOW_SERVICE))
                    .getDefaultDisplay();
            }
        	
            if(displayWidth==0)
                displayWidth = display.getWidth();
        	
            if(displayHeight==0)   
            	displayHeight = display.getHeight();
            
            // Scale factors are integer percentages of display over layout size: a 480-wide
            // display and a 320-wide layout give 480*100/320 = 150. rect must have non-zero width
            // and height here, since they are divisors.
            scalex = displayWidth*100 / rect.width();
            scaley = displayHeight*100 / rect.height();
            
            // The factors are computed before rect is replaced, so the width and height above are
            // the unscaled layout size.
            rect = getScaledRect(rect);
        }

        Vector v = element.getChildren();
        Enumeration en = v.elements();
        while (en.hasMoreElements())
        {
            XMLElement child = (XMLElement)en.nextElement();
            String tag = child.getName();

            // Only component elements become children; other tags are skipped, and a component
            // whose make() fails is dropped.
            if (tag.equals("component"))
            {
            	SUIComponent component = new SUIComponent();
                if (component.make(child, this)==true)
                {
                    components.add(component);
                }
            }
        }
        
        // Returns true however many components were built, including none.
        return true;
        
    }

    /**
     * View-level names are read from this view and the current-view type returns its name. Any
     * other type asks each child until one returns non-null, and null means no match.
     */
    protected String onGetValue(int type, String itemName)
    {
        if (type == SUImanager.COMPTYPE_VIEW) 
        {
        	return getValueStr(itemName);
        }
        else if(type == SUImanager.COMPTYPE_CUR_VIEWNAME)
        {
        	// return current sui name //
        	return getNameStr();
        }
        else
        {
            Enumeration en = components.elements();
            while (en.hasMoreElements())
            {
                SUIComponent child = (SUIComponent)en.nextElement();
                String r = child.onGetValue(type, itemName);
                if (r != null)
                {
                    return r;
                }
            }
        }
        return null;
    }

    protected boolean onSetValue(int type, String itemName, String value)
    {
        // View-level sets report setValueStr's result, and the current-view-name type cannot be
        // set but still returns true. Other types return true at the first child that accepts and
        // false if none do.
        boolean result = true;
        if (type == SUImanager.COMPTYPE_VIEW)
        {
        	result = setValueStr(itemName, value);
        }
        else if (type != SUImanager.COMPTYPE_CUR_VIEWNAME)
        {
            Enumeration en = components.elements();
            while (en.hasMoreElements())
            {
                SUIComponent child = (SUIComponent)en.nextElement();
                if (child.onSetValue(type, itemName, value))
                {
                    return true;
                }
            }
            return false;
        }
                
        return result;
    }
    
    /**
     * Dynamic SuiScreen set attribute change
     * @param suiName
     * @param attrName
     * @param attrValue
     * @return true if the attribute was set
     */
    @Override
    boolean setSuiAttribute(String suiName, String attrName, String attrValue) 
    {
    	boolean result = false;
    	// The view's own attributes are tried first. Children are asked only when the base call
    	// declines, null entries are skipped, and the first child that accepts stops the walk.
    	if(!super.setSuiAttribute(suiName, attrName, attrValue))
    	{
	    	Enumeration en = components.elements();
	        while (en.hasMoreElements())
	        {
	            SUIComponent child = (SUIComponent)en.nextElement();
	            
	            if(child != null && child.setSuiAttribute(suiName, attrName, attrValue))
	            	return true;
	        }
    	}
    	else
    	{
    		return true;
    	}
    	
        return result;
    }
    
}
