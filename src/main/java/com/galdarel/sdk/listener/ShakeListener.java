/*
 * Detects shakes from the accelerometer and forwards each accepted one to a single callback.
 * newInstance builds the one shared object, and start registers it with the sensor service. The
 * system then calls onSensorChanged, which filters readings by strength and by time since the last
 * accepted shake before invoking onShake.
 */
package com.galdarel.sdk.listener;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇检测(加速度传感器), 全局共用一个实例
 */
public class ShakeListener implements SensorEventListener {
	// 两次摇晃的最小间隔(毫秒)与加速度阈值(去除重力后)
	private static final int SHAKE_INTERVAL = 1000;
	private static final float SHAKE_THRESHOLD = 12f;
	private static ShakeListener instance;
	private final SensorManager sensorManager;
	private OnShakeListener onShakeListener;
	private boolean started;
	private long lastShake;

	public interface OnShakeListener {
		void onShake();
	}

	private ShakeListener(Context context) {
		sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
	}

	public static synchronized ShakeListener newInstance(Context context) {
		// Later calls return the first instance and ignore their context argument.
		if (instance == null) {
			instance = new ShakeListener(context);
		}
		return instance;
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	public void start() {
		// A second start while registered does nothing; started holds registerListener's result,
		// so a failed registration lets start try again.
		if (started || sensorManager == null) {
			return;
		}
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			started = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		// A device at rest reads about 9.81, giving a force near 0, while a reading of 25 gives
		// about 15.2, which passes the threshold of 12.
		double force = Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
		long now = System.currentTimeMillis();
		// lastShake starts at 0, so the first strong reading fires; another within 1000 ms of it
		// is dropped.
		if (force > SHAKE_THRESHOLD && now - lastShake > SHAKE_INTERVAL) {
			lastShake = now;
			if (onShakeListener != null) {
				onShakeListener.onShake();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
