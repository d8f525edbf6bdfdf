/*
 * Reads the screen.cfg XML asset and turns it into layouts: a portrait and a landscape Screen,
 * each with a player rectangle and KeyPads of KeyButtons. Annunciator, font and game-display
 * settings are kept in static fields. initConfig must run first: it parses on a throwaway instance
 * and keeps the screens, and makeScreen then lays out the player view and the portrait pads in a
 * ViewGroup. Button touches come back through sendWipiKeyEvent, which, like the default display
 * lookup, picks JletActivity or CletActivity by the static isClet flag.
 */
package com.telteza.screen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;

import com.telteza.BeyondActivity;
import com.telteza.BeyondBridge;
import com.telteza.CletActivity;
import com.telteza.JletActivity;
import com.telteza.io.ConnectionFactory;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import nanoxml.XMLElement;
import nanoxml.XMLParseException;

import org.welrerio.msf.io.Socket;

public class ScreenConfig {
	private static final String configFileName = "res_pad/screen.cfg";
	private static final String configVersion = "0.0.02";

	/**
	 * Static, so the tree parsed by one instance is what getScreenMode and parseScreen read on any
	 * instance.
	 */
	private static XMLElement configXml = null;

	public Screen portraitScreen = null;
	Screen landscapeScreen = null;

	/**
	 * While this is non-null, getScreenMode ignores the config and reports portrait.
	 */
	Socket carrier_socket = null;
	
	protected int screen_cfg_mode;    // 0 = Landscape , 1 = Portrait 

    static final int MODE_LANDSCAPE = 0; 
    static final int MODE_PORTRAIT = 1; 

	/**
	 * Set only when a game_display_size element is parsed; null otherwise.
	 */
	protected static Rect gameDisplaySize = null; // Player rectangle size
	
	/**
	 * Null until a font element is parsed; indices 0, 1 and 2 hold small, medium and large.
	 */
	static int[] userFontSize = null;   // {small, medium, large}

	/**
	 * One shared instance that parseAnnun overwrites in place, so getAnnunInfo callers see later
	 * parses.
	 */
	private static AnnunInfo annun_info = new AnnunInfo();
	
	/**
	 * Static and set only by the three-argument initConfig; the two-argument form keeps whatever
	 * value it had.
	 */
	private static boolean isClet = false;

	public ScreenConfig() {
	}

	/**
	 * Parsing runs on a separate instance, so only the screens and mode are copied back here. With
	 * no config only an empty portrait screen is made, with a null player rectangle that makeScreen
	 * leaves alone.
	 */
	public void initConfig(Context context, Point d, boolean Clet) {
		// Set before parsing, because the default-size path in parseScreen reads it to choose the
		// activity whose display is measured.
		isClet = Clet;
		ScreenConfig config = new ScreenConfig();
		if (config.loadConfig(context)) {
			screen_cfg_mode = config.getScreenMode();
			portraitScreen = new Screen();
			landscapeScreen = new Screen();
			config.parseScreen(context, portraitScreen, landscapeScreen);
		} else {
			// The default differs from the two-argument form, which falls back to portrait.
			screen_cfg_mode = MODE_LANDSCAPE; // default
			this.portraitScreen = new Screen();
			this.portraitScreen.playerRect = null;
		} // if
	}
	
	
	/**
	 * Without a config this builds a portrait screen covering the whole default display of
	 * JletActivity, for example Rect(0,0,720,1280) on a 720x1280 display. Both branches also hand
	 * the portrait screen to the parsing instance.
	 */
	public void initConfig(Context context, Point d) {
		ScreenConfig config = new ScreenConfig();
		
		if (config.loadConfig(context)) {          // If define the "screen.cfg" file.
			screen_cfg_mode = config.getScreenMode();
			
			this.portraitScreen = new Screen();
			this.landscapeScreen = new Screen();
			
			config.parseScreen(context, portraitScreen, landscapeScreen);
			
			config.portraitScreen = portraitScreen;
		} else {                                    // If is not define the "screen.cfg" file.
			screen_cfg_mode = MODE_PORTRAIT;  // default
			
			config.screen_cfg_mode = MODE_PORTRAIT;
			
			config.portraitScreen = this.portraitScreen = new Screen();
			Display display = ((WindowManager) JletActivity.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			config.portraitScreen.playerRect = this.portraitScreen.playerRect = new Rect(0, 0, display.getWidth(), display.getHeight());
		} // if
	}

	public static AnnunInfo getAnnunInfo() {
		return annun_info;
	}

	public static int[] getUserFontSize() {
		return userFontSize;
	}

	/**
	 * Only valid after initConfig, which creates portraitScreen in every branch.
	 */
	public Rect getPlayerRect() {
		return this.portraitScreen.playerRect;
	}
	
	public Rect getGameDisplayRect() {
		return gameDisplaySize;
	}

	public void showAnnunciator() {
		
	}

	/**
	 * The layout always comes from portraitScreen; orientation is not read. Without a player
	 * rectangle nothing is placed or added.
	 */
	public void makeScreen(ViewGroup vg, View playView, int orientation) {
		Screen cur = this.portraitScreen;

		if (cur != null && cur.playerRect != null) {
			playView.layout(cur.playerRect.left, cur.playerRect.top, cur.playerRect.right, cur.playerRect.bottom);

			for (int i = 0; i < cur.padCount; i++) {
				KeyPad pad = cur.pads[i];
				// Each pad needs a rect from a window child in the config; the loop stops at
				// padCount, so null slots past it are never touched.
				pad.layout(pad.rect.left, pad.rect.top, pad.rect.right, pad.rect.bottom);
				pad.setBackgroundColor(pad.bg);
				vg.addView(pad, new AbsoluteLayout.LayoutParams(pad.rect.width(), pad.rect.height(), pad.rect.left, pad.rect.top));
			}
		}
	}

	/**
	 * Only an I/O or other non-parse exception returns false. A parse error is printed and still
	 * returns true, leaving configXml as whatever the parser built. Bytes are read in chunks sized
	 * by available() and decoded with the default charset.
	 */
	boolean loadConfig(Context context) {
		InputStream is = null;
		String xml = "";

		try {
			is = context.getAssets().open(configFileName, AssetManager.ACCESS_RANDOM);
			if (is == null) {
				return false;
			}
			byte[] b;
			while (is.available() > 0) {
				b = new byte[is.available()];
				is.read(b);
				xml += new String(b);
			}

			configXml = new XMLElement();
			configXml.parseString(xml);
		} catch (XMLParseException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * "P" and any unrecognized string give portrait, and "L" gives landscape; a null Mode throws.
	 */
	int getModeByStr(String Mode) {
		int nMode;

		if (Mode.equals("P")) {
			nMode = MODE_PORTRAIT;
		} else if (Mode.equals("L")) {
			nMode = MODE_LANDSCAPE;
		} else {
			nMode = MODE_PORTRAIT;
		}

		return nMode;
	}

	public int getScreenMode() {
		int nMode = MODE_PORTRAIT;

		if(carrier_socket == null) {
		if (configXml != null) {
			// Only a value of 1 selects landscape; any other value keeps portrait.
			int mode = configXml.getIntAttribute("landscape_mode");
			if(mode == 1) {
				nMode = MODE_LANDSCAPE;
			}
		}
		}
		
		return nMode;
	}

	/**
	 * Walks the root's children and dispatches on element name, ignoring unknown names. A later
	 * element with the same name overwrites the earlier result.
	 */
	boolean parseScreen(Context context, Screen portrait, Screen landscape) {
		String mode;
		Vector v = configXml.getChildren();
		Enumeration en = v.elements();
		Screen screen = null;

		while (en.hasMoreElements()) {
			XMLElement e = (XMLElement) en.nextElement();

			if (e.getName().equals("game_display_size")) {
				gameDisplaySize = getRect(e);
			} else if (e.getName().equals("wipi_annun_area")) {
				parseAnnun(annun_info, e);
			} else if (e.getName().equals("screen")) {
				mode = (String)e.getAttribute("value");

				if (getModeByStr(mode) == MODE_PORTRAIT) {
					screen = portrait;

					parseScreen(context, screen, e);
				} else if (getModeByStr(mode) == MODE_LANDSCAPE) {
					screen = landscape;

					parseScreen(context, screen, e);
				}
			} else if (e.getName().equals("font")) {
				parseFont( e );
			}
		}

		// The fallback runs only when the config gave the portrait screen neither keypads nor a
		// game_window.
		if (portrait.pads == null && portrait.playerRect == null) 
		{
			// Default portrait size when the cfg file defines none.
			Display display = null;	
			
			if(!isClet) {
	    		WindowManager windowMgr;
	            windowMgr = (WindowManager)JletActivity.context.getSystemService(Context.WINDOW_SERVICE);
	            display = windowMgr.getDefaultDisplay();
			} else {
	    		WindowManager windowMgr;
	            windowMgr = (WindowManager)CletActivity.context.getSystemService(Context.WINDOW_SERVICE);
	            display = windowMgr.getDefaultDisplay();
			}
			
            // In portrait mode a display that reports wider than tall is swapped: a 1280x800
            // display gives Rect(0,0,800,1280). Otherwise the width and height are used as
            // reported.
            if( (getScreenMode() == MODE_PORTRAIT) && (display.getWidth() > display.getHeight()) ) {
            	portrait.playerRect = new Rect(0, 0, display.getHeight(), display.getWidth());
            } else {
            	portrait.playerRect = new Rect(0, 0, display.getWidth(), display.getHeight());
            }
            
            // Only the unswapped case reaches this: landscape mode on a 1280x800 display gives
            // Rect(0,0,1280,800), trimmed to bottom 758.
            if(portrait.playerRect.bottom == 800 && portrait.playerRect.right == 1280) {    // 1280x800 display
            	portrait.playerRect.bottom -= 42;                                           // keep 42px free at the bottom
            }
		}
		
		// Copied into a static field of ConnectionFactory from the root element on every parse.
		ConnectionFactory.net_bill_type = configXml.getIntAttribute("net_bill_type");
		return true;
	}

	/**
	 * height and annun_image come from attributes; a missing background_color or annun_image_rect
	 * child leaves the previous value (black or null).
	 */
	private void parseAnnun(AnnunInfo annun, XMLElement xml) {
		annun.height = xml.getIntAttribute("height");
		annun.img_path = xml.getStringAttribute("annun_image");
		
		Vector v = xml.getChildren();
		Enumeration en = v.elements();

		while (en.hasMoreElements()) {
			XMLElement e = (XMLElement) en.nextElement();
			if (e.getName().equals("background_color")) {
				annun.bg = this.getColor(e);
			} else if (e.getName().equals("annun_image_rect")) {
				annun.img_rc = this.getRect(e);
			}
		}
	}
	
	private void parseFont(XMLElement xml) {
		// A fresh array is made for each font element, so the last one wins.
		userFontSize = new int[3];

		userFontSize[0] = xml.getIntAttribute("font_small");
		userFontSize[1] = xml.getIntAttribute("font_medium");
		userFontSize[2] = xml.getIntAttribute("font_large");
	}
	
	private boolean parseScreen(Context context, Screen screen, XMLElement xml) {

		// Room for at most five keypads; a sixth keypad child throws
		// ArrayIndexOutOfBoundsException.
		screen.pads = new KeyPad[5];

		Vector v = xml.getChildren();
		Enumeration en = v.elements();

		while (en.hasMoreElements()) {
			XMLElement e = (XMLElement) en.nextElement();
			if (e.getName().equals("game_window")) {
				screen.playerRect = getRect(e);
			} else if (e.getName().equals("keypad")) {
				screen.pads[screen.padCount++] = parsePad(context, e);
			}
		}
		return true;
	}

	protected Rect getRect(XMLElement e ) {
		int x      = e.getIntAttribute("x");
		int y      = e.getIntAttribute("y");
		int width  = e.getIntAttribute("width");
		int height = e.getIntAttribute("height");

		// Converts size to edges: x=10, y=20, width=100, height=50 gives Rect(10,20,110,70).
		return new Rect(x,y, x + width,  y + height);
	}
	
	private int getColor(XMLElement xml) {

		int r = xml.getIntAttribute("red");
		int g = xml.getIntAttribute("green");
		int b = xml.getIntAttribute("blue");
		// Builds an opaque color; for example red=255, green=0, blue=0 gives opaque red.
		return Color.rgb(r, g, b);
	}

	private KeyPad parsePad(Context context, XMLElement xml) {
		KeyPad pad = new KeyPad(context);

		// At most twenty buttons per pad; a twenty-first overflows this array.
		pad.btns = new KeyButton[20];
		pad.init();

		pad.loadImage(xml.getStringAttribute("image"));
		Vector v = xml.getChildren();
		Enumeration en = v.elements();
		while (en.hasMoreElements()) {
			XMLElement e = (XMLElement) en.nextElement();
			if (e.getName().equals("window")) {
				pad.rect = getRect(e);
				pad.layout(pad.rect.left, pad.rect.top, pad.rect.right,
						pad.rect.bottom);
			} else if (e.getName().equals("background_color")) {
				pad.bg = getColor(e);
			} else if (e.getName().equals("key_button")) {
				// pad添加按钮
				KeyButton btn = parseButton(context, e);
				pad.btns[pad.buttonCount++] = btn;
				// The button's rect comes from its own window child, which must be present or this
				// line throws.
				pad.addView(btn, new AbsoluteLayout.LayoutParams(btn.rect
						.width(), btn.rect.height(), btn.rect.left,
						btn.rect.top));
			}

		}
		// Applied here and again in makeScreen, which uses the same bg.
		pad.setBackgroundColor(pad.bg);
		return pad;
	}

	private KeyButton parseButton(Context context, XMLElement xml) {
		KeyButton btn = new KeyButton(context);

		btn.loadImage(context, xml.getStringAttribute("button_image"),
				KeyButton.STATE_NORMAL);
		btn.loadImage(context, xml.getStringAttribute("pressed_image"),
				KeyButton.STATE_PRESSED);

		String keyStr = xml.getStringAttribute("key_code");

		// Names not listed in KeyCode map to MH_KEY_UNKNOWN (0); the match is case-sensitive.
		btn.key_code = KeyCode.getCode4String(keyStr);
		btn.name = xml.getStringAttribute("name");

		String bShow = xml.getStringAttribute("is_show");

		// Only the exact string "NO" clears the flag; a missing or other value leaves it true.
		if (bShow != null && bShow.equals("NO")) {
			btn.isShow = false;
		}
		Vector v = xml.getChildren();
		Enumeration en = v.elements();
		while (en.hasMoreElements()) {
			XMLElement e = (XMLElement) en.nextElement();
			if (e.getName().equals("window")) {
				btn.rect = getRect(e);
			} else if (e.getName().equals("background_color")) {
				btn.bg = getColor(e);
			}
		}
		return btn;
	}

	public static void sendWipiKeyEvent(int type, int keyCode) {
		// The same static flag chosen in initConfig routes button presses to the matching
		// activity.
		if(!isClet) {
			JletActivity.sendWipiKeyEvent(type, keyCode);
		} else {
			CletActivity.sendWipiKeyEvent(type, keyCode);
		}
	}

	public static boolean isClet() {
		return isClet;
	}
	
	public int showDlg(String title, String contents, int iDlgType, final DialogInterface.OnClickListener listener, final DialogInterface.OnKeyListener keylistener, final DialogInterface.OnDismissListener dismissListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(BeyondActivity.context);
        builder.setTitle(title);
        builder.setMessage(contents);

        // Type 11 shows a single OK button. Every other type shows positive and negative buttons
        // wired to the same listener, labelled in Korean when the locale starts with "ko".
        if(iDlgType == 11) {
        	builder.setPositiveButton("OK", listener);
        } else {
        	String defLcale = BeyondBridge.getSystemProperty0("locale");
			if (defLcale.startsWith("ko")) {
		        builder.setPositiveButton("확인", listener);
		        builder.setNegativeButton("취소", listener);
			} else {
		        builder.setPositiveButton("OK", listener);
		        builder.setNegativeButton("CANCEL", listener);
			}
        }

        builder.setOnKeyListener(keylistener);
        builder.setOnDismissListener(dismissListener);
        
        AlertDialog dlg = builder.create();

        // Touching outside closes the dialog, which still reaches dismissListener.
        dlg.setCanceledOnTouchOutside(true);
        
        dlg.show();
        
		// Returns at once with 0; choices arrive later through the listeners.
		return 0;
	}
	
	public void sendMessage(Message msg) {
		// Posts to BeyondActivity's second handler, so the message is handled on that handler's
		// thread.
		BeyondActivity.getHandler2().sendMessage(msg);
	}
    
    protected Context getAppContext() {
        // Returns JletActivity's static context even when isClet is set.
        return JletActivity.context;
    }
    
	public void runCheck(String appID) {
	}
}
