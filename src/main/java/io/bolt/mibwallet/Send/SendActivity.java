/*
 * Hosts the send fragment, opens the barcode scanner when the fragment asks and passes a scanned
 * code back to it. When MAPP.mIsDoubleSecurity is set and a pin code is registered, returning to
 * the foreground after onStop shows the pin code or fingerprint screen. wasStopped and
 * skipSecurityCheck together decide which onStart runs that check. Both back and the fragment's
 * finish close the screen with a slide-down animation.
 */
package io.bolt.mibwallet.Send;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import io.bolt.mibwallet.Barcode.BarcodeCaptureActivity;
import io.bolt.mibwallet.Base.MibActivity;
import io.bolt.mibwallet.FingerPrint.RegisterFingerPrintActivity;
import io.bolt.mibwallet.PinCode.PinCodeActivity;
import io.bolt.mibwallet.R;
import io.bolt.mibwallet.Utils.MAPP;
import io.bolt.mibwallet.Utils.MibLog;
import io.bolt.mibwallet.Utils.SharedPreferencesUtil;

public class SendActivity extends MibActivity implements SendFragment.OnSendFragmentListener {

    /**
     * Sent with the scanner intent and matched in onActivityResult to recognise its reply.
     */
    public static final int BARCODE_READER_REQUEST_CODE = 1; //QR코드 reqCode 값

    /**
     * True from onStop until the next onResume or security check; only then can onStart run a
     * check.
     */
    private boolean wasStopped = false;
    /**
     * When true, the next onStart after a stop clears this flag instead of checking, which skips
     * exactly one check.
     */
    private boolean skipSecurityCheck = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mib_activity_send);

        // A recreated activity keeps the fragment it restored.
        if (savedInstanceState == null) {
            addSendFragment();
        }
    }

    private void addSendFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (fragmentTransaction != null) {
            String simpleName = SendFragment.class.getSimpleName();
            fragmentTransaction.add(R.id.mib_activity_send_container, SendFragment.newInstance(), simpleName).commit();
        }
    }

    private void openBarcodeScanner(){
        Intent callbarcodeReader = new Intent(SendActivity.this, BarcodeCaptureActivity.class);
        startActivityForResult(callbarcodeReader, BARCODE_READER_REQUEST_CODE);
    }

    private void closeScreen() {
        finish();
        // Called right after finish() so the exit uses the stay and sliding_down animations
        // instead of the default.
        overridePendingTransition(R.anim.stay, R.anim.sliding_down);
    }

    private void startSecurityScreen(boolean isFingerPrint) {
        if (isFingerPrint) { //Fingerprint security screen
            Intent intent = new Intent(this, RegisterFingerPrintActivity.class);
            // Both security screens get EXTRA_IS_PAUSE_ACTIVITY set to true.
            intent.putExtra(RegisterFingerPrintActivity.EXTRA_IS_PAUSE_ACTIVITY, true);
            startActivity(intent);
        } else { //Pin code security screen
            Intent intent = new Intent(this, PinCodeActivity.class);
            intent.putExtra(PinCodeActivity.EXTRA_IS_PAUSE_ACTIVITY, true);
            startActivity(intent);
        }
    }

    /**
     * A security screen appears only when a pin code is registered, and the fingerprint login
     * setting picks which one. skipSecurityCheck is set even when no screen is shown, so the next
     * stop and start only clear it.
     */
    private void checkSecurity() {
        //check pin code state
        boolean isRegisteredPinCode = SharedPreferencesUtil.getPinCode(this);
        //check fingerprint login
        boolean isLoginFingerPrint = SharedPreferencesUtil.getFingerPrintLogin(this);
        if (isRegisteredPinCode) { //start security screen
            startSecurityScreen(isLoginFingerPrint);
        }
        wasStopped = false;
        skipSecurityCheck = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // With the static flag off, no security check runs on any return to the foreground.
        if (MAPP.mIsDoubleSecurity) {
            if (wasStopped) {
                if (!skipSecurityCheck) { //check security
                    checkSecurity();
                    wasStopped = false;
                } else {
                    skipSecurityCheck = false;
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        wasStopped = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because of this reset, only an onStart that directly follows onStop sees wasStopped as
        // true.
        wasStopped = false;
    }

    @Override
    public void onBackPressed() {
        closeScreen();
    }

    @Override
    public void onFinish() {
        closeScreen();
    }

    @Override
    public void onQrCodeScanScreen() {
        //show qr code scan screen
        openBarcodeScanner();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0 equals Activity.RESULT_CANCELED, and only that result code is handled here.
        if (resultCode == 0) {
            if (requestCode == BARCODE_READER_REQUEST_CODE) {
                if (data != null) {
                    String qrCode = data.getStringExtra(BarcodeCaptureActivity.EXTRA_BARCODE);
                    MibLog.d("qrCode = " + qrCode);
                    if (!TextUtils.isEmpty(qrCode)) {
                        // The container holds the SendFragment added in onCreate or restored with
                        // the activity, so the cast matches that fragment.
                        SendFragment sendFragment = (SendFragment) getSupportFragmentManager().findFragmentById(R.id.mib_activity_send_container);
                        sendFragment.setQrCode(qrCode);
                    }

                    // Set only when the reply carried data, even if the code was empty. It makes
                    // the next onStart after a stop skip its security check.
                    skipSecurityCheck = true;
                }
            }
        }
    }
}
