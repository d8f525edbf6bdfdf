/*
 * Holds one message: a destination address as a string or an integer, a byte array whose used
 * slice is marked by an offset and length, an optional date, and three metadata fields. The offset
 * and length setters check against the array and return -1 when they reject a value.
 */
package org.welrerio.msf.io;

import java.util.Date;

public class Message {

    // these are for short message
    private int intAddr;
    private byte index;
    private int teleServiceID;
    private byte classification;
    private String addr;
    private byte[] data;
    private int off;
    private int len;
    private Date date = null;

    public Message(String addr, byte[] data, int off, int len) {
        // With a 4-byte array, off 2 and len 3 give 5 > 4, so the constructor throws; a null or
        // empty array skips this check entirely.
        if( (data != null) && ((len+off > data.length)||(len<0)||(off<0)||off>=data.length) 
                &&(data.length>0) ){
            // deliberately raises ArrayIndexOutOfBoundsException for invalid bounds
            data[data.length]=(byte)0x00;
            }
        this.addr = addr;
        this.data = data;
        this.off = off;
        this.len = len;
        this.intAddr = -1;
    }

    public Message(byte[] data) {
        // A null array fails here on data.length before the main constructor runs.
        this(null, data, 0, data.length);
    }

    public Message(String addr, byte[] data) {
        this(addr, data, 0, data.length);
    }

	public byte getIndex() {
		return index;
	}

	public void setIndex(byte newIndex) {
		this.index = newIndex;
	}

	public int getTeleServiceID() {
		return teleServiceID;
	}

	public void setTeleServiceID(int newTeleServiceID) {
		this.teleServiceID = newTeleServiceID;
	}

	public byte getClassification() {
		return classification;
	}

	public void setClassification(byte newClassification) {
		this.classification = newClassification;
	}

    public byte[] getData() {
        return data;
    }

    public int getLength() {
        return len;
    }

    public int setLength(int val) {
        int result = -1;
        // With off 2 and a 10-byte array, val 8 is accepted and returned, while val 9 leaves len
        // unchanged and returns -1.
        if ((val >= 0) && ((off + val) <= data.length)) {
            len = val;
            result = len;
        }
        return result;
    }

    public int getOffset() {
        return off;
    }

    public int setOffset(int val) {
        int result = -1;
        if ((val >= 0) && (val < data.length) && ((len + val) <= data.length)) {
            off = val;
            result = off;
        }
        return result;
    }

    public String getAddress() {
        return addr;
    }

    public void setAddress(String addr) {
        this.addr = addr;
        // Changing the string address resets the integer address to -1, the same value the
        // constructor starts with.
        this.intAddr = -1;
    }

    public int getAddressInt() {
        return intAddr;
    }

    public void setAddressInt(int addr) {
        this.intAddr = addr;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
 }
