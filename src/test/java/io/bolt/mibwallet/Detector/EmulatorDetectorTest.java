/*
 * Checks the emulator detection. EmulatorDetector with a TemperatureDetector reports through a
 * Callback: it answers at once when there is no ambient temperature sensor, and after the first
 * reading when there is one, then unregisters its listener. An error from a detector reaches
 * onError once, with no onDetect. EmulDetector is checked against a sticky battery broadcast and a
 * set kernel version; it changes its answer to true once the build product is set to an emulator
 * image name.
 */
package io.bolt.mibwallet.Detector;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.bolt.mibwallet.Detector.temperature.TemperatureDetector;
import io.bolt.mibwallet.Utils.EmulDetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EmulatorDetectorTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every onDetect answer of the shared caller, in order, so a string like "[false]" proves
     * exactly one answer.
     */
    private final List<Boolean> answers = new ArrayList<>();
    private final Callback caller = new Callback() {
        @Override
        public void onDetect(boolean isDetected) {
            answers.add(isDetected);
        }

        @Override
        public void onError(Exception e) {
            // The shared caller fails the test on any detector error.
            throw new AssertionError(e);
        }
    };

    @Test
    public void theEmulatorCheckAnswersWithAndWithoutTheSensor() {
        // A device without a temperature sensor answers at once.
        new EmulatorDetector(new TemperatureDetector()).detect(app, caller);
        assertEquals("[false]", answers.toString());

        // With the sensor, the answer waits for a reading, and then listening stops.
        answers.clear();
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        Sensor temperature = ShadowSensor.newInstance(Sensor.TYPE_AMBIENT_TEMPERATURE);
        sensors.addSensor(temperature);
        new EmulatorDetector(new TemperatureDetector()).detect(app, caller);
        // With a sensor present, no answer comes until a reading arrives; meanwhile exactly one
        // listener is registered.
        assertTrue(answers.isEmpty());
        assertEquals(1, sensors.getListeners().size());
        // A reading of 21.5 degrees, delivered to every registered listener.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(temperature, new float[]{21.5f}).build());
        assertEquals("[false]", answers.toString());
        // After answering, the detector has removed its listener.
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void aDetectorsErrorReachesTheCallerOnce() {
        Exception failure = new IllegalStateException("the sensor failed");
        List<Exception> errors = new ArrayList<>();
        // The second detector is a lambda that reports an error straight away.
        new EmulatorDetector(new TemperatureDetector(), (context, callback) -> callback.onError(failure))
                .detect(app, new Callback() {
                    @Override
                    public void onDetect(boolean isDetected) {
                        answers.add(isDetected);
                    }

                    @Override
                    public void onError(Exception e) {
                        errors.add(e);
                    }
                });
        // Exactly the same exception, delivered once.
        assertEquals(Collections.singletonList(failure), errors);
        // After an error, onDetect is never called.
        assertTrue(answers.isEmpty());
    }

    @Test
    public void emulDetectorTellsAnEmulatorBuildFromAPhone() {
        // The device's state: its battery, half charged and unplugged, and a phone's kernel.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, 0);
        // Sent as sticky, so a later query for ACTION_BATTERY_CHANGED gets this intent back
        // without a receiver having to be waiting.
        app.sendStickyBroadcast(battery);
        // The real kernel version is saved and restored in the finally block, so later code in the
        // same JVM is not affected by the fake one.
        String kernel = System.getProperty("os.version");
        System.setProperty("os.version", "4.19.113-perf");
        try {
            assertFalse(new EmulDetector(app).isEmulator());
            // Only Build.PRODUCT differs between the two checks, so the product alone changes the
            // answer.
            ShadowBuild.setProduct("sdk_gphone_x86");
            assertTrue(new EmulDetector(app).isEmulator());
        } finally {
            System.setProperty("os.version", kernel);
        }
    }
}
