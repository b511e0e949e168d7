/*
 * A BaseDetector subclass bound to the ambient temperature sensor. For each event it receives, it
 * only logs the event and calls onDetectionComplete; it never calls the callback itself.
 */
package io.bolt.mibwallet.Detector.temperature;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.util.Log;

import io.bolt.mibwallet.Detector.BaseDetector;
import io.bolt.mibwallet.Detector.Callback;

public class TemperatureDetector extends BaseDetector {
    @Override
    protected void onSensorEventReceived(SensorEvent event, Callback callback) {
        Log.i(TemperatureDetector.class.getSimpleName(), event.toString());
        onDetectionComplete();
    }

    @Override
    protected int getSensorType() {
        return Sensor.TYPE_AMBIENT_TEMPERATURE;
    }
}
