// Stand-in for the fingerprint library (no registry serves it): it listens through the
// platform's FingerprintManager, the device, and tells the listener what the reader reports.
package com.github.ajalt.reprint.core;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

public class Reprint {

    private static final int MODULE_TAG = 1;

    private static FingerprintManager fingerprintManager;
    private static CancellationSignal cancellationSignal;

    public static void initialize(Context context) {
        fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    public static void authenticate(final AuthenticationListener listener) {
        if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
            listener.onFailure(AuthenticationFailureReason.NO_HARDWARE, true, null, MODULE_TAG, 0);
            return;
        }
        if (!fingerprintManager.hasEnrolledFingerprints()) {
            listener.onFailure(AuthenticationFailureReason.NO_FINGERPRINTS_REGISTERED, true, null, MODULE_TAG, 0);
            return;
        }
        cancellationSignal = new CancellationSignal();
        fingerprintManager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                listener.onSuccess(MODULE_TAG);
            }

            @Override
            public void onAuthenticationFailed() {
                listener.onFailure(AuthenticationFailureReason.AUTHENTICATION_FAILED, false, null, MODULE_TAG, 0);
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // In this stub every error code, including the one a cancelled request raises,
                // reaches the listener as a fatal UNKNOWN, whereas Reprint maps codes such as
                // lockout and timeout to their own reasons.
                listener.onFailure(AuthenticationFailureReason.UNKNOWN, true, errString, MODULE_TAG, errorCode);
            }
        }, null);
    }

    public static void cancelAuthentication() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }
}
