package com.telteza;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.telteza.screen.ScreenConfig;

/**
 * Host of a Clet app: the game engine runs in the native library through AppThread, draws into
 * the JNiView bitmap or the CletView surface, and receives keys, touches and lifecycle from here.
 */
public class CletActivity extends BeyondActivity {
	public static JNiView jview = null;
	public static String userData = null;
	public static boolean bGcmEnabled = false;

	static AppThread appThread = null;
	protected CletView view = null;

	/**
	 * Builds the layout, routes touches to the engine and then starts AppThread. This is a
	 * separate overload, not Activity.onCreate(Bundle).
	 */
	public void onCreate(Bundle savedInstanceState, String[] soundNames) {
		// instance is set before super.onCreate, as JletActivity does.
		instance = this;
		super.onCreate(savedInstanceState);

		scrConfig = new ScreenConfig();
		// vg is read only after super.onCreate has run.
		scrConfig.initConfig(this, new Point(vg.getWidth(), vg.getHeight()), true);
		setRequestedOrientation(scrConfig.getScreenMode());

		view = new CletView(this);
		view.setWillNotDraw(false);
		jview = new JNiView(this);
		Rect playerRect = scrConfig.getPlayerRect();
		Rect gameRect = playerRect;
		if (playerRect == null) {
			// Without a screen config the game fills the screen.
			vg.addView(jview, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, 0, 0));
			vg.addView(view, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, 0, 0));
			// Player and game rects both become the full display in pixels, so the touch scale
			// ratios are left as they are.
			android.util.DisplayMetrics dm = getResources().getDisplayMetrics();
			playerRect = gameRect = new Rect(0, 0, dm.widthPixels, dm.heightPixels);
		} else {
			if (scrConfig.getGameDisplayRect() != null) {
				gameRect = scrConfig.getGameDisplayRect();
				// The ratio is game size over player size, e.g. a 480-wide game shown 960 wide
				// gives 0.5.
				view.setScaleRatio((float) gameRect.width() / (float) playerRect.width(),
						(float) gameRect.height() / (float) playerRect.height());
			}
			AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(playerRect.width(),
					playerRect.height(), playerRect.left, playerRect.top);
			vg.addView(jview, lp);
			// Both views share one rect, and the later one (view) lies above jview. It gets its
			// own copy of the params.
			vg.addView(view, new AbsoluteLayout.LayoutParams(lp));
			scrConfig.makeScreen(vg, view, -1);
		}
		// This is the game rect's size, which can differ from the player rect on screen.
		gameDisplaySize = new Point(gameRect.width(), gameRect.height());

		// The engine's input box (AppThread.showInputBox), made as JletActivity makes it but behind
		// the game views: it swallows every touch in its area, and those touches are the game's.
		if(AppProperty.getInt("use_hd_keypad") == 1 || carrier.compareTo("KT") == 0)
		{
			jf = new InputBox(context);
			vg.addView(jf, 0);
			jf.setText("");
			jf.clearFocus();
		}

		view.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent ev) {
				// The SUI overlay takes touches first; the rest go to the engine in game pixels.
				if (view.suiMgr.onTouchEvent(ev, v)) {
					return true;
				}
				// Maps view pixels to game pixels: with x_ratio 0.5, a touch at x 600 reaches the
				// engine as 300.
				int x = (int) (ev.getX() * view.x_ratio);
				int y = (int) (ev.getY() * view.y_ratio);
				// Only DOWN, MOVE and UP reach the engine, always as pointer 0. Other actions are
				// not consumed.
				switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					appThread.BhandleTouchPress(0, x, y);
					break;
				case MotionEvent.ACTION_MOVE:
					appThread.BhandleTouchDrag(0, x, y);
					break;
				case MotionEvent.ACTION_UP:
					appThread.BhandleTouchRelease(0, x, y);
					break;
				default:
					return false;
				}
				return true;
			}
		});

		appThread = new AppThread(this, soundNames);
		appThread.setHolder(view.getHolder());
		appThread.setContext(this);
		// The engine gets the game size, plus the player rect's position and size on screen.
		appThread.setCanvasSize(gameRect.width(), gameRect.height(), playerRect.left,
				playerRect.top, playerRect.width(), playerRect.height());
		isAppCreaed = true;
		appThread.start();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A key with no WIPI code (0) or an action with no WIPI event (negative) goes to the
		// normal view chain.
		int wipiKey = getWipiKeyCode(event.getKeyCode());
		int wipiEvent = getWipiKeyEvent(event.getAction());
		// Enter ends the input box's text (InputBox leaves Enter to the activity); the engine still
		// gets the key and reads the text with getInputBoxString.
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && wipiEvent == 1 && jf != null) {
			jf.onPressEnter();
		}
		// While the input box is active, keys go to the normal view chain so that the field gets
		// them.
		if (wipiKey == 0 || wipiEvent < 0 || (jf != null && jf.objListener != null)) {
			return super.dispatchKeyEvent(event);
		}
		// BhandleKeyEvent takes the key first, then the event type.
		return appThread.BhandleKeyEvent(wipiKey, wipiEvent);
	}

	@Override
	protected void onAppPause() {
		appThread.pltPause();
	}

	@Override
	protected void onAppResume() {
		appThread.pltResume();
	}

	@Override
	protected void onDestroy() {
		// The engine is finished after the platform's own teardown, and onFinish comes last.
		super.onDestroy();
		appThread.pltFinish();
		onFinish();
	}

	/**
	 * Called when the app has ended; subclasses may override.
	 */
	protected void onFinish() {
	}

	public static void handleSendBuyEvent(int event, byte[] data) {
		// Bytes are decoded with the platform default charset; null data stays null.
		appThread.BhandleBuyEvent(event, (data != null) ? new String(data) : null);
	}

	public static void handleNetEvent(int event, int param) {
		// BhandleNetEvent takes param first and event second, the reverse of this method.
		appThread.BhandleNetEvent(param, event);
	}

	public static void DrawBitmap(Bitmap bm, long p) {
		appThread.grpDrawBitmap(bm, p);
	}

	public static void sendWipiKeyEvent(int type, int key) {
		// The arguments are reversed to match BhandleKeyEvent's key, event order.
		appThread.BhandleKeyEvent(key, type);
	}

	public static void sendMotionEvent(int x, int y, int z) {
		appThread.BhandleMotionEvent(x, y, z);
	}

	/**
	 * Paints the SUI overlay over the frame being posted.
	 */
	public void drawsui() {
		view.postInvalidate();
	}

	public void suishow(String layout) {
		view.suishow(layout);
	}

	public void suihide(String layout) {
		view.suihide(layout);
	}

	public void suihideall() {
		view.suihideall();
	}

	public String suiGetValue(int type, String layout) {
		return view.suiGetValue(type, layout);
	}

	public void suiSetValue(int type, String layout, String str) {
		view.suiSetValue(type, layout, str);
	}
}
