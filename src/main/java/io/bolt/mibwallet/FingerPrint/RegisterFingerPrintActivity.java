/*
 * Hosts RegisterFingerPrintLoginFragment in a single container, in one of three modes chosen from
 * intent extras: login, pause lock, or registration opened from settings. The fragment reports
 * back through the listener methods. These either return a result to the caller and finish, or
 * start MainActivity or PinCodeActivity and then finish. isPauseActivity is read once in onCreate
 * and later decides whether the back key works.
 */
package io.bolt.mibwallet.FingerPrint;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import io.bolt.mibwallet.Base.MibActivity;
import io.bolt.mibwallet.Data.TransactionData;
import io.bolt.mibwallet.Main.MainActivity;
import io.bolt.mibwallet.PinCode.PinCodeActivity;
import io.bolt.mibwallet.R;
import io.bolt.mibwallet.Setting.SettingActivity;
import io.bolt.mibwallet.Utils.MAPP;
import io.bolt.mibwallet.Utils.SharedPreferencesUtil;

import java.util.ArrayList;

public class RegisterFingerPrintActivity extends MibActivity implements RegisterFingerPrintLoginFragment.OnRegisterFingerPrintLoginFragmentListener {
    public static final String EXTRA_IS_LOGIN = "extra_is_login";
    public static final String EXTRA_IS_CHECKED_FINGER_PRINT_LOGIN = "extra_is_checked_finger_print_login";
    public static final String EXTRA_IS_PAUSE_ACTIVITY = "extra_is_pause_activity";
    /**
     * Copied from EXTRA_IS_PAUSE_ACTIVITY in onCreate. While it is true, onBackPressed does
     * nothing.
     */
    private boolean isPauseActivity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mib_activity_register_finger_print);

        boolean isLogin = getIntent().getBooleanExtra(EXTRA_IS_LOGIN, false);
        boolean isCheckedFingerPrintLogin = getIntent().getBooleanExtra(EXTRA_IS_CHECKED_FINGER_PRINT_LOGIN, false);
        isPauseActivity = getIntent().getBooleanExtra(EXTRA_IS_PAUSE_ACTIVITY, false);

        // Login mode takes priority. The pause flag is only checked when EXTRA_IS_LOGIN is false.
        if (isLogin) {
            // getSerializableExtra returns null when the extra is absent, so the fragment can
            // receive a null list.
            ArrayList<TransactionData> userWalletListData = (ArrayList<TransactionData>) getIntent().getSerializableExtra(MainActivity.ARG_USER_WALLET_LIST_DATA);
            // A recreated activity gets this added fragment back from the saved state.
            if (savedInstanceState == null) {
                showLoginFragment(userWalletListData);
            }
        } else {
            // Both non-login paths use replace, which swaps out any fragment already in the
            // container, including one restored from saved state.
            if (isPauseActivity) {
                showFingerPrintFragment(isCheckedFingerPrintLogin, isPauseActivity);
            } else {
                showRegisterFragment(isCheckedFingerPrintLogin);
            }
        }
    }

    private void showLoginFragment(ArrayList<TransactionData> userWalletListData) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        if (fragmentManager == null) {
            return;
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (transaction != null) {
            // add puts a new fragment on top of whatever the container holds. That is why onCreate
            // calls this only when there is no saved state.
            transaction.add(R.id.mib_activity_register_finger_print_container, RegisterFingerPrintLoginFragment.newInstance(true, userWalletListData)).commit();
        }
    }

    private void showRegisterFragment(boolean isCheckedFingerPrintLogin) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager == null) {
            return;
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (transaction != null) {
            // The one-argument factory gives the registration mode, seeded with the caller's
            // checkbox state.
            transaction.replace(R.id.mib_activity_register_finger_print_container, RegisterFingerPrintLoginFragment.newInstance(isCheckedFingerPrintLogin)).commit();
        }
    }

    private void showFingerPrintFragment(boolean isCheckedFingerPrintLogin, boolean isPauseActivity) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager == null) {
            return;
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (transaction != null) {
            transaction.replace(R.id.mib_activity_register_finger_print_container, RegisterFingerPrintLoginFragment.newInstance(isCheckedFingerPrintLogin, isPauseActivity)).commit();

        }
    }

    @Override
    public void onBack(boolean isCheckedFingerPrintLogin) {
        Intent intent = new Intent();
        intent.putExtra(SettingActivity.EXTRA_IS_SETTING_FINGER_PRINT_LOGIN, isCheckedFingerPrintLogin);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onFail() {
        finish();
    }

    @Override
    public void onShowMainScreen(ArrayList<TransactionData> userWalletDatas) {
        boolean isUserLoginImport = SharedPreferencesUtil.getIsUserLoginImport(this);
        if (isUserLoginImport) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra(MainActivity.ARG_USER_WALLET_LIST_DATA, userWalletDatas);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra(MainActivity.ARG_LOGIN_SESSION_DATA, MAPP.LOGIN_SESSION_DATA);
            intent.putExtra(MainActivity.ARG_LOGIN_SUCCESS_USER_DATA, MAPP.LOGIN_SUCCESS_USER_DATA);
            intent.putExtra(MainActivity.ARG_USER_WORKER_LIST_DATA, MAPP.USER_WORKER_LIST_DATA);
            intent.putExtra(MainActivity.ARG_WORKER_NAME, MAPP.WORKER_NAME);
            intent.putExtra(MainActivity.ARG_USER_WALLET_LIST_DATA, userWalletDatas);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onShowPinCodeLoginScreen(ArrayList<TransactionData> userWalletDatas) {
        Intent intent = new Intent(this, PinCodeActivity.class);
        intent.putExtra(PinCodeActivity.EXTRA_IS_LOGIN, true);
        intent.putExtra(MainActivity.ARG_USER_WALLET_LIST_DATA, userWalletDatas);
        startActivity(intent);
        finish();
    }

    @Override
    public void onShowPinCodeLoginScreen() {
        Intent intent = new Intent(this, PinCodeActivity.class);
        intent.putExtra(PinCodeActivity.EXTRA_IS_PAUSE_ACTIVITY, true);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (isPauseActivity) {
            return;
        } else {
            onBack(SharedPreferencesUtil.getFingerPrintLogin(RegisterFingerPrintActivity.this));
        }
    }
}
