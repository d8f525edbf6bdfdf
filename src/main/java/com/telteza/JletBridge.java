package com.telteza;

/**
 * Base class for Jlet applications. It has standard ways to pause,
 * resume and destroy an application.
 */
public abstract class JletBridge {

    /**
     * The application state: Active.
     */
    public static final int ACTIVE = 1;

    /**
     * The application state: Paused.
     */
    public static final int PAUSED = 2;

    /**
     * The application state: Destroyed.
     */
    public static final int DESTROYED = 0;

    /**
     * The state of the application.
     */
    public int state = PAUSED;

	protected void init(final DisplayBridge dis,
                        final EventQueueBridge eq) {
        dis0 = dis;
        eq0 = eq;
    }

    DisplayBridge dis0;

    EventQueueBridge eq0;

    /**
     * Takes a 4-int event whose first value is the type. The queue decides whether it is accepted.
     */
    boolean postEvent(final int[] event) {
        return eq0.internalPostEvent(event);
    }

    /**
     * Notifies the application to go into the paused state.
     */
    final synchronized void notifyPaused() {
        // Only ACTIVE to PAUSED posts event 100/1, so repeated calls post nothing.
        if (state == ACTIVE) {
            int[] event = new int[4];
            event[0] = EventQueueBridge.APP_EVENT;
            event[1] = EventQueueBridge.APP_STOP;
            eq0.postEvent(event);
            state = PAUSED;
        }
    }

    /**
     * Requests the application to go into the active state.
     */
    final synchronized void requestResumed() {
        // Only PAUSED to ACTIVE posts event 100/2. state starts PAUSED, so the first resume does
        // post.
        if (state == PAUSED) {
            int[] event = new int[4];
            event[0] = EventQueueBridge.APP_EVENT;
            event[1] = EventQueueBridge.APP_RESUME;
            eq0.postEvent(event);
            state = ACTIVE;
        }
    }

    /**
     * Requests the application to exit, unless it is already in the
     * <em>Destroyed</em> state.
     */
    public final void notifyDestroyed() {
        System.out.println("notifyDestroyed");
        if (state == DESTROYED) {
            return;
        } else {
            int[] event = new int[4];
            event[0] = EventQueueBridge.APP_EVENT;
            event[1] = EventQueueBridge.APP_DESTROY;
            eq0.postEvent(event);
        }
    }

    /**
     * Signals the Jlet to perform any cleanup before being destroyed.
     *
     * @param unconditional if <code>true</code> then the Jlet
     * must cleanup and release all resources.
     */
    protected abstract void destroyApp(boolean unconditional);

    /**
     * Signals the Jlet to start and enter the <em>Active</em> state.
     */
    protected abstract void startApp(String[] mainArgs);
}
