/*
 * Carries a detector's outcome: a yes/no result, or a failure.
 */
package io.bolt.mibwallet.Detector;

public interface Callback {
    void onDetect(boolean isDetected);
    void onError(Exception e);
}
