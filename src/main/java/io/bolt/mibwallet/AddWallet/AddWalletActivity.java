/*
 * Hosts the add-wallet screen, which adds one AddWalletFragment and finishes when that fragment
 * calls onFinish. When MAPP.mIsDoubleSecurity is set, it shows a pin or fingerprint lock screen
 * again after the app comes back from the background. onStop sets isStopped. onStart, which runs
 * before onResume, then sees the flag and calls checkSecurityLock. That call sets
 * skipSecurityCheck, so the onStart that follows the lock screen closing does not launch the lock
 * screen a second time.
 */
package io.bolt.mibwallet.AddWallet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import io.bolt.mibwallet.Base.MibActivity;
import io.bolt.mibwallet.FingerPrint.RegisterFingerPrintActivity;
import io.bolt.mibwallet.PinCode.PinCodeActivity;
import io.bolt.mibwallet.R;
import io.bolt.mibwallet.Utils.MAPP;
import io.bolt.mibwallet.Utils.SharedPreferencesUtil;

public class AddWalletActivity extends MibActivity implements AddWalletFragment.OnAddWalletFragmentListener {
    /**
     * Set in onStop and cleared in onResume. Because onStart runs before onResume, onStart still
     * sees true when the activity returns from being stopped.
     */
    private boolean 					isStopped 					= false;
    /**
     * Set once a lock screen has been launched. The lock screen stops this activity, so the next
     * onStart consumes this flag instead of launching another lock screen.
     */
    private boolean                     skipSecurityCheck           = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mib_activity_add_wallet);

        // On recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) showAddWalletFragment();
    }

    private void showAddWalletFragment() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager == null) return;

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (transaction != null) {
            String tag = AddWalletFragment.class.getSimpleName();

            transaction
                    .add(R.id.mib_activity_add_wallet_container, AddWalletFragment.newInstance(), tag)
                    .commit();
        }
    }

    @Override
    public void onFinish() {
        finish();
    }

    private void openLockScreen(boolean isFingerPrint) {
        if (isFingerPrint) {
            Intent intent = new Intent(this, RegisterFingerPrintActivity.class);
            intent.putExtra(RegisterFingerPrintActivity.EXTRA_IS_PAUSE_ACTIVITY, true);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, PinCodeActivity.class);
            intent.putExtra(PinCodeActivity.EXTRA_IS_PAUSE_ACTIVITY, true);
            startActivity(intent);
        }
    }

    private void checkSecurityLock() {
        boolean isPincode = SharedPreferencesUtil.getPinCode(this);
        boolean isFingerPrint = SharedPreferencesUtil.getFingerPrintLogin(this);

        // The fingerprint setting only chooses which lock screen opens. Nothing is shown unless
        // the pin-code setting is on.
        if (isPincode) {
            openLockScreen(isFingerPrint);
        }

        isStopped = false;
        skipSecurityCheck = true;

    }

    @Override
    protected void onStart() {
        super.onStart();

        if(MAPP.mIsDoubleSecurity) {
            if (isStopped) {
                if (!skipSecurityCheck) {
                    checkSecurityLock();
                    isStopped = false;
                } else {
                    skipSecurityCheck = false;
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
    }
}
