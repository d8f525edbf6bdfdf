/*
 * Keeps a fixed circular queue of four-int events that posting threads and one consuming thread
 * share, all guarded by this object's monitor. internalPostEvent writes into the slot after rear,
 * onGetNextEvent reads the slot after front, and left counts the queued events. The consumer waits
 * while left is 0, and every post calls notifyAll to wake it. Subclasses supply postEvent,
 * getNextEvent and dispatchEvent on top of this buffer.
 */
package com.telteza;

public abstract class EventQueueBridge 
{
	//
	// 이벤트 구조체의 사이즈
	//
	public static final int EVENT_SIZE = 4;

	//
	// 전체 이벤트 버퍼갯수
	//
	protected static final int EVENT_BUFFER_COUNT			= 64;   	
	/**
	 * 64 slots of 4 ints each make 256 ints.
	 */
	static final int EVENT_BUFFER_SIZE						= EVENT_SIZE * EVENT_BUFFER_COUNT;   	

	//	
	// 최대 keyPressed 허용 버퍼수  --- 키 반복 입력시 컨트롤 가능.  
	//
	
	static final int EVENT_MAXKEY_COUNT	= 48;

	//
	// JLet의 이벤트 타입
	//
	public static final int APP_EVENT 						= 100;
	public static final int KEY_EVENT 						= 1;
	public static final int POINTER_EVENT           		= 2;
	public static final int SMS_EVENT						= 4;
	public static final int MEDIA_EVENT               		= 4100;
	public static final int RSSI_EVENT 						= 5;
	public static final int BATT_EVENT						= 6;
	public static final int CALL_EVENT 						= 7;
	public static final int ANN_EVENT 						= 8;
	public static final int SENSOR_EVENT					= 9;
	public static final int CHILDSTART_EVENT 						= 101; 
	public static final int CHILDSTOP_EVENT 						= 102; 

	public static final int REPAINT_REQ_EVENT				= 51;


	//
	// 키 이벤트
	//
	public static final int KEY_PRESSED                		= 1;
	public static final int KEY_RELEASED                	= 2;
	public static final int KEY_REPEATED                	= 3;
	public static final int KEY_TYPED                		= 4;

	//
	// 어플리케이션 이벤트
	//
	public static final int APP_STOP						= 1;
	public static final int APP_RESUME						= 2;
	public static final int APP_DESTROY						= 3;

	//
	// 포인터 이벤트 타입
	//  
	public static final int POINT_PRESSED					= 1;
	public static final int POINT_RELEASED					= 2;
	public static final int POINT_DRAGGED					= 5;

	//
	// 어플리케이션 활성 이벤트
	//
	public static final int APP_ACTIVE						= 4;


	/**
	 * This counts the stored events that are not yet read. Posting stops at 56, so it stays
	 * between 0 and 56.
	 */
	protected int left; 
	protected int buf[] = new int[EVENT_BUFFER_SIZE];

	/**
	 * Each index points at the last slot used, so the first event goes into slot 1. Masking with
	 * 63 wraps them because 64 is a power of two.
	 */
	protected int front = 0, rear = 0;    

	protected static MediaBridge event2Clip(int param, int id) {
		return MediaBridge.event2Clip(param, id);
	}

	public boolean enqueEvent(int id, int type, int param1, int param2, int param3)
	{	
		// Packs type and the three parameters into one event; the result is false when the queue
		// refuses it.
		return internalPostEvent(new int[]{type, param1, param2, param3});
	}

	protected void onGetNextEvent(int[] evt)
	{   
		synchronized(this){
			while(left == 0){
				try {
					// An InterruptedException is swallowed and the loop checks again, so an
					// interrupt does not end the wait. evt needs at least four elements.
					wait();
				} catch (InterruptedException e) {
				}
			}

			// For example, front 63 becomes (63 + 1) & 63 = 0.
			front = (front + 1) & (EVENT_BUFFER_COUNT - 1);
			int pos = front * EVENT_SIZE;    		        
			left--;

			evt[0] = buf[pos++];
			evt[1] = buf[pos++];
			evt[2] = buf[pos++];
			evt[3] = buf[pos++];
		}
	}

	private int el[] = new int [EVENT_SIZE];	
	/**
	 * Reads the slot at rear, the last event written, even if it has already been consumed.
	 */
	private void getLastEvent(int[] evt)
	{   
		synchronized(this) {
			int pos = rear;	// 00 ~ (EVENT_MAX_BUFFER-1)
			pos *= EVENT_SIZE;

			evt[0] = buf[pos++];
			evt[1] = buf[pos++];
			evt[2] = buf[pos++];
			evt[3] = buf[pos++];
		}
	} 

	public synchronized boolean internalPostEvent(int[] evt)
	{
		boolean accepted = true;

		int param3 = evt[3];

		// 41번 이벤트가 직전 이벤트와 같으면 다시 적재하지 않는다
		if(41 == (evt[0]) && left > 5) 
		{			
			this.getLastEvent(el);
			if (el[0] == evt[0] && el[1] == evt[1] && el[2] == evt[2] && el[3] == evt[3]) 
			{   
				this.notifyAll();
				return true;
			}
		}

		// The queue refuses everything once 64 - 64/8 = 56 events are waiting. KEY_PRESSED events
		// are refused from 48 onward, which keeps room for other events.
		if(EVENT_BUFFER_COUNT - (EVENT_BUFFER_COUNT / 8) <= left)
		{
			this.notifyAll();
			accepted = false;
		}
		else if(EventQueueBridge.KEY_PRESSED == (evt[0]) && EVENT_MAXKEY_COUNT <= left)	
		{
			this.notifyAll();
			accepted = false;
		}
		else 
		{
			rear += 1;
			// For example, rear 63 wraps to 0 and writes ints 0..3.
			rear &= (EVENT_BUFFER_COUNT - 1);    			// 00 ~ (EVENT_MAX_BUFFER-1)
			int pos = rear * EVENT_SIZE;    			// 0,4,8,12..., (EVENT_MAX_BUFFER-1)*EVENT_SIZE
			
			this.buf[pos++] = evt[0];
			this.buf[pos++] = evt[1];
			this.buf[pos++] = evt[2];
			this.buf[pos++] = evt[3];    			
			this.left++;   

			this.notifyAll();
		}

		return accepted;
	}

	public abstract boolean postEvent(int[] evt);
	public abstract void getNextEvent(int[] evt);
	public abstract void dispatchEvent(int[] evt);    
}
