package io.bolt.mibwallet.Detector;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Listens to one sensor and hands each reading to the subclass. Once the subclass completes the
 * detection, the readings so far are judged by the sensor data processor and the callback gets
 * the answer. A device without the sensor answers at once, from no readings.
 */
public abstract class BaseDetector implements IDetector, SensorEventListener {

    private final ISensorDataProcessor processor = new DefaultSensorDataProcessor();
    private final List<float[]> readings = new ArrayList<>();
    private SensorManager sensorManager = null;
    private Callback callback = null;

    protected abstract void onSensorEventReceived(SensorEvent event, Callback callback);

    protected abstract int getSensorType();

    @Override
    public void detect(Context context, Callback callback) {
        this.callback = callback;
        readings.clear();
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(getSensorType());
        if (sensor == null) {
            onDetectionComplete();
            return;
        }
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (callback == null) return;

        // The processor reads three axes a row.
        readings.add(Arrays.copyOf(event.values, Math.max(3, event.values.length)));
        onSensorEventReceived(event, callback);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    protected void onDetectionComplete() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        Callback answered = callback;
        callback = null;
        if (answered != null) {
            answered.onDetect(processor.isEmulator(readings.toArray(new float[0][])));
        }
    }
}
