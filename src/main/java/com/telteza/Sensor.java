/*
 * Receives accelerometer readings through the legacy SensorListener interface and forwards them in
 * one of two modes chosen by isClet. In one mode it posts an int event array to JletActivity.app.
 * In the other it calls CletActivity.sendMotionEvent at most once per 100 ms. Both modes negate
 * the x axis while the requested orientation is landscape.
 */
package com.telteza;

import android.content.pm.ActivityInfo;
import android.hardware.SensorListener;
import android.hardware.SensorManager;

public class Sensor implements SensorListener
{
	/**
	 * This field is static, so the last Sensor(boolean) constructed sets the mode for every
	 * instance. The no-argument constructor leaves the mode unchanged.
	 */
	private static boolean isClet = false;
	private long	lastUpdate = -1;
	
	public Sensor()
	{
	}
	
	public Sensor(boolean Clet) 
	{
		isClet = Clet;
	}

	public void onAccuracyChanged(int sensor, int accuracy) 
	{
		
	}

	public void onSensorChanged(int sensor, float[] values) 
	{
		if (sensor == SensorManager.SENSOR_ACCELEROMETER) 
		{	
			if (isClet == false)
			{
				// Values are scaled by 100 and truncated, so 9.81 becomes 981. event[0] tags the
				// array as a sensor event.
				int [] event= new int[4];
				event[0] = EventQueueBridge.SENSOR_EVENT;
				if(JletActivity.instance.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
				{
					event[1] = (int) (-(values[0]*100));
				}
				else
				{
					event[1] = (int) (values[0]*100);
				}
				event[2] = (int) (values[1]*100);
				event[3] = (int) (values[2]*100);
				
				JletActivity.app.postEvent(event);
			}
			else
			{
				// lastUpdate starts at -1, so the first reading always passes the 100 ms check.
				long curTime = System.currentTimeMillis();
	            // only allow one update every 100ms.
				if ((curTime - lastUpdate) > 100) 
				{
					lastUpdate = curTime;
					if(JletActivity.instance.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
					{
						// Values are divided by standard gravity first, so 1 g reads as 100. For
						// example, x = -4.9 gives about -49.97, which truncates to -49 and is
						// negated to 49 in landscape.
						CletActivity.sendMotionEvent((int) (-(values[0]/ SensorManager.GRAVITY_EARTH)*100) 
								, (int) (values[1]/ SensorManager.GRAVITY_EARTH*100)
								, (int) (values[2]/ SensorManager.GRAVITY_EARTH*100));
					}
					else
					{
						CletActivity.sendMotionEvent((int) (values[0]/ SensorManager.GRAVITY_EARTH*100)
								, (int) (values[1]/ SensorManager.GRAVITY_EARTH*100)
								, (int) (values[2]/ SensorManager.GRAVITY_EARTH*100));
					}
				}
			}
		}
	}

}
