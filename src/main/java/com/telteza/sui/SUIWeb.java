/*
 * Screen element that asks the activity's handler to create a web area at its rect when a url
 * attribute is present, and later to show or hide that area when a value is set under its name.
 */
package com.telteza.sui;

import android.graphics.Rect;
import android.os.Message;

import com.telteza.BeyondActivity;
import com.telteza.util.MessageInfo;

import nanoxml.XMLElement;

public class SUIWeb extends SUIBase
{
    String url = null;
    
    public SUIWeb()
    {
        
    }
    
    protected boolean makeContent(XMLElement element)
    {
        return true;
    }
    
    protected void makeAttr(XMLElement element)
    {
        url = element.getStringAttribute("url");

    	// With no url attribute nothing is requested.
    	if (url != null)
        {
            requestCreate(url, rect);
        }
    }
    protected void requestCreate(String str_url, Rect rc)
    {
        // ask the activity to create the web canvas
        Message m = new Message();
        MessageInfo msgInfo = new MessageInfo();
        // Command 0 with subcommand 0 is the create request; onSetValue reuses command 0 with 2
        // for show and 3 for hide.
        msgInfo.command = 0;
        msgInfo.subCommand = 0;
        // The rect is copied so that later changes to the caller's rect do not alter the queued
        // message.
        msgInfo.rc = new Rect(rc);
        msgInfo.stringValue = str_url;
        m.what = BeyondActivity.MESSAGE;
        m.obj = msgInfo;
        BeyondActivity.getHandler2().sendMessage(m);            
    }    
    
    
	@Override
	protected boolean onSetValue(int type, String itemName, String value) 
	{
        // Only a set aimed at this element's name is handled, and the type argument is ignored.
        // Every matching call returns true, whatever the value.
        if (itemName != null && name != null && itemName.equals(name))
        {
	        	Message m = new Message();
	        	MessageInfo msgInfo = new MessageInfo();
	        	msgInfo.command = 0;
	        	if(value.equals("show"))
	        		msgInfo.subCommand = 2;
	        	else if(value.equals("hide"))
	        		msgInfo.subCommand = 3;

	        	m.what = BeyondActivity.MESSAGE;
	        	m.obj = msgInfo;
	        	BeyondActivity.getHandler2().sendMessage(m);            
        	return true;
        }
        
        return false;

	}
   
}
