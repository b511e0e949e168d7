/*
 * Hosts the PIN screens in one container view and routes their results. onCreate reads the intent
 * extras and, on first creation only, adds a SettingPinCodeFragment in one of two forms: the
 * after-login form carries session, user, worker and wallet data, and the settings form carries
 * the checked, reset and enabled flags. The fragment callbacks then do one of four things: finish
 * with a result for the caller, swap in a fresh setting fragment, add the login form again after a
 * reset, or open MainActivity with the login data passed on. isPauseActivity comes from the intent
 * and is shared by onBackPressed and by the settings-form fragments it is passed to.
 */
package io.bolt.mibwallet.PinCode;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import io.bolt.mibwallet.Base.MibActivity;
import io.bolt.mibwallet.Data.LoginSessionData;
import io.bolt.mibwallet.Data.LoginSuccessUserData;
import io.bolt.mibwallet.Data.TransactionData;
import io.bolt.mibwallet.Data.UserWorkerData;
import io.bolt.mibwallet.Main.MainActivity;
import io.bolt.mibwallet.R;
import io.bolt.mibwallet.Setting.SettingActivity;
import io.bolt.mibwallet.Utils.SharedPreferencesUtil;

import java.util.ArrayList;

/**
 * ResetPinCodeFragment's onAttach throws a RuntimeException unless its host implements
 * OnResetPinCodeFragmentListener, so this interface cannot be dropped while that fragment is shown
 * here.
 */
public class PinCodeActivity extends MibActivity
        implements ResetPinCodeFragment.OnResetPinCodeFragmentListener,
        SettingPinCodeFragment.OnSettingPinCodeFragmentListener {

    /**
     * Every key is read with getBooleanExtra defaulting to false, so a caller that sets none of
     * them gets the settings form with no reset, not enabled, and back enabled.
     */
    public static final String EXTRA_IS_CHECKED_PIN_CODE = "extra_is_checked_pin_code";
    public static final String EXTRA_IS_RESET_PIN_CODE = "extra_is_reset_pin_code";
    public static final String EXTRA_IS_ENABLED = "extra_is_enabled";
    public static final String EXTRA_IS_PAUSE_ACTIVITY = "extra_is_pause_activity";
    public static final String EXTRA_IS_LOGIN = "extra_is_login";

    private boolean isPauseActivity = false;

    //=========== abstract / default =====================================================================================================//

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.mib_activity_pin_code);

        final boolean isLogin = getIntent().getBooleanExtra(EXTRA_IS_LOGIN, false);

        final boolean isResetPinCode = getIntent().getBooleanExtra(EXTRA_IS_RESET_PIN_CODE, false);

        // Read before the savedInstanceState check, so a recreated activity still gets the flag
        // back from its intent.
        isPauseActivity = getIntent().getBooleanExtra(EXTRA_IS_PAUSE_ACTIVITY, false);

        // A recreated activity gets its PIN fragments back from the saved state.
        if (savedInstanceState != null) {
            // Without this return, each recreation would add another SettingPinCodeFragment on top
            // of the restored one in the same container.
            return;
        }

        if (isLogin) {
            // Each extra is cast unchecked; a missing extra comes back from getSerializableExtra
            // as null and is passed to the fragment as null.
            showSettingPinCodeAfterLogin((LoginSessionData) getIntent().getSerializableExtra(MainActivity.ARG_LOGIN_SESSION_DATA),
                    (LoginSuccessUserData) getIntent().getSerializableExtra(MainActivity.ARG_LOGIN_SUCCESS_USER_DATA),
                    (ArrayList<UserWorkerData>) getIntent().getSerializableExtra(MainActivity.ARG_USER_WORKER_LIST_DATA),

                    (ArrayList<TransactionData>) getIntent().getSerializableExtra(MainActivity.ARG_USER_WALLET_LIST_DATA),
                    getIntent().getStringExtra(MainActivity.ARG_WORKER_NAME), isResetPinCode);
        } else {

            showSettingPinCode(getIntent().getBooleanExtra(EXTRA_IS_CHECKED_PIN_CODE, false),
                    isResetPinCode, getIntent().getBooleanExtra(EXTRA_IS_ENABLED, false));
        }

    }


    /**
     * Uses add rather than replace, which relies on the container being empty; that holds because
     * onCreate only calls this on first creation.
     */
    private void showSettingPinCodeAfterLogin(LoginSessionData loginSessionData, LoginSuccessUserData loginSuccessUserData,
                                              ArrayList<UserWorkerData> userWorkerDataList, ArrayList<TransactionData> transactionDataList, String workerName, boolean isResetPinCode) {

        final FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager == null) {
            return;
        }

        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (fragmentTransaction != null) {
            fragmentTransaction
                    .add(R.id.mib_activity_pin_code_container,
                            SettingPinCodeFragment.newInstance(true, loginSessionData, loginSuccessUserData, userWorkerDataList, transactionDataList, workerName, isResetPinCode))
                    .commit();
        }


    }

    /**
     * Reached only from onLoginResetPinCode.
     */
    private void showSettingPinCodeAfterLoginReset(LoginSessionData loginSessionData, LoginSuccessUserData loginSuccessUserData,
                                                   ArrayList<UserWorkerData> userWorkerDataList, ArrayList<TransactionData> transactionDataList, String workerName, boolean isResetPinCode, boolean isSuccess) {

        // Differs from showSettingPinCodeAfterLogin only by passing isSuccess to the
        // eight-argument newInstance; it also uses add, so the new fragment is layered over
        // whatever the container already holds.
        final FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager == null) {
            return;
        }

        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (fragmentTransaction != null) {
            fragmentTransaction
                    .add(R.id.mib_activity_pin_code_container,
                            SettingPinCodeFragment.newInstance(true, loginSessionData, loginSuccessUserData, userWorkerDataList, transactionDataList, workerName, isResetPinCode, isSuccess))
                    .commit();
        }


    }

    /**
     * The settings form receives isPauseActivity, so the fragment knows whether it was opened with
     * back disabled.
     */
    private void showSettingPinCode(boolean isCheckedPinCode, boolean isResetPinCode, boolean isEnabled) {

        final FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager == null) {
            return;
        }

        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (fragmentTransaction != null) {
            fragmentTransaction
                    .add(R.id.mib_activity_pin_code_container,
                            SettingPinCodeFragment.newInstance(isCheckedPinCode, isResetPinCode, isEnabled, isPauseActivity))
                    .commit();
        }
    }


    /**
     * Reuses the four-argument newInstance in showSettingPinCode's order, so the arguments mean
     * isCheckedPinCode=false, isResetPinCode=true and isEnabled=true. Because replace is not added
     * to the back stack, a back press right after this still finds zero entries and finishes the
     * activity.
     */
    private void replaceWithSettingPinCode() {

        final FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager == null) {
            return;
        }

        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (fragmentTransaction != null) {
            fragmentTransaction
                    .replace(R.id.mib_activity_pin_code_container,
                            SettingPinCodeFragment.newInstance(false, true, true, isPauseActivity))
                    .commit();
        }
    }

    //=========== override / implements ==================================================================================================//

    @Override
    public void onBackPressed() {

        // While the flag is set, back does nothing: no fragment is popped and the activity is not
        // finished.
        if (isPauseActivity) {
            return;
        }

        FragmentManager fm = getSupportFragmentManager();

        // None of this activity's transactions call addToBackStack, so the count here is zero
        // unless a fragment pushed its own entry, and back then closes the screen.
        if (fm.getBackStackEntryCount() == 0) {

            finish();
        } else {

            fm.popBackStack();
            hideKeyboard(this);
        }
    }

    //========== ResetPinCodeFragment.OnResetPinCodeFragmentListener ==================================================================//

    @Override
    public void onBack() {

        // Calls the framework's handler directly, bypassing the override above, so isPauseActivity
        // is not checked on this path.
        super.onBackPressed();
    }

    @Override
    public void onResetPinCode() {

        // SharedPreference 의 PIN Code ==> true
        SharedPreferencesUtil.setPinCode(this, true);

        final Intent intent = new Intent();
        intent.putExtra(SettingActivity.EXTRA_IS_SETTING_PIN, true);
        // setResult must come before finish for the caller to receive RESULT_OK with
        // EXTRA_IS_SETTING_PIN set to true.
        setResult(RESULT_OK, intent);
        finish();
    }

    //========== SettingPinCodeFragment.OnSettingPinCodeFragmentListener ===============================================================//

    @Override
    public void onPinCodeChecked(boolean isChecked) {

        final Intent intent = new Intent();
        // Passes isChecked straight through and, unlike onResetPinCode, writes nothing to
        // SharedPreferences here.
        intent.putExtra(SettingActivity.EXTRA_IS_SETTING_PIN, isChecked);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onShowMainScreen(LoginSessionData loginSessionData, LoginSuccessUserData loginSuccessUserData,
                                 ArrayList<UserWorkerData> userWorkerDataList, String workerName, ArrayList<TransactionData> transactionDataList) {
        //핀코드 다음 그리고 메인 이동
        final Intent intent = new Intent(PinCodeActivity.this, MainActivity.class);
        // Keys match the ones onCreate reads in its login branch.
        intent.putExtra(MainActivity.ARG_LOGIN_SESSION_DATA, loginSessionData);
        intent.putExtra(MainActivity.ARG_LOGIN_SUCCESS_USER_DATA, loginSuccessUserData);
        intent.putExtra(MainActivity.ARG_USER_WORKER_LIST_DATA, userWorkerDataList);
        intent.putExtra(MainActivity.ARG_WORKER_NAME, workerName);
        intent.putExtra(MainActivity.ARG_USER_WALLET_LIST_DATA, transactionDataList);
        // finish after startActivity removes the PIN screen from the task, so back from the main
        // screen does not return here.
        startActivity(intent);
        finish();
    }

    @Override
    public void onLoginResetPinCode(LoginSessionData loginSessionData, LoginSuccessUserData loginSuccessUserData,
                                    ArrayList<UserWorkerData> userWorkerDataList, String workerName,
                                    ArrayList<TransactionData> transactionDataList, boolean isSuccess) {
        // The reset flag is forced to true.
        showSettingPinCodeAfterLoginReset(loginSessionData, loginSuccessUserData, userWorkerDataList, transactionDataList, workerName, true, isSuccess);
    }

    //========== ResetPinCode ==================================================================//
    @Override
    public void onSettingPinCodeScreen() {

        // Called from ResetPinCodeFragment's reset text; the replace swaps that fragment out for a
        // settings fragment in reset mode.
        replaceWithSettingPinCode();
    }
}
