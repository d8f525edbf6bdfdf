package com.telteza.io;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import org.welrerio.msf.io.SchemeNotFoundException;
import org.welrerio.msf.io.Socket;

/** conection factory가 응용에서 connection 객체를 요구할 때 주소를 파싱해서 
 * 등록된 패키지내의 해당 protocol클래스를 클래스 로더로 load한 후 protocol 객체를 
 * 생성해 protocol 객체의 parseURI()메소드를 호출하여 connection 객체를
 * 받아오는 역할을 한다.
 */
public class ConnectionFactory {
	//빌링 소켓 종류 선택 (1: BBillSocket, 2: BillSocket)
	public static int net_bill_type = 0;

	
	/**
	 * Searched in insertion order; a class found in a later package replaces an earlier match.
	 */
	static Vector paths = new Vector();

	static{
		//Default Path
		paths.addElement("com.telteza.io");
	}

	/** Protocol class 가 있는 package 를 추가한다.
	 *  
	 * @param s protocol class가 있는 package name ( 예 : java.io )
	 */
	public static void addPath(String s){
		if(s!=null) {
			paths.addElement(s);
		}
	}

	/** Protocol class 가 있는 package 를 삭제한다.
	 *  
	 * @param s protocol class가 있는 package name ( 예 : java.io )
	 */
	public static void removePath(String s){
		if(s!=null) {
			paths.removeElement(s);
		}
	}

	/** 	등록된 Protocol class 가 있는 Path 리스트를 얻는다.
	 * @return 등록된 Path 리스트
	 **/
	public static Enumeration getAllPath(){
		return paths.elements(); 
	}

	/** URI정보에서 접속경로를 분류한다.
	 * @return 등록된 Protocol Class
	 */
	public static Socket findScheme(String s)
		throws IOException
	{
		if(s == null) {
			throw new IllegalArgumentException("bad URI");
		}
		int i = s.indexOf(':');
		// Index 0 is rejected too, so the scheme is never empty.
		if(i < 1) {
			throw new IllegalArgumentException("bad URI: ':' expected after scheme");
		}
		String scheme = s.substring(0, i);
		if(scheme == null) {
			throw new IllegalArgumentException("bad URI: no scheme specified");
		}

		// Only the "BillSocket" scheme is remapped; with net_bill_type 0 the name is used
		// unchanged.
		if(scheme.equals("BillSocket")){
				if(net_bill_type == 1)
					scheme = "BBillSocket";
				else if(net_bill_type == 2)
					scheme = "BillSocket";
		}																	   

		String rest = s.substring(i + 1);
		Socket con = null;

		SocketModel cs = null;
		for (Enumeration e = paths.elements() ; e.hasMoreElements() ;) {
			String path = (String)e.nextElement();
			try{
				// Load or cast failures are ignored so the next package can be tried.
				Class schemeClass = Class.forName(path + "." + scheme);
				cs = (SocketModel)schemeClass.newInstance();	
			} catch (Exception ee) {
			} 
		}

		if(cs==null) {
			throw new SchemeNotFoundException("not supported scheme:" + scheme);
		}

		// The text after the first ':' is passed on, e.g. "BillSocket:host" passes "host".
		con = cs.parseURI(rest);
		return con;
	}
}
