/*
 * Shows one transaction in TransactDetailFragment. Its callbacks either finish the activity or
 * open the transaction's page on the block explorer in a browser. It also locks the screen again
 * when the app comes back from the background. onStop, onStart and onResume share three flags that
 * decide whether the PIN or fingerprint screen is shown, so that returning from that screen does
 * not trigger it again. The check runs only while MAPP.mIsDoubleSecurity is true.
 */
package io.bolt.mibwallet.TransactionDetail;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import io.bolt.mibwallet.Base.MibActivity;
import io.bolt.mibwallet.Data.TransactionData;
import io.bolt.mibwallet.FingerPrint.RegisterFingerPrintActivity;
import io.bolt.mibwallet.PinCode.PinCodeActivity;
import io.bolt.mibwallet.R;
import io.bolt.mibwallet.Utils.MAPP;
import io.bolt.mibwallet.Utils.MibLog;
import io.bolt.mibwallet.Utils.SharedPreferencesUtil;

public class TransactDetailActivity extends MibActivity implements TransactDetailFragment.OnTransactDetailFragmentListener {

    /**
     * The key for the TransactionData extra; onCreate casts the value read under it to that type.
     */
    public static final String EXTRA_TRANSACTION_DATA = "extra_transaction_data";

    /**
     * Set in onStop, and cleared in onResume and after a lock check. onStart opens the lock screen
     * only when it is true.
     */
    private boolean isStopped = false;
    /**
     * Set once the lock check has run, so the next onStart, which happens when the lock screen
     * closes, clears it instead of locking again.
     */
    private boolean skipLockCheck = false;
    private boolean isSecurityPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mib_activity_transaction_detail);
        final TransactionData data = (TransactionData) getIntent().getSerializableExtra(EXTRA_TRANSACTION_DATA);
        // Without transaction data no fragment is added and the screen stays empty. A recreated
        // activity keeps the fragment it restored.
        if (data != null && savedInstanceState == null) {
            showDetailFragment(data);
        }
    }

    private void showDetailFragment(TransactionData data) {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager == null) return;

        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (fragmentTransaction == null) return;

        String screenName = TransactDetailFragment.class.getSimpleName();
        fragmentTransaction.add(R.id.mib_activity_transaction_detail_container, TransactDetailFragment.newInstance(data), screenName).commit();
    }

    private void openScanSite(String txHash) {
        if (TextUtils.isEmpty(txHash)) return;

        try {
            Uri uri = Uri.parse("https://www.explorer.example/tx/" + txHash);
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(browserIntent);
        } catch (ActivityNotFoundException e) {
            // If no app can handle ACTION_VIEW for the URL, startActivity throws. The error is
            // logged and the detail screen stays.
            MibLog.e("You don't have any browser to open web page");
        }
    }

    @Override
    public void onBack() {
        finish();
    }

    @Override
    public void onShowScanSite(String txHash) {
        if (TextUtils.isEmpty(txHash)) return;
        openScanSite(txHash);
    }

    private void openSecurityScreen(boolean fingerPrint) {
        if (fingerPrint) {
            Intent intent = new Intent(this, RegisterFingerPrintActivity.class);
            // Both lock screens get EXTRA_IS_PAUSE_ACTIVITY true. Neither is started for a result,
            // so this activity learns nothing about the outcome.
            intent.putExtra(RegisterFingerPrintActivity.EXTRA_IS_PAUSE_ACTIVITY, true);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, PinCodeActivity.class);
            intent.putExtra(PinCodeActivity.EXTRA_IS_PAUSE_ACTIVITY, true);
            startActivity(intent);
        }
    }

    // pinCode 확인해서 등록했으면 fingerPrint 보여줌. 아니면 핀코드만
    private void checkSecurityLock() {
        // With no PIN registered nothing opens, but skipLockCheck is still set, so the next return
        // from the background skips the check once.
        boolean pinCode = SharedPreferencesUtil.getPinCode(this);
        boolean fingerPrint = SharedPreferencesUtil.getFingerPrintLogin(this);
        if (pinCode) {
            openSecurityScreen(fingerPrint);
        }
        isStopped = false;
        skipLockCheck = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Example: the user leaves the app, and onStop sets isStopped. On return, onStart finds
        // isStopped true and skipLockCheck false, so checkSecurityLock opens the lock screen. That
        // stops this activity again. When the lock screen finishes, onStart sees skipLockCheck
        // true, clears it, and shows nothing.
        if (MAPP.mIsDoubleSecurity) {
            if (isStopped && !isSecurityPending) {
                if (!skipLockCheck) {
                    checkSecurityLock();
                    isStopped = false;
                    isSecurityPending = false;
                } else {
                    skipLockCheck = false;
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isStopped = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isStopped = false;
        // Reaching onResume means the activity is in front again, so any earlier stop is over.
        isSecurityPending = false;
    }
}
