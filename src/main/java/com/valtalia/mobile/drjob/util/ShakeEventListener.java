/*
 * Combines each event's three axis values into one magnitude and keeps only the time of the last
 * reported shake.
 */
package com.valtalia.mobile.drjob.util;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Calls its OnShakeListener when an accelerometer reading goes more than SHAKE_THRESHOLD m/s²
 * beyond gravity, at most once every MIN_INTERVAL_MS.
 */
public class ShakeEventListener implements SensorEventListener {
	public static final float SHAKE_THRESHOLD = 8f;
	public static final long MIN_INTERVAL_MS = 1000;

	private OnShakeListener _onShakeListener;
	/**
	 * Lets the first shake fire even when elapsedRealtime is still below one second.
	 */
	private long _lastShakeTime = -MIN_INTERVAL_MS;

	public interface OnShakeListener {
		void onShake();
	}

	public void setOnShakeListener(OnShakeListener listener) {
		_onShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// Example: a reading of (0, 0, 18) gives 18 - 9.81 = 8.19, which is above 8, so it counts;
		// a phone at rest gives about 0.
		double acceleration = Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
		long now = SystemClock.elapsedRealtime();
		if(acceleration > SHAKE_THRESHOLD && now - _lastShakeTime >= MIN_INTERVAL_MS) {
			// The time is recorded even with no listener set, so shakes within the next second are
			// still dropped.
			_lastShakeTime = now;
			if(_onShakeListener != null) {
				_onShakeListener.onShake();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
