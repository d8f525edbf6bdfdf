/*
 * Holds the key-code tables and display size, and forwards annunciator and text-input requests to
 * JletActivity. Digit, '*' and '#' keys use their character codes, and the other keys use negative
 * codes. getKeyCode0 turns a game action into a key code, getGameAction0 turns it back, and
 * getKeyName0 gives a key's text name. The annunciator height is cached in ScreenConfig. The Swip
 * methods either act on JletActivity.jf directly or post messages to JletActivity.handler, which
 * then apply the change on the handler's thread.
 */
package com.telteza;

import android.os.Message;
import android.text.InputFilter;

import com.telteza.screen.ScreenConfig;
import com.telteza.util.ObjectListener;

/**
 * Display 브리지
 */
public class DisplayBridge
{
	/**
	 * getDisWidth and getDisHeight return these values; this class never assigns them.
	 */
	protected int m_w;
	protected int m_h;
	protected static int calcFrameBufferBPL(int colorDepth, int w, int h)
	{
		return 0;   	
	}

	//
	// WIPI키 매핑 정의	//안드로이드의 키와 WIPI의 키 매핑
	//
	static final int MH_KEY_0 = '0';
	static final int MH_KEY_1 = '1';
	static final int MH_KEY_2 = '2';
	static final int MH_KEY_3 = '3';
	static final int MH_KEY_4 = '4';
	static final int MH_KEY_5 = '5';
	static final int MH_KEY_6 = '6';
	static final int MH_KEY_7 = '7';
	static final int MH_KEY_8 = '8';
	static final int MH_KEY_9 = '9';

	static final int MH_KEY_ASTERISK = '*';
	static final int MH_KEY_POUND = '#';
	/**
	 * Keys with no printable character get negative codes so they cannot collide with the
	 * character codes above, where '0'..'9' are 48..57.
	 */
	static final int MH_KEY_SEND = -10;
	static final int MH_KEY_END = -11;
	static final int MH_KEY_POWER = -12;
	static final int MH_KEY_SIDE_UP = -13;
	static final int MH_KEY_SIDE_DOWN = -14;
	static final int MH_KEY_SIDE_SEL = -15;
	static final int MH_KEY_CLEAR = -16;
	static final int MH_KEY_FLIPDOWN = -17;
	static final int MH_KEY_FLIPUP = -18;
	static final int MH_KEY_CAMERA = -19;
	static final int MH_KEY_EARPIECE = -22;

	static final int MH_KEY_UP = -1;
	static final int MH_KEY_DOWN = -2;
	static final int MH_KEY_LEFT = -3;
	static final int MH_KEY_RIGHT = -4;
	static final int MH_KEY_SELECT = -5;

	static final int MH_KEY_SOFT1 = -6;
	static final int MH_KEY_SOFT2 = -7;
	static final int MH_KEY_SOFT3 = -8;

	/**
	 * These 26 consecutive values, 100 to 125, give one code per letter A to Z.
	 */
	public static final int MH_KEY_QUERTY_A = 100;			// 알파벳키
	public static final int MH_KEY_QUERTY_Z = 125;


	 int getDisWidth()
	{
		return m_w;
	}

	 int getDisHeight()
	{
		return m_h;
	}

	//
	// 게임액션에 대응하는 키코드를 얻어온다.
	//
	public static int getKeyCode0(int action) 
	{
		// An action with no case returns 0, which is not any key's code.
		int gamekey = 0;

		switch (action) {
		case 1:		// UP
			gamekey = MH_KEY_UP;
			break;
		case 6:		// DOWN
			gamekey = MH_KEY_DOWN;
			break;
		case 2:		// LEFT
			gamekey = MH_KEY_LEFT;
			break;
		case 5:		// RIGHT
			gamekey = MH_KEY_RIGHT;
			break;

		case 8:		// FIRE
			gamekey = MH_KEY_SELECT;
			break;
		case 90:	// SOFT1
			gamekey = MH_KEY_SOFT1;
			break;
		case 91:	// SOFT2
			gamekey = MH_KEY_SOFT2;
			break;

		case 92:	// SOFT3
			gamekey = MH_KEY_SOFT3;
			break;

		case 99:	// CLEAR
			gamekey = MH_KEY_CLEAR;
			break;
		case 98:	// SIDE_SEL
			gamekey = MH_KEY_SIDE_SEL;
			break;
		case 96:	// SIDE_UP
			gamekey = MH_KEY_SIDE_UP;
			break;
		case 97:	// SIDE_DOWN
			gamekey = MH_KEY_SIDE_DOWN;
			break;

		// GAME_A and GAME_B borrow the '7' and '9' keys; getGameAction0 maps those keys back to 9
		// and 10.
		case 9:		// GAME_A
			gamekey = MH_KEY_7;
			break;
		case 10:	// GAME_B
			gamekey = MH_KEY_9;
			break;
		case 11:
			gamekey = MH_KEY_ASTERISK;
			break;
		case 12:
			gamekey = MH_KEY_POUND;
			break;
		}
		return gamekey;		
	}

	public static String getKeyName0(int keyCode) 
	{
		// Codes without a case, such as the letter range, CAMERA, EARPIECE and the flip keys,
		// return null.
		String keyName = null;
		switch (keyCode) {		
		case MH_KEY_UP:
			keyName = "UP";
			break;
		case MH_KEY_DOWN:
			keyName = "DOWN";
			break;
		case MH_KEY_LEFT:
			keyName = "LEFT";
			break;
		case MH_KEY_RIGHT:
			keyName = "RIGHT";
			break;
		case MH_KEY_SELECT:
			keyName = "SELECT";
			break;
		case MH_KEY_SOFT1	:
			keyName = "SOFT1";
			break;
		case MH_KEY_SOFT2	:		
			keyName = "SOFT2";
			break;
		case MH_KEY_SOFT3	:		
			keyName = "SOFT3";
			break;
		case MH_KEY_CLEAR	:
			keyName = "CLEAR";
			break;
		case MH_KEY_SIDE_SEL:
			keyName = "SIDE_SEL";
			break;
		case MH_KEY_SIDE_UP:
			keyName = "SIDE_UP";
			break;
		case MH_KEY_SIDE_DOWN:
			keyName = "SIDE_DOWN";
			break;

		case MH_KEY_0:
			keyName = "0"; break;
		case MH_KEY_1:
			keyName = "1"; break;
		case MH_KEY_2:
			keyName = "2"; break;
		case MH_KEY_3:
			keyName = "3"; break;
		case MH_KEY_4:
			keyName = "4"; break;
		case MH_KEY_5:
			keyName = "5"; break;
		case MH_KEY_6:
			keyName = "6"; break;
		case MH_KEY_7:
			keyName = "7"; break;
		case MH_KEY_8:
			keyName = "8"; break;
		case MH_KEY_9:
			keyName = "9"; break;
		case MH_KEY_ASTERISK:
			keyName = "ASTERISK"; break;
		case MH_KEY_POUND:
			keyName = "POUND"; break;

		case MH_KEY_SEND:
			keyName = "SEND"; break;
		case MH_KEY_END:
			keyName = "END"; break;
		case MH_KEY_POWER:
			keyName = "POWER"; break;
		}


		return keyName;
	}

	public static int getGameAction0(int keyCode) 
	{
		// Keys not listed, such as MH_KEY_CAMERA or the letter range, give -1. The listed keys
		// that have no action give 0. For each of the 16 actions getKeyCode0 maps, this returns
		// the same action; for example, 9 maps to '7', which maps back to 9.
		int gamecode = -1;
		switch(keyCode)
		{
		case MH_KEY_0:
		case MH_KEY_1:
		case MH_KEY_2:
		case MH_KEY_3:
		case MH_KEY_4:
		case MH_KEY_5:
		case MH_KEY_6:
		case MH_KEY_8:
		case MH_KEY_SEND:
		case MH_KEY_END:
		case MH_KEY_POWER:
			gamecode = 0;
			break;

		case MH_KEY_UP:
			gamecode = 1;	// UP
			break;
		case MH_KEY_DOWN:
			gamecode = 6;	// DOWN
			break;
		case MH_KEY_LEFT:
			gamecode = 2;	// LEFT
			break;
		case MH_KEY_RIGHT:
			gamecode = 5;	// RIGHT
			break;
		case MH_KEY_SELECT:
			gamecode = 8;	// FIRE
			break;
		case MH_KEY_7:
			gamecode = 9;	// GAME_A
			break;
		case MH_KEY_9:
			gamecode = 10;	// GAME_B
			break;
		case MH_KEY_POUND:
			gamecode = 12;
			break;
		case MH_KEY_ASTERISK:
			gamecode = 11;
			break;
		case MH_KEY_SOFT1	:
			gamecode = 90;
			break;
		case MH_KEY_SOFT2	:		
			gamecode = 91;
			break;
		case MH_KEY_SOFT3	:
			gamecode = 92;
			break;
		case MH_KEY_CLEAR	:
			gamecode = 99;
			break;

		case MH_KEY_SIDE_SEL:
			gamecode = 98;
			break;
		case MH_KEY_SIDE_UP:
			gamecode = 96;
			break;
		case MH_KEY_SIDE_DOWN:
			gamecode = 97;
			break;
		}
		return gamecode;

	}

	//
	// Annunciator 높이를 시스템 속성에서 읽어 표시를 요청한다.
	//
	public void showAnnunciator()
	{
		// The property is read only while the height is not positive, so once it is set, later
		// calls do nothing. An absent property changes nothing, and a non-numeric value makes
		// parseInt throw NumberFormatException.
		if (ScreenConfig.getAnnunInfo().height <= 0)
		{
			String szAnn = BeyondBridge.getSystemProperty0("wipi_annun_height");
			if (szAnn != null)
			{
				ScreenConfig.getAnnunInfo().height = Integer.parseInt(szAnn);

				Message msg = new Message();
				msg.what = JletActivity.SHOWANNUN;		// Annunciator 표시
				msg.obj = szAnn;
				// The height travels as the original string in msg.obj.
				JletActivity.handler.sendMessage(msg);
			}
		}
	}

	//
	// Annunciator 높이를 얻어온다.
	//
	public int getAnnunciatorHeight()
	{
		return ScreenConfig.getAnnunInfo().height;
	}

	//
	// ANNUN이 show상태인지 유무 리턴
	//
	protected boolean isShownAnnun()
	{
		// Shown means the same as the test in showAnnunciator, a positive cached height.
		return ScreenConfig.getAnnunInfo().height > 0;
	}

	/**
	 * This returns 0 when no input field exists and 1 otherwise. A positive maxLength installs a
	 * single length filter; zero or a negative value leaves the current filters in place. The
	 * return-pressed flag is cleared for the new input.
	 */
	public static int showSwip(String szSubject, int maxLength, int constraints ,byte[] szData)
	{
		if (JletActivity.jf == null) {
			return 0;
		}

		if(maxLength>0)
			JletActivity.jf.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});

		JletActivity.jf._isReturnPressed = false;
		return 1;
	}

	public static void setSwipText(String szText)
	{
		Message msg = new Message();
		msg.what = JletActivity.EDIT_SETTEXT;		// 입력창 텍스트 설정
		msg.obj = szText;
		JletActivity.handler.sendMessage(msg);
	}
	public static void setSwipPosition( int caretPos )
	{
		Message msg = new Message();
		msg.what = JletActivity.EDIT_SETPOSITION;		// 입력창 커서 위치 설정
		msg.arg1=caretPos;
		JletActivity.handler.sendMessage(msg);
	}

	public static void setSwipMaxLength(int nMaxLength)
	{
		// Unlike showSwip, this does not check jf first, so JletActivity.jf must be non-null.
		if(nMaxLength>0)
			JletActivity.jf.setFilters(new InputFilter[]{new InputFilter.LengthFilter(nMaxLength)});
	}
	public static void setSwipLitener(ObjectListener objListener)
	{
		if (JletActivity.jf != null) {
			JletActivity.jf.objListener = objListener;
		}
	}

	public static void setSwipConstraint( int constraint )
	{
		if (JletActivity.jf != null) JletActivity.jf.setConstraint(constraint);
	}

	/**
	 * This only detaches the listener and sets flags on jf, marking it to need a reset.
	 */
	public static void hideSwip()
	{
		if (JletActivity.jf != null)
		{
			JletActivity.jf.objListener = null;
			JletActivity.jf.isNeedReset = true;
			JletActivity.jf._isReturnPressed = false;
		}
	}

}
