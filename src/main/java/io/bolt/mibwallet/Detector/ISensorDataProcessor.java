/*
 * Decides from rows of sensor samples whether the device is emulated.
 */
package io.bolt.mibwallet.Detector;

public interface ISensorDataProcessor {
    boolean isEmulator(float[][] data);
}
