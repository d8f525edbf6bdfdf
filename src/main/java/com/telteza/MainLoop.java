package com.telteza;

import android.graphics.Point;
import android.util.Log;

/**
 * Runs a Jlet app: creates the class named by main_class, gives it its display and event queue,
 * starts it and then takes the queued events until the app is destroyed.
 */
class MainLoop extends Thread {
	private final String mainClass;

	MainLoop(String mainClass) {
		this.mainClass = mainClass;
	}

	/**
	 * The concrete event queue: events are taken by the loop in the order they were posted.
	 */
	static class EventQueue extends EventQueueBridge {
		public boolean postEvent(int[] evt) {
			return internalPostEvent(evt);
		}

		public void getNextEvent(int[] evt) {
			onGetNextEvent(evt);
		}

		/**
		 * App events move the app between states; a repaint request redraws the view.
		 */
		public void dispatchEvent(int[] evt) {
			JletBridge app = JletActivity.app;
			// Marking DESTROYED ends the event loop in run.
			if (evt[0] == APP_EVENT && evt[1] == APP_DESTROY) {
				app.destroyApp(true);
				app.state = JletBridge.DESTROYED;
			} else if (evt[0] == REPAINT_REQ_EVENT && JletActivity.view != null) {
				JletActivity.view.postInvalidate();
			}
		}
	}

	public void run() {
		JletBridge app;
		try {
			// The class must extend JletBridge and have a public no-argument constructor.
			// Otherwise the failure is logged and the thread ends with no app.
			app = (JletBridge) Class.forName(mainClass).newInstance();
		} catch (Exception e) {
			Log.e("MainLoop", "cannot start " + mainClass + ": " + e);
			return;
		}
		Point size = JletActivity.getGameDisplaySize();
		DisplayBridge dis = new DisplayBridge();
		dis.m_w = size.x;
		dis.m_h = size.y;
		// The screen exists before init and startApp, so the app can draw from its first call.
		LcduiBridge.createScreen(size.x, size.y);
		EventQueue eq = new EventQueue();
		app.init(dis, eq);
		// Set before startApp because dispatchEvent reads JletActivity.app.
		JletActivity.app = app;
		app.startApp(new String[0]);
		app.state = JletBridge.ACTIVE;
		JletActivity.isAppCreaed = true;
		if (JletActivity.view != null) {
			JletActivity.view.postInvalidate();
		}
		// One array is reused for every event, and getNextEvent overwrites it.
		int[] evt = new int[EventQueueBridge.EVENT_SIZE];
		while (app.state != JletBridge.DESTROYED) {
			eq.getNextEvent(evt);
			eq.dispatchEvent(evt);
		}
	}
}
