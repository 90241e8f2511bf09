/*
 * Registers itself with the accelerometer as soon as it is built and stays registered until
 * pause(). The sensor events themselves are ignored.
 */
package com.ixderio.service;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer from its creation until pause().
 */
public class ShakeListener implements SensorEventListener {
	private final SensorManager sensorManager;

	public ShakeListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// On a device without an accelerometer nothing is registered, and the listener simply
		// never gets events.
		if (accelerometer != null) {
			sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	/**
	 * Unregisters this listener from every sensor it was registered for.
	 */
	public void pause() {
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// No action is bound to a shake.
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
