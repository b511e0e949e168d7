/*
 * Hosts the settings screens. A root settings fragment is added once, and each sub-screen fragment
 * is added on top of it in the same container with a back-stack entry, so back presses remove them
 * one at a time. Fragment callbacks either push a fragment or start the PIN code, fingerprint or
 * wallet management activity for a result. onActivityResult saves the returned flags through
 * SharedPreferencesUtil and refreshes the settings fragment's icons. Four boolean fields
 * coordinate onStop, onStart and onResume. When MAPP.mIsDoubleSecurity is set, a return from the
 * background can reopen a lock screen, but a return from this activity's own children does not.
 */
package io.bolt.mibwallet.Setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import java.util.List;

import io.bolt.mibwallet.Base.MibActivity;
import io.bolt.mibwallet.FingerPrint.RegisterFingerPrintActivity;
import io.bolt.mibwallet.Guide.GuideActivity;
import io.bolt.mibwallet.PinCode.PinCodeActivity;
import io.bolt.mibwallet.R;
import io.bolt.mibwallet.Utils.MAPP;
import io.bolt.mibwallet.Utils.SharedPreferencesUtil;
import io.bolt.mibwallet.WalletManagement.WalletManagementActivity;

public class SettingActivity extends MibActivity implements AboutFragment.OnAboutFragmentListener, ChangePasswordFragment.OnChangePasswordFragmentListener, EmailForNotificationsFragment.OnEmailForNotificationsFragmentListener, NotificationsFragment.OnNotificationsFragmentListener, SettingFragment.OnSettingFragmentListener, TermsAndPolicyFragment.OnTermsAndPolicyFragmentListener
{
    /**
     * Request code 1 serves PIN setup, the PIN on/off check and the guide launch in onResume. Code
     * 2 is a PIN change that only shows a toast, code 3 is fingerprint login, and code 4, written
     * inline, is wallet management.
     */
    public static final int REQ_CODE_SETTING_PIN_CODE = 1;

    public static final int REQ_CODE_CHANGE_PIN_CODE = 2;

    public static final String EXTRA_IS_SETTING_PIN = "extra_is_setting_pin";

    public static final int REQ_CODE_SETTING_FINGER_PRINT_LOGIN = 3;

    public static final String EXTRA_IS_SETTING_FINGER_PRINT_LOGIN = "extra_is_setting_finger_print_login";

    /**
     * Set in onStop and cleared in onResume, so onStart sees it true only when the activity is
     * coming back from being fully hidden.
     */
    private boolean wasStopped = false;
    /**
     * Set after a relock attempt so that the return from the lock screen, which itself stops and
     * restarts this activity, is not counted as a new trip to the background. The next qualifying
     * onStart consumes it.
     */
    private boolean skipLockCheck = false;
    /**
     * Set whenever a child activity is started for a result and cleared in onResume, so onStart
     * skips the lock check on the return from that child.
     */
    private boolean launchedActivity = false;
    /**
     * Keeps the guide from being launched on every onResume of this instance.
     */
    private boolean guideShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mib_activity_setting);

        // A recreated activity gets its settings fragment back from the saved state.
        if (savedInstanceState == null) {
            showSettingFragment();
        }
    }

    /**
     * Added without a back-stack entry, so it stays as the bottom screen and the back-stack count
     * is 0 while it is alone. Its tag, the simple class name, is what onActivityResult uses to
     * find it later.
     */
    private void showSettingFragment()
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager == null)
        {
            return;
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (fragmentTransaction == null)
        {
            return;
        }

        String TAG = SettingFragment.class.getSimpleName();
        SettingFragment settingFragment = SettingFragment.newInstance();
        fragmentTransaction.add(R.id.mib_activity_setting_container, settingFragment, TAG).commit();
    }

    private void showAboutFragment()
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager == null)
        {
            return;
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (fragmentTransaction == null)
        {
            return;
        }

        String TAG = AboutFragment.class.getSimpleName();
        AboutFragment aboutFragment = AboutFragment.newInstance();
        // Adding rather than replacing keeps the settings fragment underneath. The back-stack
        // entry lets one back press remove this screen. For example, settings plus about gives a
        // count of 1; back pops to settings (count 0), and a second back closes the activity.
        fragmentTransaction.add(R.id.mib_activity_setting_container, aboutFragment, TAG).addToBackStack(TAG).commit();
    }

    private void showNotificationsFragment()
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager == null)
        {
            return;
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (fragmentTransaction == null)
        {
            return;
        }

        String TAG = NotificationsFragment.class.getSimpleName();
        NotificationsFragment notificationsFragment = NotificationsFragment.newInstance();
        fragmentTransaction.add(R.id.mib_activity_setting_container, notificationsFragment, TAG).addToBackStack(TAG).commit();
    }

    private void showChangePasswordFragment()
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager == null)
        {
            return;
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (fragmentTransaction == null)
        {
            return;
        }

        String TAG = ChangePasswordFragment.class.getSimpleName();
        ChangePasswordFragment changePasswordFragment = ChangePasswordFragment.newInstance();
        fragmentTransaction.add(R.id.mib_activity_setting_container, changePasswordFragment, TAG).addToBackStack(TAG).commit();
    }

    private void startChangePinCode(boolean isSettingPin)
    {
        // Both PIN change entry points send the same extras (not checked, reset). Only the request
        // code differs, and it picks the result handling: code 1 saves the returned PIN flag and
        // updates the icon, while code 2 only shows a success toast.
        Intent intent = new Intent(this, PinCodeActivity.class);
        intent.putExtra(PinCodeActivity.EXTRA_IS_CHECKED_PIN_CODE, false);
        intent.putExtra(PinCodeActivity.EXTRA_IS_RESET_PIN_CODE, true);
        if (isSettingPin)
        {
            startActivityForResult(intent, REQ_CODE_SETTING_PIN_CODE);
        }
        else
        {
            startActivityForResult(intent, REQ_CODE_CHANGE_PIN_CODE);
        }
        launchedActivity = true;
    }

    private void showEmailForNotificationsFragment()
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager == null)
        {
            return;
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (fragmentTransaction == null)
        {
            return;
        }

        String TAG = EmailForNotificationsFragment.class.getSimpleName();
        EmailForNotificationsFragment emailForNotificationsFragment = EmailForNotificationsFragment.newInstance();
        fragmentTransaction.add(R.id.mib_activity_setting_container, emailForNotificationsFragment, TAG).addToBackStack(TAG).commit();
    }

    private void startFingerPrintRegistration(boolean isCheckedFingerPrintLogin)
    {
        Intent intent = new Intent(this, RegisterFingerPrintActivity.class);
        intent.putExtra(RegisterFingerPrintActivity.EXTRA_IS_CHECKED_FINGER_PRINT_LOGIN, isCheckedFingerPrintLogin);
        startActivityForResult(intent, REQ_CODE_SETTING_FINGER_PRINT_LOGIN);
        launchedActivity = true;
    }

    private void startPinCodeCheck(boolean isCheckedPinCode, boolean isPinCodeOn)
    {
        // Uses request code 1, so an OK result goes through the same path as PIN setup: the
        // returned EXTRA_IS_SETTING_PIN value is saved and shown.
        Intent intent = new Intent(this, PinCodeActivity.class);
        intent.putExtra(PinCodeActivity.EXTRA_IS_CHECKED_PIN_CODE, isCheckedPinCode);
        intent.putExtra(PinCodeActivity.EXTRA_IS_RESET_PIN_CODE, false);
        intent.putExtra(PinCodeActivity.EXTRA_IS_ENABLED, isPinCodeOn);
        startActivityForResult(intent, REQ_CODE_SETTING_PIN_CODE);
        launchedActivity = true;
    }

    private void showTermsAndPolicyFragment()
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager == null)
        {
            return;
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (fragmentTransaction == null)
        {
            return;
        }

        String TAG = TermsAndPolicyFragment.class.getSimpleName();
        TermsAndPolicyFragment termsAndPolicyFragment = TermsAndPolicyFragment.newInstance();
        fragmentTransaction.add(R.id.mib_activity_setting_container, termsAndPolicyFragment, TAG).addToBackStack(TAG).commit();
    }

    private void startWalletManagement()
    {
        Intent intent = new Intent(this, WalletManagementActivity.class);
        // Request code 4 matches the inline branch in onActivityResult, which finishes this screen
        // with result_delete_wallet set to true.
        startActivityForResult(intent, 4);
        launchedActivity = true;
    }

    private void closeSettingScreen()
    {
        finish();
        // Called right after finish to replace the default exit animation: the screen underneath
        // uses the stay animation while this one slides down.
        overridePendingTransition(R.anim.stay, R.anim.sliding_setting_down);
    }

    @Override
    public void onFinish()
    {
        closeSettingScreen();
    }

    @Override
    public void onAboutAppScreen()
    {
        showAboutFragment();
    }

    @Override
    public void onNotificationsScreen()
    {
        showNotificationsFragment();
    }

    @Override
    public void onChangePasswordScreen()
    {
        showChangePasswordFragment();
    }

    @Override
    public void onChangePinCodeScreen(boolean isSettingPin)
    {
        startChangePinCode(isSettingPin);
    }

    @Override
    public void onEmailForNotificationsScreen()
    {
        showEmailForNotificationsFragment();
    }

    @Override
    public void onFingerPrintScreen(boolean isCheckedFingerPrintLogin)
    {
        startFingerPrintRegistration(isCheckedFingerPrintLogin);
    }

    @Override
    public void onPinCodeCheck(boolean isCheckedPinCode, boolean isPinCodeOn)
    {
        startPinCodeCheck(isCheckedPinCode, isPinCodeOn);
    }

    @Override
    public void onTermsAndPolicy()
    {
        showTermsAndPolicyFragment();
    }

    @Override
    public void onLogout()
    {
        // Finishes with result_delete_wallet set to false, so the caller can tell logout from a
        // wallet deletion, which sends true. This uses plain finish, without closeSettingScreen's
        // slide-down animation.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("result_delete_wallet", false);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void onWalletManagementScreen()
    {
        startWalletManagement();
    }

    /**
     * Walks the manager's fragments in list order and returns the first one that is visible, or
     * null if none is.
     */
    public Fragment getVisibleFragment(){
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for(Fragment fragment : fragments){
            if(fragment.isVisible())
                return fragment;
        }
        return null;
    }

    @Override
    public void onBackPressed()
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        int curBackStackCount = fragmentManager.getBackStackEntryCount();

        // A count of 0 means only the root settings fragment is showing, so back closes the whole
        // screen instead of leaving an empty container.
        if(curBackStackCount == 0)
        {
            closeSettingScreen();
        }
        else
        {
            fragmentManager.popBackStack();
        }
    }

    @Override
    public void onBack()
    {
        // Back icons on the sub-screens call the inherited onBackPressed rather than this class's
        // override, so the count-zero close path and its animation are bypassed from there.
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == REQ_CODE_SETTING_PIN_CODE) {
                // A missing extra reads as false, which turns the PIN lock preference off.
                boolean isSettingPinCode = data.getBooleanExtra(EXTRA_IS_SETTING_PIN, false);

                FragmentManager fragmentManager = getSupportFragmentManager();
                if (fragmentManager == null) {
                    return;
                }

                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                if (fragmentTransaction != null) {
                    // Saved before the icon update so the preference and the settings fragment
                    // agree; relockIfNeeded later reads this same preference.
                    SharedPreferencesUtil.setPinCode(this, isSettingPinCode);

                    String TAG = SettingFragment.class.getSimpleName();
                    // Found by the same simple-name tag that showSettingFragment added it under.
                    SettingFragment settingFragment = (SettingFragment) getSupportFragmentManager().findFragmentByTag(TAG);
                    settingFragment.setPinCodeIcon(isSettingPinCode);
                }
            } else if (requestCode == REQ_CODE_SETTING_FINGER_PRINT_LOGIN) {
                boolean isSettingFingerPrintLogin = data.getBooleanExtra(EXTRA_IS_SETTING_FINGER_PRINT_LOGIN, false);

                FragmentManager fragmentManager = getSupportFragmentManager();
                if (fragmentManager == null) {
                    return;
                }

                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                if (fragmentTransaction != null) {
                    SharedPreferencesUtil.setFingerPrintLogin(this, isSettingFingerPrintLogin);

                    String TAG = SettingFragment.class.getSimpleName();
                    SettingFragment settingFragment = (SettingFragment) getSupportFragmentManager().findFragmentByTag(TAG);
                    settingFragment.setFingerPrintLoinIcon(isSettingFingerPrintLogin);
                }
            } else if (requestCode == REQ_CODE_CHANGE_PIN_CODE) {
                Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        Toast.makeText(SettingActivity.this, getString(R.string.text_success_message_change_pin_code), Toast.LENGTH_SHORT).show();
                    }
                };
                // The success toast is posted 200 ms later through this thread's message queue
                // instead of being shown at once.
                handler.sendEmptyMessageDelayed(0, 200);
            }
            else if(requestCode == 4)
            {
                // A successful wallet management return ends the settings screen and tells its
                // caller a wallet was deleted.
                Intent resultIntent = new Intent();
                resultIntent.putExtra("result_delete_wallet", true);
                setResult(RESULT_OK, resultIntent);
                finish();
            }

            // The result arrives after onStart, where launchedActivity already let this return
            // pass, so no pass is kept for the next return to the foreground.
            skipLockCheck = false;
        }
    }

    /**
     * Starts the fingerprint or PIN screen with its pause flag set. It is started without a
     * request code, so its result never reaches onActivityResult and launchedActivity stays false.
     */
    private void openSecurityScreen(boolean finger) {
        if (finger) {
            Intent intent = new Intent(this, RegisterFingerPrintActivity.class);
            intent.putExtra(RegisterFingerPrintActivity.EXTRA_IS_PAUSE_ACTIVITY, true);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, PinCodeActivity.class);
            intent.putExtra(PinCodeActivity.EXTRA_IS_PAUSE_ACTIVITY, true);
            startActivity(intent);
        }
    }

    /**
     * A lock screen opens only when the PIN lock preference is on; the fingerprint preference only
     * chooses which screen. skipLockCheck is set in both cases, so the next qualifying onStart,
     * normally the return from that lock screen, passes without locking again.
     */
    private void relockIfNeeded() {
        boolean pinLock = SharedPreferencesUtil.getPinCode(this);
        boolean finger = SharedPreferencesUtil.getFingerPrintLogin(this);
        if (pinLock)
        {
            openSecurityScreen(finger);
        }
        wasStopped = false;
        skipLockCheck = true;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Trace of a trip to the background with double security on. onStop sets wasStopped and
        // nothing was launched, so on the first onStart skipLockCheck is false and relockIfNeeded
        // opens the lock screen. That screen stops this activity again. On the following onStart
        // skipLockCheck is true, so it is cleared and the method returns without a second lock.
        if (MAPP.mIsDoubleSecurity && (wasStopped) && !launchedActivity) {
            if (skipLockCheck)
            {
                skipLockCheck = false;
                return;
            }

            relockIfNeeded();
            wasStopped = false;
            launchedActivity = false;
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
        // Shows the guide when the preference says it has not been set and this instance has not
        // shown it yet. The guide reuses request code 1.
        if (!SharedPreferencesUtil.getIsSettingGuidePage(this) && !guideShown) {
            Intent guide = new Intent(this, GuideActivity.class);
            guide.putExtra(GuideActivity.EXTRA_SHOW_GUIDE_PAGE_MAIN, false);
            startActivityForResult(guide, REQ_CODE_SETTING_PIN_CODE);
            guideShown = true;
        }
        // Clearing both flags here, after onStart has already read them, resets the lock
        // bookkeeping until the next onStop.
        wasStopped = false;
        launchedActivity = false;
    }
}
