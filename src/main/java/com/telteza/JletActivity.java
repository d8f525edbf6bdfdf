/*
 * Starts the hosted app and routes platform input to it. Startup picks a ScreenConfig, builds a
 * JletView sized either to the whole window or to the player rectangle, optionally adds an
 * InputBox, resolves the main class name and starts MainLoop. Key events are mapped with
 * getWipiKeyCode and getWipiKeyEvent and posted as four-int arrays to the JletBridge in app, which
 * also receives the pause, resume and destroy notifications. Resources are looked up in a zip
 * first, then raw resources, then assets.
 */
package com.telteza;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;

import com.telteza.screen.KeyPad;
import com.telteza.screen.Screen;
import com.telteza.screen.ScreenConfig;
import com.kt.KafBridge;

import java.io.InputStream;

public class JletActivity extends BeyondActivity {
	public static JletView view = null;

	private static ZipIo zipIo = new ZipIo();

	@Override
	public void onCreate(Bundle savedInstanceState) {

        // instance is assigned before super.onCreate, so static helpers that read it, such as
        // getDefaultDisplay, see this activity from that point on.
        instance = this;
		super.onCreate(savedInstanceState);
		
		createStarter();
	}

	public void onCreate(Bundle savedInstanceState, String appID) {
		instance = this;
		super.onCreate(savedInstanceState);
		
		createStarter(appID);
	}

	protected void onRetryKafInit(Object arg) {
		ProgressDialog pd = (ProgressDialog) arg;
		pd.dismiss();
		createStarter();
	}

	/**
	 * Loads a ScreenConfig subclass by name and runs its check with appID; any failure, including
	 * a missing class, is printed and ignored.
	 */
	private void createStarter(String appID) {
			
		try {
			Class tc = Class.forName("com.skt.ScreenConfig");
			ScreenConfig justclass = ((ScreenConfig) tc.newInstance());
			justclass.runCheck(appID);
		} catch (Exception ex) {
			ex.printStackTrace();			
		}
		
	}	
	
	private void createStarter() {

		// With a carrier socket the config class is loaded by reflection; if the carrier string
		// matches, the screen is forced to portrait and startup stops early when KafBridge reports
		// an init error.
		if (BeyondBridge.carrier_socket != null) {
	        try {
				Class tc = Class.forName("com.kt.ScreenConfig");
				scrConfig = (ScreenConfig) tc.newInstance();
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
	        if (carrier.compareTo("KT") == 0)      {
	        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        	if (KafBridge.getInitError() != 0) return;
	        }
		} else {
            // Without a carrier socket, a default ScreenConfig is sized from the container and
            // supplies the orientation.
            scrConfig = new ScreenConfig();
            scrConfig.initConfig(this, new Point(vg.getWidth(), vg.getHeight()));
            setRequestedOrientation(scrConfig.getScreenMode());
		}
		view = new JletView(this);
		Rect playerRect = scrConfig.getPlayerRect();
		// A null player rectangle means the view takes the whole content area and no scale ratio
		// is set.
		if (playerRect == null) {
			setContentView(view);
		} else {
			Rect gameDisplayRect = scrConfig.getGameDisplayRect();
			if (gameDisplayRect == null) {
				gameDisplaySize = new Point(playerRect.width(), playerRect
						.height());
			} else {
				gameDisplaySize = new Point(gameDisplayRect.width(),
						gameDisplayRect.height());
				// The ratio maps view coordinates to game coordinates: a 240x400 display in a
				// 480x800 player rectangle gives 0.5, so a touch at x=300 is posted as 150.
				view.setScaleRatio((float)gameDisplayRect.width()
						/ (float)playerRect.width(), (float)gameDisplayRect.height()
						/ (float)playerRect.height());
			}
			
			vg.addView(view, new AbsoluteLayout.LayoutParams(playerRect.width(),
					playerRect.height(), playerRect.left, playerRect.top));
		
			scrConfig.makeScreen(vg, view, -1);
		}

		// The InputBox is only created when use_hd_keypad is 1 or the carrier matches; otherwise
		// jf stays as it was and getInputBox may return null.
		if(AppProperty.getInt("use_hd_keypad") == 1 || carrier.compareTo("KT") == 0)
		{
			jf = new InputBox(context);
			vg.addView(jf);	
			jf.setText("");
			jf.clearFocus();
		}
		
		// A main_class system property overrides the name from resources.
		main_class = BeyondBridge.getSystemProperty0("main_class");
		if (main_class == null) {
			main_class = getMainClass();
		}

		
    	new MainLoop(main_class).start();
	}

    /**
     * Repeats the non-carrier startup path of createStarter, without the reflective config or the
     * early return.
     */
    public void appStart() {
		scrConfig = new ScreenConfig();
		scrConfig.initConfig(this, new Point(vg.getWidth(), vg.getHeight()));
		setRequestedOrientation(scrConfig.getScreenMode());


		view = new JletView(this);
		Rect playerRect = scrConfig.getPlayerRect();
		if (playerRect == null) {
			setContentView(view);
		} else {
			Rect gameDisplayRect = scrConfig.getGameDisplayRect();
			if (gameDisplayRect == null) {
				gameDisplaySize = new Point(playerRect.width(), playerRect
						.height());
			} else {
				gameDisplaySize = new Point(gameDisplayRect.width(),
						gameDisplayRect.height());
				view.setScaleRatio((float)gameDisplayRect.width()
						/ (float)playerRect.width(), (float)gameDisplayRect.height()
						/ (float)playerRect.height());			
			}
			
			vg.addView(view, new AbsoluteLayout.LayoutParams(playerRect.width(),
					playerRect.height(), playerRect.left, playerRect.top));

			scrConfig.makeScreen(vg, view, -1);
		}

		if(AppProperty.getInt("use_hd_keypad") == 1 || carrier.compareTo("KT") == 0)
		{
			jf = new InputBox(context);
			vg.addView(jf);	
			jf.setText("");
			jf.clearFocus();
		}

		main_class = BeyondBridge.getSystemProperty0("main_class");
		if (main_class == null) {
			main_class = getMainClass();
		}
    	new MainLoop(main_class).start();
    }

	/**
	 * Falls back to the current view size the first time it is read if startup set no game display
	 * size; view must already exist.
	 */
	static Point getGameDisplaySize() {
		if (gameDisplaySize == null) {
			gameDisplaySize = new Point(view.getWidth(), view.getHeight());
		}
		return gameDisplaySize;
	}

    public static JletBridge getCurrentJlet()
    {
        return app;
    }

    /**
     * Returns the main entry class for the application.
     */
    private static String getMainClassFromConfg() {
        // The main class name is taken from the toString of a newly built com.telteza.Main; any
        // failure yields null.
        String mainClass = null;
        try {
            Class c = Class.forName("com.telteza.Main");
            mainClass = c.newInstance().toString();
        } catch (Exception pe) { }
        return mainClass;
    }

    protected String getMainClass() {
        Resources r = getResources();
        int resId = r.getIdentifier("main_class", "string", getPackageName());
		String mainClass;
		// When no main_class string resource exists, the config fallback is tried; only if that
		// returns null is r.getString called with the id of 0.
		if(resId == 0)
        {
        	mainClass = getMainClassFromConfg();
            if(mainClass != null)
				return mainClass;
        }
		mainClass = r.getString(resId);
        return mainClass;
    }

    public static InputStream getResource(String name) {
    	
        // The zip archive is tried first; raw resources and assets are only searched when it
        // returns null.
        InputStream is = zipIo.getInputStream(context, name);
        
        try {
            if (is == null) {
                 int res_id = findRawResouce(name);
                 if (res_id != 0) {
                     is = context.getResources().openRawResource(res_id);
                 } else {
                     is = context.getAssets().open(name);
                 }
            }
        } catch (Exception e) {
             // Any failure, including a name absent from assets, yields null rather than an
             // exception.
             e.printStackTrace();
             is = null;
        }        
        
        return is;
    }
    
    /**
     * Pause, resume and destroy are forwarded to the app bridge, which posts the matching app
     * event to its queue.
     */
    protected void onAppPause() {
        if (app != null) {
            app.notifyPaused();
        }
    }

    protected void onAppResume() {
        if (app != null) {
            app.requestResumed();
        }
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (app != null) {
            app.notifyDestroyed();
        }
    }

    static private WindowManager getWinManager() {
    	return instance.getWindowManager();
    }

    static Display getDefaultDisplay() {
    	return getWinManager().getDefaultDisplay();
    }
    
    protected void onShowAnnun() {
        Screen scr = scrConfig.portraitScreen;
        // Keypads are detached before showAnnunciator and then re-added, with the view, at the
        // rectangles of the portrait screen.
        for (int i = 0; i < scr.padCount; i++) {
        	KeyPad kp = scr.pads[i];
        	vg.removeView(kp);
        }

        scrConfig.showAnnunciator();

        // portraitScreen is read again after showAnnunciator so the layout uses whatever that call
        // left there.
        scr = scrConfig.portraitScreen;
        JletView v = view;        
		v.layout(scr.playerRect.left, scr.playerRect.top, 
				 scr.playerRect.right, scr.playerRect.bottom);
        vg.removeView(v);
        vg.addView(v, new AbsoluteLayout.LayoutParams(
        				scr.playerRect.width(), scr.playerRect.height(),
        				scr.playerRect.left, scr.playerRect.top));
        for (int i = 0; i < scr.padCount; i++) {
        	KeyPad kp = scr.pads[i];
        	kp.layout(kp.getRect().left, kp.getRect().top, 
        			kp.getRect().right, kp.getRect().bottom); 
        	kp.setBackgroundColor(Color.rgb(0, 0, 0));
        	vg.addView(kp, new AbsoluteLayout.LayoutParams(
        			kp.getRect().width(), kp.getRect().height(),
					kp.getRect().left, kp.getRect().top));
        }

        v.invalidate();
    }

    public static void sendWipiKeyEvent(int action, int key) {
		// Layout is type, action, key; the fourth slot stays 0.
		int[] evt = new int[4];
		// key event
		evt[0] = EventQueueBridge.KEY_EVENT;
		evt[1] = action;
		evt[2] = key;
		app.postEvent(evt);
    }
    
    static int x = 0;
    static int y = 0;
    private boolean test_sensor(int key) {
    	boolean result = true;
    	// Keys -1 and -2 move y by 50 and keys -3 and -4 move x by 1; x and y are static and
    	// accumulate, so two -1 presses post y=100.
    	switch (key) {
    	case -1:
    		y = y + 50;
    		break;
    	case -2:
    		y = y - 50;
    		break;
    	case -3:
    		x = x - 1;
    		break;
    	case -4:
    		x = x + 1;
    		break;
    	default:
    		result = false;
    	}
    	if(result) {
    		int[] evt = new int[4];
    		// sensor event
    		evt[0] = EventQueueBridge.SENSOR_EVENT;
    		evt[1] = x;
    		evt[2] = y;
    		evt[3] = 0;
    		app.postEvent(evt);
    	}
    	return result;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = false;
        
    int wipi_key = getWipiKeyCode(event.getKeyCode());
		// Keys with no mapping are left to the platform.
		if (wipi_key == 0) {
			return false;
		}
		
		// Enter while an input session is active ends entry rather than reaching the app.
		if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER && jf != null && jf.objListener != null){
			jf.onPressEnter();
			return true;
			
		}else if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			// When the carrier string matches, Back pauses the app and shows the exit dialog
			// without further routing.
			if (carrier.compareTo("KT") == 0) {
				if(instance.app != null)
					instance.app.notifyPaused();
				showExitDlg();
				return true;
			}
			
			// Back while a logo is showing exits the process at once.
			if (logoState != 0) {
		        System.exit(0);
			} else {
				if (!isAppHandleReturnKey) {
					showExitDlg();
					return true;
				}
			}
		}
		
		// During text entry the key also reaches the activity's normal dispatch so the InputBox
		// gets it, and it is still posted to the app below.
		if(jf != null && jf.objListener != null){
			super.dispatchKeyEvent(event);
		}

		// While a logo is shown every key is consumed without reaching the app.
		if (logoState != 0)
            return true;

		int wipi_evt = getWipiKeyEvent(event.getAction());
		if (wipi_evt < 0) {
		} else {
			JletActivity.sendWipiKeyEvent(wipi_evt, wipi_key);

			// Volume keys are posted to the app but reported as unhandled, so the system still
			// changes the volume.
			if (!((event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) || (event
					.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP))) {
				handled = true;
			}
		}
		return handled;
    }

	public static int findRawResouce(String fname) {
		int resId = 0;
		// The directory and extension are stripped: "data/12ab.png" becomes "12ab", then "m12ab"
		// because it starts with a digit, and "Sound.wav" becomes "sound".
		int extIdx = fname.lastIndexOf("/");
		if (extIdx >= 0) {
			fname = fname.substring(extIdx + 1, fname.length());
		}
		extIdx = fname.lastIndexOf(".");
		if (extIdx >= 0) {
			fname = fname.substring(0, extIdx);
		}
		// A name with nothing left, such as ".png", returns 0.
		if(fname == null || fname.length() == 0)
		{
			return resId;
		}

		if(fname.charAt(0) >= '0' && fname.charAt(0) <= '9')
			fname = "m" + fname;
		if( fname.charAt(0) == 'S')
		{
			fname = "s" + fname.substring(1);
		}
		resId = context.getResources().getIdentifier(fname, "raw",
				context.getPackageName());

		return resId;
	}

	public static View getInputBox(){
		return jf;
	}

    private void showExitDlg() {
    }
    
    
    
}
