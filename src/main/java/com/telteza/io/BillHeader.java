/*
 * Builds a fixed 108-byte header of sixteen fixed-width byte fields, laid out in index order. It
 * carries a total length, an application id, versions, model, phone number, network location, the
 * destination address and port, and a connection time. The constructor allocates one zeroed array
 * per field from sizes. setHeader fills most fields from BeyondBridge system properties, and
 * GetHeader writes the length and joins the fields. setHeader must run before GetHeader, or every
 * field except the length stays zero.
 */
package com.telteza.io;

import com.telteza.BeyondBridge;

import java.io.IOException;
import java.util.Date;

/**
* Billing 서버에 정보 전송시 사용하는 Header객체 <P>
*/
 class BillHeader {

 	
 	static final boolean DEBUG = false;

 	  /**전체 패킷 길이*/ 
 	static final int PACKETLEN = 0;
 	  /**응용프로그램 분류명*/
				static final int CLASSID = 1;
 	  /**사용자단말의 무선통신표준 버전명*/
			static final int APIVER = 2;
 	  /**사용자단말의 무선확장표준 버전명*/
			static final int EXTVER = 3;
 	  /**단말기명*/
 static final int   MODELNAME = 4;
		  /**전화번호*/
static final int  MSIN = 5;
		  /**사용 네트웍*/
			static final int CHANNEL = 6;
 	  /**이동 통신 시스템 식별자*/
			static final int SID = 7;
 	  /**네트웍 식별자*/
			static final int NID = 8;
 	  /**BASE STATION ID*/
			static final int BID = 9;
 	  /**입력 데이타의 크기*/
			static final int BESTPN = 10;
 	  /**Billing 서버의 포트번호*/
			static final int DEST_PORT = 11;
 	  /**Billing 서버의 IP주소*/
			static final int DEST_IP = 12; 
 	  /**연결 시간*/
			static final int CONN_TIME = 13;
 	  /**Quality of Service*/
			static final int QOS = 14;
 	  /**단말기 MNC*/
			static final int RESERVED = 15;
 	  /**필드의 갯수*/
			static final int FIELD_CNT  = 16;
		
	/**
	 * Widths in bytes of each field; they add up to 108, the value of SEND_HEADER_LENGTH.
	 */
	static final int PACKETLEN_SIZE = 4;
	static final int CLASSID_SIZE = 10;
	static final int APIVER_SIZE    = 10;   
	static final int EXTVER_SIZE = 10;   
	static final int MODELNAME_SIZE    = 10;
	static final int MSIN_SIZE 	= 16;
	static final int CHANNEL_SIZE		= 2;
	static final int SID_SIZE				= 5;
	static final int NID_SIZE				= 5;
	static final int BID_SIZE     	= 5;				
	static final int BESTPN_SIZE    = 5;
	static final int DEST_PORT_SIZE = 2;
	static final int DEST_IP_SIZE   = 4;
	static final int CONN_TIME_SIZE = 4;
	static final int QOS_SIZE = 5;
	static final int RESERVED_SIZE = 11;
			
	/**
	 * Listed in field-index order, so sizes[i] is the width of m_fields[i]; the constructor and
	 * GetHeader both depend on that match.
	 */
	static final int sizes[] = 
	{ 
		PACKETLEN_SIZE, CLASSID_SIZE, APIVER_SIZE, EXTVER_SIZE, MODELNAME_SIZE,
		MSIN_SIZE, CHANNEL_SIZE, SID_SIZE, NID_SIZE, BID_SIZE, BESTPN_SIZE, 
		DEST_PORT_SIZE, DEST_IP_SIZE, CONN_TIME_SIZE, QOS_SIZE, 
		RESERVED_SIZE
    };

	/**헤더정보를 필드별로 저장하는 변수*/
	byte m_fields[][];

 	/**전송 헤더 전체 길이*/
	static final int SEND_HEADER_LENGTH=PACKETLEN_SIZE+CLASSID_SIZE+APIVER_SIZE+EXTVER_SIZE+MODELNAME_SIZE+MSIN_SIZE+CHANNEL_SIZE+SID_SIZE+NID_SIZE+BID_SIZE+BESTPN_SIZE+DEST_PORT_SIZE+DEST_IP_SIZE+CONN_TIME_SIZE+QOS_SIZE+RESERVED_SIZE;

	/**
	 * Static, so each constructor call overwrites the flag for every existing instance; setHeader
	 * reads it to pick the application id source and to decide whether to reformat the phone
	 * number.
	 */
	private	static boolean PHONE;

	BillHeader(boolean phone){
		PHONE = phone;
    // Each field starts zeroed, and setField writes only as many bytes as its string has, so a
    // shorter value leaves zero padding.
    m_fields = new byte[FIELD_CNT][];
    for (int i=0; i<FIELD_CNT; i++) {
      m_fields[i] = new byte[sizes[i]];
    }
	}

	/**
	 * These five are read from system properties only on an instance's first setHeader call and
	 * reused afterwards; currentCh, sid, nid and bid are read again on every call.
	 */
	private String apiVersion = null;
	private	String extVersion = null;
	private String model = null;
	private String msin = null;
	private String mnc = null;
	private String currentCh = null;
	private String sid = null;
	private String nid  = null;
	private String bid = null;

	/**BillComm Header 생성*/

	public void	setHeader( String addr, String port )
				throws IOException {
				// Runs outside the try below, so a malformed address throws its runtime exception
				// straight to the caller instead of an IOException.
				setIPPort( addr, port );
	  
				if (PHONE) {
					try {
						String AppProg = BeyondBridge.getSystemProperty0("app_id");
						setField(m_fields[CLASSID], AppProg); 
					} catch(Exception e) {
						throw new IOException("bad application name"); 
					}
				} else {
					// Off the phone, a fixed seven-letter name fills the ten-byte field, leaving
					// its last three bytes zero.
					setField(m_fields[CLASSID], "EmulApp"); 
				}

		try{
			if(apiVersion == null)
				apiVersion = BeyondBridge.getSystemProperty0("WIPISTANDARDVERSION");
			setField(m_fields[APIVER], apiVersion);

			if (extVersion == null)
				extVersion = BeyondBridge.getSystemProperty0("EXTENSIONAPIVERSION");
			setField(m_fields[EXTVER], extVersion);

			if (model == null)
				model= BeyondBridge.getSystemProperty0("PHONEMODEL");
			setField(m_fields[MODELNAME], model);

			if (msin == null)
				msin = BeyondBridge.getSystemProperty0("PHONENUMBER");
			if (PHONE) {
				// Runs before setField so the eleven-digit form is the one stored; on later calls
				// msin already has eleven digits and is left alone.
				checkPhoneNumber();
			}
			setField(m_fields[MSIN], msin);

			if (mnc == null)
				mnc = BeyondBridge.getSystemProperty0("MNC");
			setField(m_fields[RESERVED], mnc);

			currentCh = BeyondBridge.getSystemProperty0("CURRENTCH");
			if( currentCh != null)
				setField(m_fields[CHANNEL], currentCh );

			// Any channel other than W, in either case, fills SID, NID and BID from their own
			// properties. Any exception in this block, including a value too long for its field,
			// reaches the catch below and becomes an IOException.
			if( ! currentCh.equalsIgnoreCase("W") ) {
 				// cell network
				sid = BeyondBridge.getSystemProperty0("SID");
				if ( sid != null )
	 				setField(m_fields[SID], sid);

				nid = BeyondBridge.getSystemProperty0("NID");
				if ( nid != null )
	 				setField(m_fields[NID], nid);

				bid = BeyondBridge.getSystemProperty0("BASEID");
				if ( bid != null )
	 				setField(m_fields[BID], bid);

			} else { // W 채널: MCC와 cellId 사용
				sid = BeyondBridge.getSystemProperty0("MCC");
				if ( sid != null ) {
					int size =sid.length();

					byte	srdBuff[]  =  sid.getBytes();

					int	i;
					for(i=0;i<size;i++)
						m_fields[SID][i]  = srdBuff[i]; 

					// Unlike setField, this zeroes the bytes after the MCC, so a shorter value
					// fully replaces an earlier one; an MCC longer than five bytes throws.
					for(i=size;i<SID_SIZE;i++)
						m_fields[SID][i] = 0;
				}

				String cellId = BeyondBridge.getSystemProperty0("CELL_ID");
				if (cellId != null) {
						// parseCellID returns false for a cell id shorter than seven bytes, which
						// aborts the header.
						if (!parseCellID(cellId)) {
 							throw new IOException("Billcomm Header exception..");
						}
				}

			}



		}catch(Exception e){
			throw new IOException("Billcomm Header exception.." + e.toString());
		}

		Date d = new Date();
		long curtime = d.getTime();
		// Stores the low 32 bits of the current time, low byte first, unlike the length field,
		// which is high byte first.
		m_fields[CONN_TIME] = longToBytes(curtime); 
  }


	private void checkPhoneNumber() {
		// Only ten-character numbers change, becoming eleven characters: 1012345678 gains a
		// leading zero to give 01012345678, while 0111234567 gets a zero after its third character
		// to give 01101234567.
		if (msin != null && msin.length() == 10) {
			if (!msin.startsWith("0")) {
	
				msin = "0" + msin;
			} else {
				msin = msin.substring(0, 3) + "0" + msin.substring(3);
			}
		}
	}

	 /**만들어진 BillComm Header객체 리턴*/
	public byte[] GetHeader(int datasize) {
				
		// With datasize 20 the total is 108 + 20 = 128, written high byte first as 00 00 00 80.
		int leng_total = SEND_HEADER_LENGTH + datasize;
	
		int call=0;
		// 전체 길이를 상위 바이트부터 기록
      for (int i=0; i<sizes[PACKETLEN]; i++) {
	      m_fields[PACKETLEN][i] = (byte)((leng_total>>((3-i)*8))&0xFF);
      }
	
		byte[] headerBuf = null;
		headerBuf = new byte[SEND_HEADER_LENGTH];
		try {	
			// Fields are copied back to back in index order, so the running offset ends at 108.
			for (int i=0; i<m_fields.length; i++) {
		      System.arraycopy(m_fields[i], 0, headerBuf, call, sizes[i]);
				call+=sizes[i];
			}
		} catch (Exception e) {
			System.out.println("<<GetBillHeader_Exception>>"+e.toString());
			e.printStackTrace();
		}
		return headerBuf;
	}

	/** Billing 서버의 IP주소와 Port번호 Header에 추가 */
	private void setIPPort( String addr, String port ) {
			int idx = addr.indexOf('.');
			m_fields[DEST_IP][0] = (byte)Integer.parseInt((addr.substring(0, idx)));

			String s = addr.substring( idx + 1 );
			idx = s.indexOf( '.' );
			m_fields[DEST_IP][1] = (byte)Integer.parseInt((s.substring(0, idx)));

			String s1 = s.substring( idx + 1 );
			idx = s1.indexOf( '.' );
			m_fields[DEST_IP][2] = (byte)Integer.parseInt((s1.substring(0, idx)));

			String s2 = s1.substring( idx + 1 );
			m_fields[DEST_IP][3] = (byte)Integer.parseInt(s2);

			try {
				// High byte first, so 8080 (0x1F90) becomes 0x1F, 0x90; a non-numeric port is only
				// printed, and both port bytes keep their previous value.
				int nPort = Integer.parseInt( port );

				m_fields[DEST_PORT][0] = (byte)((nPort>>8) & 0x00FF);
				m_fields[DEST_PORT][1] = (byte)(nPort & 0x00FF );
      }catch(NumberFormatException nfe) {
       	System.out.println(nfe);
      }catch(Exception e) {
				System.out.println(e);
			}
	}

	/** 단말의 위치정보를 받음 */
	private boolean parseCellID(String id) {
		// The first five bytes become NID, and bytes six and seven start BID, whose last three
		// bytes are zeroed, so 1234567 gives NID 12345 and BID 67 plus three zeros. A null or
		// shorter id throws inside the try, is swallowed, and the method returns false.
		boolean z = false;
		try {
			String s=id;

			if (id == null) {
				s = "";
			}

			byte upper_cellId[] = new byte[5];
			byte down_cellId[] = new byte[5];

			byte cellId[]  = s.getBytes();

			int	i;

			for (i=0; i<5; i++) {
				upper_cellId[i] = cellId[i];
			}

			down_cellId[0] = cellId[5];
			down_cellId[1] = cellId[6];
			for (i=2; i<5; i++) {
				down_cellId[i] = 0;
			}

			for (i=0; i<5; i++) {
				m_fields[NID][i] = upper_cellId[i];
				m_fields[BID][i] = down_cellId[i];
			}
			z = true;
		 } catch ( NumberFormatException nfe ) {
       System.out.println(nfe);

     } catch ( Exception e ) {
		}
		return z;
	}


	/**long의 하위 4바이트를 하위 바이트부터 변환*/
	private byte[] longToBytes (long value) {
		byte[] retValue = new byte[4];
		// Keeps only the low 32 bits, least significant byte first: 0x0102030405 yields 05 04 03
		// 02.
		retValue[0] = (byte)(value&0xFF);
		retValue[1] = (byte)(value>>8&0xFF);
		retValue[2] = (byte)(value>>16&0xFF);
		retValue[3] = (byte)(value>>24&0xFF);
		return retValue;
	}

	/**String to Byte*/
	private void setField(byte[] target, String src) {

		// Copies one byte per character and neither pads nor clears the rest of target, so later
		// bytes keep their earlier contents; null writes nothing.
		if (src == null) {
			src = "";
		}

		int size =src.length();
		byte	srdBuff[]  =  src.getBytes();

		for(int i=0;i<size;i++) {
				target[i]  = srdBuff[i];
		}
	}

  public static void debug (Object object, String sMessage) {
    String className = object.getClass().getName();
    System.out.println("[BBILL] "+sMessage + "  ::::: at "+className);
  }

}
