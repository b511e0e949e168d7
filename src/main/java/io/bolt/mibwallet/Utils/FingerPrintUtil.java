/*
 * Wraps the platform FingerprintManager. Every query first checks that the service exists and has
 * hardware, so a device without one answers false and never starts listening.
 */
package io.bolt.mibwallet.Utils;

import android.app.Activity;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

/**
 * The device's fingerprint reader: whether it has one, whether a finger is enrolled, and listening.
 */
public class FingerPrintUtil {

    private final FingerprintManager fingerprintManager;

    public FingerPrintUtil(Activity activity) {
        // Can be null where the system offers no fingerprint service, which every method checks
        // for.
        fingerprintManager = (FingerprintManager) activity.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    public boolean isFingerHardWare() {
        return fingerprintManager != null && fingerprintManager.isHardwareDetected();
    }

    public boolean isFingerPassCode() {
        return isFingerHardWare() && fingerprintManager.hasEnrolledFingerprints();
    }

    public void initialize(FingerprintManager.AuthenticationCallback callback) {
        if (!isFingerHardWare()) return;

        // Without a crypto object the scan is not bound to a key. A null handler delivers the
        // callback's results on the main looper.
        fingerprintManager.authenticate(null, new CancellationSignal(), 0, callback, null);
    }
}
