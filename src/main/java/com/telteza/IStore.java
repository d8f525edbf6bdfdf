/*
 * Declares store operations: name, enable flag, buying an item, and turning an item id with data
 * into a Message.
 */
package com.telteza;

import android.os.Message;

public interface IStore {
	public void init();
	public String getName();
	public void setEnable(boolean enable);
	public boolean getEnable();
	public void buyItem(String item_id);
	public Message setBuyItem(String item_id, byte[] data);
}
