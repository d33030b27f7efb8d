/*
 * Reads the orientation sensor and forwards its first value, the azimuth, to one SensorListener
 * after adding the display's rotation. Callbacks are throttled so that at most one reading passes
 * per minInterval milliseconds. start() registers a single event listener, and stop() unregisters
 * it and clears it so that start() can register again. Readings arrive before any SensorListener
 * is set are dropped, and they do not advance the throttle clock.
 */
package com.evrovan.map.android.maps.location;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

public class SensorCtrl {
	
	private Context context = null;
	private SensorManager sensorManager = null;
	private SensorEventListener listener = null;
	/**
	 * Throttle window in milliseconds between delivered readings, 1000 unless changed by
	 * setMinInterval.
	 */
	private int minInterval = 1000; 
	/**
	 * Time of the last delivered reading; starting at 0 lets the first event through.
	 */
	private long lastTime = 0;
	private SensorListener sensorListener = null;

	public SensorCtrl(Context context) {
		this.context = context;
	}
	
	public void start() {
		sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		// Without an orientation sensor on the device nothing is registered, and start() can be
		// called again later.
		if (sensor == null) {
			return;
		}
		if (sensorManager == null) {
			return;
		}

		// Guards against registering a second listener when start() is called twice without
		// stop().
		if (listener == null) {
			listener = new SensorEventListener() {
				@Override
				public void onSensorChanged(SensorEvent event) {
					if (sensorListener == null) {
						return;
					}
					float rotation = event.values[0];
					// The test is strictly greater, so with the default 1000 ms and a delivery at
					// time T, events at T+600 and T+1000 are dropped and one at T+1200 is
					// delivered.
					if (System.currentTimeMillis() - lastTime > minInterval) {
						sensorListener.senserRotationChanged(adjustForDisplayRotation(rotation));
						lastTime = System.currentTimeMillis();
					}
				}
				
				@Override
				public void onAccuracyChanged(Sensor sensor, int accuracy) {
				}
			};
			sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_FASTEST);
		}
	}
	
	/**
	 * Adds 0, 90, 180 or 270 degrees according to the current display rotation, reading it on each
	 * call; for example 300 at ROTATION_90 returns 390, because the sum is returned as is.
	 */
	private float adjustForDisplayRotation(float newRotation) {
        int rotation = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getOrientation();

        float rotationAdjustment = 0.0f;
        if (rotation == Surface.ROTATION_0) {
            rotationAdjustment = 0.0f;
        }
        else if (rotation == Surface.ROTATION_90) {
            rotationAdjustment = 90.0f;
        }
        else if (rotation == Surface.ROTATION_180) {
            rotationAdjustment = 180.0f;
        }
        else if (rotation == Surface.ROTATION_270) {
            rotationAdjustment = 270.0f;
        }
        return newRotation + rotationAdjustment ;
	}
	
	public void stop() {
		if (sensorManager != null && listener != null) {
			sensorManager.unregisterListener(listener);
			// allow a later start() to register again
			listener = null;
		}
	}
	
	/**
	 * Takes effect on the next sensor event, since the throttle test reads minInterval each time.
	 */
	public void setMinInterval(int interval) {
		minInterval = interval;
	}
	
	public void setSensorListener(SensorListener sensorListener) {
		this.sensorListener = sensorListener;
	}
	
	public interface SensorListener {
		public void senserRotationChanged(float rotation);
	}
}
