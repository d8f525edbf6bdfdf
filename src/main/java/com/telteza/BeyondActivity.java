/*
 * Base activity for the game. It sets up a fullscreen window with a banner ad layered over an
 * absolute layout, and routes work from other threads to the UI thread through one static Handler.
 * Static helpers wrap a command constant and its payload in a Message. The handler then dispatches
 * it to overridable hooks, to the web view, ad and dialog code, or to the purchase tasks. Static
 * fields such as context, vg and handler are set in onCreate, so these helpers only work after it
 * has run. It also translates between Android key codes and a handset numbering of negative codes,
 * ASCII digits and 100-based letters.
 */
package com.telteza;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.telteza.ad.AdMgr;
import com.telteza.screen.ScreenConfig;
import com.telteza.util.MessageInfo;

import jp.altemex.games.darkbladeex.ads.NendManager;

import net.nend.android.NendAdView;

public class BeyondActivity extends Activity {
	private static String TAG = "Billing";
	
	// ====== Handler Commands ==========
	public final static int RIGHTLOGO_WAITING = 1;
	public final static int BEYONDLOGO_WAITING = 2;	
	public final static int ALLLOGO_COMPLETED = 0;
	public static final int EDIT_SETTEXT = 101;
	public static final int EDIT_SETPOSITION = 102;
	public static final int EDIT_SHOWSWIP = 103;
	public static final int ADD_AD  = 200;
	public static final int REMOVE_AD = 201;
	public static final int SHOW_AD = 210;
	public static final int HIDE_AD = 211;
	public static final int SHOWANNUN = 120;
	public static final int SHOW_DIALOG = 220;
	public static final int SHOW_TOAST = 998;
	public static final int TEST_MSG = 999;
	public static final int SOCKET_CONNECT = 1000;
	public static final int APP_START = 501;
	public static final int BUY_ITEM = 502;	
	public static final int EXIT_ACTIVITY = 0x000001BC;
	public static final int RETRY_KAFINIT = 445;
	public static final int OPEN_URL = 997;
	public static final int MESSAGE = 300;
	
	// Error code
	public static final int M_E_SUCCESS                 = 0;
	public static final int M_E_ERROR                   = -1;
	public static final int M_E_PAYMENT_CLIENTINVALID   = -2001;
	public static final int M_E_PAYMENT_CANCELED        = -2002;
	public static final int M_E_PAYMENT_INVALID         = -2003;
	public static final int M_E_PAYMENT_NOTALLOWED      = -2004;
	
	public static final String Market = "KG";
	
	public static final String PREF_DB = "pref_purchased";
	public static SharedPreferences pref;
	public static String AppID = null;
    /**
     * Evaluates to "1.0.0.KG".
     */
    public static String GameVersion = "1.0.0." + Market;
    public static int retItem=-1;
    public static String PID = null;
    public static String PNAME = null;
    public static byte[] param = null;
    public static byte[] retParam=null;
    public static String purchased=null;

	protected SensorManager mSensorManager;
	
	String main_class=null;

	/**
	 * When true, onCreate builds no layout and sets no content view.
	 */
	public static boolean USE_FRAMELAYOUT = false; 
	/**
	 * Set only when the carrier property is "BEYOND" and the license property is "YES".
	 */
	public static boolean CONFIG_BUILD_SDK = false;

	private Sensor mSensor = null;
	public static String BP_IP;
	public static int BP_Port;
	protected ScreenConfig scrConfig=null;
	private IStore mStore = null;
	protected boolean bOnFinishManualResume = false;

	static int logoState=0;
	static int randomKey=0;
	
	static int restDays=0;
	
	static JletBridge app=null;
	
	/**
	 * Assigned to this activity in onCreate; static code such as ShowToast, onHideSUI and
	 * AudioPool reads it.
	 */
	public static Context context = null;
	static boolean isAppCreaed = false;
	static Configuration config = null;
	
	/**
	 * Absolute container for the game; web views and ads are added to it at pixel rectangles.
	 */
	public static ViewGroup vg=null;
	
	private WebView mViewWeb=null;
	
	// entry with input box	
	static InputBox jf = null;
	/**
	 * Created by CreateHandler in onCreate; the static senders dereference it, so calling them
	 * earlier throws NullPointerException.
	 */
	protected static Handler handler = null;
	protected static Point gameDisplaySize = null;

	static String carrier = null;
	static BeyondActivity instance = null;
	static boolean isAppHandleReturnKey = false;
	static boolean isAppHandleSIDEKey = false;

	public void setStore(IStore store) {
		mStore = store;
	}
	
	public IStore getStore() {
		return mStore;
	}
	
	public String getStoreName() {
		return (mStore != null) ? mStore.getName() : "";
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		context = this;
		// init() runs only if setStore was called before onCreate.
		if(mStore != null) {
			mStore.init(); 
		}
		CreateHandler();
		super.onCreate(savedInstanceState);

		carrier = BeyondBridge.getSystemProperty0("carrier");
		if(carrier.equals("BEYOND"))
			if(BeyondBridge.getSystemProperty0("license").equals("YES"))
				CONFIG_BUILD_SDK = true;				

		// Window features must be requested before any content view is set, so this precedes the
		// layout code below.
		setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen); 
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mSensorManager = (SensorManager)this.getSystemService(Context.SENSOR_SERVICE);
		if (!USE_FRAMELAYOUT)
		{	
			vg = new AbsoluteLayout(this);
			// The frame stacks the ad banner over the game layout, anchored bottom-center.
			FrameLayout frameLayout = new FrameLayout(this);
			frameLayout.addView(vg);
			NendAdView nendAdView = NendManager.initBannerAd(this);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			frameLayout.addView(nendAdView, params);
			setContentView(frameLayout);
		}

		//=====keyboard====
		Configuration config = getResources().getConfiguration();
		// Stores keyboard configuration as strings for the bridge; onConfigurationChanged keeps
		// the hidden flag current.
		BeyondBridge.setSystemProperty0("KEYPAD",
				Integer.toString(config.keyboard));
		BeyondBridge.setSystemProperty0("HD_KEYPAD_HIDDEN",
				Integer.toString(config.hardKeyboardHidden));
	}


	/**
	 * Puts "NULL" at index 0 and the product ID at index 1; the handler reads only index 1, and
	 * param is ignored.
	 */
	void buyItemNULL(String pid, byte[] param)
	{
		Message msg	=new Message();
		msg.what	=BUY_ITEM;
		msg.obj     =new String[]{"NULL",pid};
		getHandler2().sendMessage(msg);
	}


	/**
	 * Posts to the handler so the ad work runs on the UI thread; the rectangle travels only with
	 * ADD_AD.
	 */
	public static void requestAdView(boolean isShow, Rect rc) {
		Message msg = new Message();
		if (isShow) {
			msg.what = ADD_AD;
			msg.obj = rc;
		} else {
			msg.what = REMOVE_AD;
		}
		handler.sendMessage(msg);
	}

	/**
	 * Does nothing when AdMgr.isSupport() is false.
	 */
	public void onRequestAdView(boolean isShow, Rect rc) {
		System.out.println("showAdView(" + isShow + "," + rc + ")");
		if (AdMgr.isSupport()) {
			if (isShow) {
				AdMgr.getInstance().start(context, vg, rc);
			} else {
				AdMgr.getInstance().stop(vg);
			}
		}
	}

	public static void showAdView(boolean isShow) {
		Message msg = new Message();
		if (isShow) {
			msg.what = SHOW_AD;
		} else {
			msg.what = HIDE_AD;
		}
		handler.sendMessage(msg);
	}

	/**
	 * Empty hook, so SHOW_AD and HIDE_AD have no effect unless a subclass overrides it.
	 */
	public void onShowAdView(boolean isShow) {
	}
	
	public static void showDialog(DialogInfo dlgInfo)
	{
		Message msg = new Message();
		msg.what = SHOW_DIALOG;
		msg.obj = dlgInfo;
		handler.sendMessage(msg);
	}
	
	/**
	 * Expects a DialogInfo and a non-null scrConfig.
	 */
	protected void onShowDialog(Object arg)
	{
		Log.d("Seojin", "onShowDialog 사용금지!");
		DialogInfo dlgInfo = (DialogInfo) arg;
		scrConfig.showDlg(dlgInfo.title, dlgInfo.content, dlgInfo.type, dlgInfo.listener, null, null);
	}
	
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		System.out.println("onWindowFocusChanged(" + hasFocus + ")");
		// bOnFinishManualResume defers one onAppResume call until the window next gains focus, and
		// clearing it stops repeats.
		if (hasFocus && bOnFinishManualResume)
		{
			onAppResume();
			bOnFinishManualResume = false;
		}
	}

	@Override
	public void onLowMemory() {
		System.out.println("onLowMemory ... ");
	}

	protected void onAppPause() { }

	protected void onAppResume() { }

	@Override
	protected void onResume() {
		super.onResume();
		onAppResume();
		Log.v("CODE", "onResume()");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		onAppPause();
		Log.v("CODE", "onPause()");
	}
		
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * Unmatched keys give 0; for example '5' (53) gives KEYCODE_0 + 5 and 102 gives KEYCODE_C. The
	 * values 35 and 42 lie below '0', so the range checks do not override them.
	 */
	public static int getAnKeyCode(int key) {
		int ret = 0;
		switch (key) {
		case -19:
			ret = KeyEvent.KEYCODE_CAMERA;
			break;
		case -16:
			ret = KeyEvent.KEYCODE_DEL;
			break;
		case -10:
			ret = KeyEvent.KEYCODE_CALL;
			break;
		case -8:
			ret = KeyEvent.KEYCODE_SOFT_RIGHT;
			break;
		case -6:
			ret = KeyEvent.KEYCODE_SOFT_LEFT;
			break;
		case -5:
			ret = KeyEvent.KEYCODE_ENTER;
			break;
		case -4:
			ret = KeyEvent.KEYCODE_DPAD_RIGHT;
			break;
		case -3:
			ret = KeyEvent.KEYCODE_DPAD_LEFT;
			break;
		case -2:
			ret = KeyEvent.KEYCODE_DPAD_DOWN;
			break;
		case -1:
			ret = KeyEvent.KEYCODE_DPAD_UP;
			break;
		case 35:
			ret = KeyEvent.KEYCODE_POUND;
			break;
		case 42:
			ret = KeyEvent.KEYCODE_STAR;
			break;
		default:
			break;
		}
		if ((key >= '0') && (key <= '9')) {
			ret = KeyEvent.KEYCODE_0 + (key - '0');
		}
		if ((key >= 100) && (key <= 100 + 25)) {
			ret = KeyEvent.KEYCODE_A + key - 100;
		}
		return ret;
	}

	/**
	 * Inverse of getAnKeyCode; BACK and MENU pass through unchanged, and both DPAD_CENTER and
	 * ENTER give -5.
	 */
	public int getWipiKeyCode(int key) {
		int ret = 0;
		switch (key) {
		case KeyEvent.KEYCODE_SOFT_LEFT:
			ret = -6;
			break;
		case KeyEvent.KEYCODE_SOFT_RIGHT:
			ret = -8;
			break;
		case KeyEvent.KEYCODE_BACK:
			ret = key;
			break;
		case KeyEvent.KEYCODE_CALL:
			ret = -10;
			break;
		case KeyEvent.KEYCODE_STAR:
			ret = 42;
			break;
		case KeyEvent.KEYCODE_POUND:
			ret = 35;
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			ret = -1;
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			ret = -2;
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			ret = -3;
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			ret = -4;
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			ret = -5;
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			// The volume keys map to 0 unless the app has claimed the side keys.
			if (isAppHandleSIDEKey)
				ret = -13;
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (isAppHandleSIDEKey)
				ret = -14;
			break;
		case KeyEvent.KEYCODE_CAMERA:
			ret = -19;
			break;
		case KeyEvent.KEYCODE_CLEAR:
		case KeyEvent.KEYCODE_DEL:
			ret = -16;
			break;
		case KeyEvent.KEYCODE_MENU:
			ret = key;
			break;
		default:
			break;
		}
		
		if ((key >= KeyEvent.KEYCODE_0) && (key <= KeyEvent.KEYCODE_9)) {
			// For example, KEYCODE_7 becomes '7', which is 55.
			ret = '0' + (key - KeyEvent.KEYCODE_0);
		}
		if ((key >= KeyEvent.KEYCODE_A) && (key <= KeyEvent.KEYCODE_Z)) {
			// Letter A becomes 100, matching getAnKeyCode.
			ret = 100 + (key - KeyEvent.KEYCODE_A);
		}
		
		return ret;
	}
	
	/**
	 * Other actions give -1; ACTION_MULTIPLE falls into default, which only breaks, so it still
	 * yields 3.
	 */
	protected int getWipiKeyEvent(int action) {
		int ret = -1;
		switch (action) {
		case KeyEvent.ACTION_DOWN:
			ret = 1;
			break;
		case KeyEvent.ACTION_UP:
			ret = 2;
			break;
		case KeyEvent.ACTION_MULTIPLE:
			ret = 3;
		default:
			break;
		}
		return ret;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		BeyondBridge.setSystemProperty0("HD_KEYPAD_HIDDEN", Integer.toString(newConfig.hardKeyboardHidden));
		super.onConfigurationChanged(newConfig);
	}
	//=====KeyBoard=====

	public static View getInputBox(){
		return jf;
	}
	
	/**
	 * Returns true when nothing changed (already registered, or already unregistered) and false
	 * after it registers or unregisters.
	 */
	boolean enableSensor(boolean isSet ,boolean Clet) {
		if(isSet) {
			if(mSensor!=null) return true;

			mSensor = new com.telteza.Sensor(Clet);
			mSensorManager.registerListener(mSensor,SensorManager.SENSOR_ACCELEROMETER,SensorManager.SENSOR_DELAY_GAME);
		}else {
			if(mSensor == null) return true;
			mSensorManager.unregisterListener(mSensor);
			mSensor = null;
		}
		return false;
	}
	
	protected void onShowAnnun() { }
	
	public static Handler getHandler2() {
		return handler;
	}
	
	
	/**
	 * Only posts the removal, which runs later on the handler thread, and only when a web view
	 * exists.
	 */
	public static void onHideSUI()
	{
		BeyondActivity acti = (BeyondActivity) BeyondActivity.context;
		if (acti.mViewWeb != null)
		{

			Message msg = new Message();
			MessageInfo msgInfo = new MessageInfo();

			msgInfo.command = MessageInfo.MIC_WEBVIEW;
			msgInfo.subCommand = MessageInfo.MISC_REMOVE;
			msg.what = MESSAGE ;
			msg.obj = msgInfo;
			getHandler2().sendMessage(msg);
		}

	}
	
	private void onMsgWebView(MessageInfo msg)
	{
		switch (msg.subCommand)
		{
		// Builds the web view invisible at msg.rc; MISC_SHOW and MISC_HIDE act on that view.
		case MessageInfo.MISC_CREATE :
			mViewWeb = new WebView(context);
			mViewWeb.loadUrl(msg.stringValue);
			mViewWeb.setVisibility(View.INVISIBLE);
			vg.addView(mViewWeb, new AbsoluteLayout.LayoutParams(msg.rc.width(), msg.rc.height(), msg.rc.left, msg.rc.top));
			break;
		case MessageInfo.MISC_REMOVE :
			if (mViewWeb != null)
			{
				vg.removeView(mViewWeb);
				mViewWeb = null;
			}
			break;
		case MessageInfo.MISC_SHOW :
			mViewWeb.setVisibility(View.VISIBLE);
			break;
		case MessageInfo.MISC_HIDE :
			mViewWeb.setVisibility(View.INVISIBLE);
			break;
		}
	}
	
	protected void onRetryKafInit(Object arg)
	{
		
	}
	
	/**
	 * Commands other than MIC_WEBVIEW are ignored.
	 */
	void onMessage(MessageInfo msg)
	{
		switch (msg.command)
		{
		case MessageInfo.MIC_WEBVIEW:
			onMsgWebView(msg);
			break;
		}
		
	}
	
	private void CreateHandler() {
		// A Handler made without a Looper binds to the creating thread; since onCreate runs on the
		// main thread, all these cases run on the UI thread.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				Log.d("Seojin", "handleMessage");
				switch (msg.what) {
				
				case EDIT_SETTEXT:
					if (jf != null) {
						String text = (String) (msg.obj);
						jf.setText(text);
					}
					break;
				case EDIT_SETPOSITION:
					if (jf != null)
					{
						jf.setSelection(msg.arg1);
					}
					break;
				case EDIT_SHOWSWIP:
					if(jf != null)
					{
						InputMethodManager imm = (InputMethodManager)BeyondActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(jf, 0);
					}
					break;
				case SHOWANNUN:
					onShowAnnun();
					break;
				case ADD_AD:
				{
					onRequestAdView(true, (Rect)msg.obj);
					break;
				}
				case REMOVE_AD:
				{
					onRequestAdView(false, null);
					break;
				}
				case SHOW_AD:
				{
					onShowAdView(true);
					break;
				}
				case HIDE_AD:
				{
					onShowAdView(false);
					break;
				}
					
				case RETRY_KAFINIT:
				{
					onRetryKafInit(msg.obj);
					break;
				}
					
				case SHOW_DIALOG:
				{
					onShowDialog(msg.obj);
					break;
				}
				case SHOW_TOAST:
				{
					ShowToast((String) msg.obj);
					break;
				}
					
				case MESSAGE:
				{
					onMessage((MessageInfo)msg.obj);
					break;
				}
				
				case EXIT_ACTIVITY:
				{
					// Ends the whole process, not just this activity.
					System.exit(0);
					break;
				}
				case APP_START:
				{
					appStart();
					break;
				}
				case BUY_ITEM:
					String[] args = (String[])msg.obj;
					// With a store the purchase runs in BuyTask; without one, NullStoreTask
					// reports an error so the caller still gets a result.
					if(getStore() != null) {
						Log.d("Seojin", "handleMessage.BuyTask begin");
						BuyTask task = new BuyTask();
						task.execute(new String[] {args[1]});
						Log.d("Seojin", "handleMessage.BuyTask end");
					} else {
						NullStoreTask task = new NullStoreTask();
						task.execute();
						Log.d("Seojin", "execute.M_E_ERROR");
					}
					break;
				case OPEN_URL:
				{
					BeyondBridge.openURL((String)msg.obj);
					break;
				}
					
				}
				
			}
		};
	}
	public void appStart(){
		
	}

	/**
	 * Safe for any thread: the toast itself is shown by the handler on the UI thread.
	 */
	public static void toShowToast(String str) {
		Message msg = new Message();
		msg.what = SHOW_TOAST;
		msg.obj = str;
		getHandler2().sendMessage(msg);
	}
	
	public static void ShowToast(String str) {
		Toast toast = Toast.makeText(context, str, Toast.LENGTH_LONG);
		toast.show();
	}	
	
	/**
	 * After 500 ms it reports M_E_ERROR with no data through CletActivity.handleSendBuyEvent.
	 */
	class NullStoreTask extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(500);
				CletActivity.handleSendBuyEvent(M_E_ERROR, null);
				Log.d("Seojin", "doInBackground.M_E_ERROR");
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}
		
	}
	
	/**
	 * Calls the store's buyItem off the UI thread after a 500 ms pause; if the sleep is
	 * interrupted, buyItem is not called and nothing is reported.
	 */
	class BuyTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			String pid = params[0];

			try {
				Thread.sleep(500);
				Log.d("Seojin", "BuyTask doInBackground begin");
				getStore().buyItem(pid);
				Log.d("Seojin", "BuyTask doInBackground end");
			} catch (InterruptedException e) {}
			return null;
		}
		
	}
	
}
