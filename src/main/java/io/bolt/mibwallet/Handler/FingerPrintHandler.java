/*
 * Starts a fingerprint authentication and receives its callbacks. Each callback only writes a log
 * line through MibLog.e, and no outcome is passed back to the caller.
 */
package io.bolt.mibwallet.Handler;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

import io.bolt.mibwallet.R;
import io.bolt.mibwallet.Utils.MibLog;

@TargetApi(Build.VERSION_CODES.M)
public class FingerPrintHandler extends FingerprintManager.AuthenticationCallback{

    private Context context = null;

    public FingerPrintHandler(Context context){
        this.context = context;
    }

    public void startAuth(FingerprintManager fingerprintManager, FingerprintManager.CryptoObject cryptoObject){
        // Passes a new CancellationSignal, flags 0 and a null handler. The signal lives only in
        // this local variable, and this object receives every callback.
        CancellationSignal cancellationSgnal = new CancellationSignal();
        fingerprintManager.authenticate(cryptoObject, cancellationSgnal, 0, this, null);
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        MibLog.e("Authentication error = " + errString);
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        MibLog.e("Authentication help = " + helpString);
    }

    @Override
    public void onAuthenticationFailed() {
        // Reads a string resource, so the context given to the constructor must not be null.
        MibLog.e(context.getString(R.string.text_error_not_match_finger_print));
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        MibLog.e("Authentication success");
    }
}
