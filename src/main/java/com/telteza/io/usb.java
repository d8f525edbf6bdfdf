/*
 * Picks the port ID for the comm base class by asking getPortID0 with the "usb" family and the
 * requested number.
 */
package com.telteza.io;

import org.welrerio.msf.io.Socket;

public class usb extends comm implements Socket {
  protected int getPortID(int portID) { 
    return getPortID0("usb",portID);
  }
}
