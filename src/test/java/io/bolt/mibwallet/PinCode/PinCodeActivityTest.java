/*
 * Tests the PIN flows of PinCodeActivity under Robolectric: setting, changing and turning off the
 * PIN from Settings, unlocking at start, the lock shown when a screen comes back, and forgot-PIN
 * by keystore password. Before each test, permissions are granted and a login is imported under a
 * random password, which the forgot-PIN dialog must accept. The helpers use a shared pattern:
 * child starts the PIN screen that Settings asked for and remembers the request, and returnResult
 * sends that screen's result back by hand, so the two must be called in that order. Typing always
 * targets the topmost fragment, and each PIN is followed by an idle so the screen's delayed steps
 * run.
 */
package io.bolt.mibwallet.PinCode;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.UUID;

import io.bolt.mibwallet.AddWallet.AddWalletActivity;
import io.bolt.mibwallet.AppRun;
import io.bolt.mibwallet.Data.TransactionData;
import io.bolt.mibwallet.FingerPrint.RegisterFingerPrintActivity;
import io.bolt.mibwallet.Main.MainActivity;
import io.bolt.mibwallet.R;
import io.bolt.mibwallet.Send.SendActivity;
import io.bolt.mibwallet.Setting.SettingActivity;
import io.bolt.mibwallet.Splash.SplashActivity;
import io.bolt.mibwallet.TransactionDetail.TransactDetailActivity;
import io.bolt.mibwallet.Utils.SharedPreferencesUtil;
import io.bolt.mibwallet.Utils.Util;
import io.bolt.mibwallet.WalletManagement.WalletManagementActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** PIN: set, change and turn off from Settings; unlock at start; lock after leaving; forgot PIN. */
@RunWith(RobolectricTestRunner.class)
public class PinCodeActivityTest {

    /**
     * The application context is shared by every test for resources and preferences.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The password is fresh for every test. The forgot-PIN tests type it, or a wrong variant of
     * it, into the dialog.
     */
    private String password;
    /**
     * child sets this and returnResult reads it, so each result is paired with the last screen
     * child opened.
     */
    private Intent request;

    @Before
    public void savedLogin() throws Exception {
        AppRun.grantPermissions();
        // The first eight characters of a UUID string are hex digits, so the password is "pw"
        // followed by 8 random hex digits.
        password = "pw" + UUID.randomUUID().toString().substring(0, 8);
        AppRun.importLogin(password);
    }

    @Test
    public void settingsSetsChangesAndTurnsOffThePin() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ImageView pinIcon = settings.findViewById(R.id.mib_fragment_setting_pin_code_check_box);

        // First PIN: five digits, twice.
        settings.findViewById(R.id.mib_fragment_setting_pin_code_view).performClick();
        PinCodeActivity pin = child(settings);
        typePin(pin, "24680");
        assertEquals(app.getString(R.string.text_input_re_pin_number), message(pin).getText().toString());
        typePin(pin, "24680");
        returnResult(settings, pin);
        // btn_use_01 is the drawable the switch shows when the PIN is on, and btn_use_02 when it
        // is off.
        assertEquals(R.drawable.btn_use_01, shadowOf(pinIcon.getDrawable()).getCreatedFromResId());
        // The toast is shown after a short delay, so the looper is idled before it is read.
        AppRun.idleFor(300);
        assertEquals(app.getString(R.string.text_message_pin_code_has_been_set), ShadowToast.getTextOfLatestToast());
        assertTrue(SharedPreferencesUtil.getPinCode(app));

        // Change: a wrong current PIN is refused, the right one lets a new PIN be entered twice.
        settings.findViewById(R.id.mib_fragment_setting_change_pin_code_view).performClick();
        pin = child(settings);
        assertEquals(app.getString(R.string.text_input_current_pin_number), message(pin).getText().toString());
        // A wrong current PIN only toasts and keeps the screen open; the right one moves on to the
        // new PIN entered twice.
        typePin(pin, "11111");
        assertEquals(app.getString(R.string.text_error_not_match_pin_code), ShadowToast.getTextOfLatestToast());
        typePin(pin, "24680");
        typePin(pin, "13579");
        typePin(pin, "13579");
        returnResult(settings, pin);
        AppRun.idleFor(300);
        assertEquals(app.getString(R.string.text_success_message_change_pin_code), ShadowToast.getTextOfLatestToast());
        // The PIN is stored encoded, and storedPin decodes it for comparison.
        assertEquals("13579", storedPin());

        // Off: the current PIN turns the PIN off, and fingerprint login with it.
        SharedPreferencesUtil.setFingerPrintLogin(app, true);
        settings.findViewById(R.id.mib_fragment_setting_pin_code_view).performClick();
        pin = child(settings);
        typePin(pin, "13579");
        returnResult(settings, pin);
        assertEquals(R.drawable.btn_use_02, shadowOf(pinIcon.getDrawable()).getCreatedFromResId());
        assertEquals(app.getString(R.string.text_message_pin_code_fingerprint_login_disabled), ShadowToast.getTextOfLatestToast());
        assertFalse(SharedPreferencesUtil.getPinCode(app));
        assertFalse(SharedPreferencesUtil.getFingerPrintLogin(app));
        ImageView fingerIcon = settings.findViewById(R.id.mib_fragment_setting_finger_print_login_image_view);
        assertEquals(R.drawable.btn_use_02, shadowOf(fingerIcon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void withAPinTheSplashOpensThePinScreenWhichRefusesAWrongPinAndOpensMain() {
        setPin("97531");
        // fromSplash also checks that the splash itself routed to the PIN screen.
        PinCodeActivity pin = fromSplash();

        typePin(pin, "97530");
        assertEquals(app.getString(R.string.text_error_not_match_pin_code), ShadowToast.getTextOfLatestToast());
        // A wrong PIN clears the field for the next try and starts no screen.
        assertEquals("", pinField(pin).getText().toString());
        assertNull(shadowOf(pin).getNextStartedActivity());

        typePin(pin, "97531");
        assertEquals(MainActivity.class.getName(), shadowOf(pin).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forgotPinAtStartTakesTheKeystorePasswordThenANewPin() {
        setPin("97531");
        PinCodeActivity pin = fromSplash();

        // The dialog asks for the keystore password of the imported login, not for an old PIN.
        Dialog popup = openForgotPin(pin);
        unlock(popup, "wrong" + password);
        assertEquals(app.getString(R.string.text_message_passwords_do_not_match), ShadowToast.getTextOfLatestToast());
        // A wrong password leaves the dialog open with the mismatch toast.
        assertTrue(popup.isShowing());
        unlock(popup, password);
        assertFalse(popup.isShowing());

        // After the password is accepted, the topmost PIN fragment asks for a new PIN.
        assertEquals(app.getString(R.string.text_new_input_pin_number), message(pin).getText().toString());
        typePin(pin, "86420");
        typePin(pin, "86420");
        // At start, the new PIN entered twice leads straight on to the main screen.
        assertEquals(MainActivity.class.getName(), shadowOf(pin).getNextStartedActivity().getComponent().getClassName());
        assertEquals("86420", storedPin());
    }

    @Test
    public void forgotPinOnTheLockScreenSavesTheNewPin() {
        setPin("97531");
        // extra_is_pause_activity opens the PIN screen as a lock over another screen rather than
        // as the start route.
        PinCodeActivity pin = Robolectric.buildActivity(PinCodeActivity.class,
                new Intent(app, PinCodeActivity.class).putExtra("extra_is_pause_activity", true)).setup().get();

        unlock(openForgotPin(pin), password);
        typePin(pin, "75319");
        typePin(pin, "75319");
        // As a lock, the screen finishes after the new PIN, handing control back to the screen
        // below, and starts nothing.
        assertTrue(pin.isFinishing());
        assertEquals("75319", storedPin());
    }

    @Test
    public void aRecreatedLockScreenKeepsOnePinFragmentAndStillUnlocks() {
        setPin("97531");
        ActivityController<PinCodeActivity> lock = Robolectric.buildActivity(PinCodeActivity.class,
                new Intent(app, PinCodeActivity.class).putExtra("extra_is_pause_activity", true)).setup();
        // The recreate rebuilds the activity from its saved state. Only one fragment may exist
        // afterwards, or typing into the topmost one would miss the one that checks the PIN.
        lock.recreate();
        PinCodeActivity pin = lock.get();
        assertEquals(1, pin.getSupportFragmentManager().getFragments().size());
        typePin(pin, "97531");
        assertTrue(pin.isFinishing());
    }

    @Test
    public void screensLockWhenTheAppComesBackAndBackCannotPassTheLock() {
        setPin("97531");
        Class<?>[] screens = {MainActivity.class, SendActivity.class, SettingActivity.class,
                AddWalletActivity.class, WalletManagementActivity.class, TransactDetailActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // Odd indexes turn fingerprint login on, so the six screens alternate between the
            // fingerprint lock and the PIN lock.
            boolean finger = i % 2 == 1;
            SharedPreferencesUtil.setFingerPrintLogin(app, finger);
            Intent intent = new Intent(app, screens[i]);
            // The detail screen needs a TransactionData extra to start, so an empty one is passed.
            if (screens[i] == TransactDetailActivity.class) intent.putExtra("extra_transaction_data", new TransactionData());
            ActivityController<? extends Activity> screen =
                    Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent).setup();
            AppRun.idleFor(1000);
            // Start-up may launch screens of its own. Clearing them makes sure the next started
            // screen after the return is the lock.
            shadowOf(screen.get()).clearNextStartedActivities();

            // Pause, stop, restart and resume stand in for the app leaving the foreground and
            // coming back.
            screen.pause().stop().restart().resume();
            Intent lock = AppRun.nextScreen(screen.get());
            Class<?> expected = finger ? RegisterFingerPrintActivity.class : PinCodeActivity.class;
            assertEquals(screens[i].getSimpleName(), expected.getName(), lock.getComponent().getClassName());
            assertTrue(lock.getBooleanExtra("extra_is_pause_activity", false));

            Activity lockScreen = Robolectric.buildActivity(expected.asSubclass(Activity.class), lock).setup().get();
            // Back on either lock screen must not finish it; otherwise it would reveal the screen
            // below.
            lockScreen.onBackPressed();
            assertFalse(lockScreen.isFinishing());
            // Only the PIN lock is unlocked here. The fingerprint lock is just checked to hold
            // against back.
            if (!finger) {
                typePin((PinCodeActivity) lockScreen, "97531");
                assertTrue(lockScreen.isFinishing());
            }
            // Each screen is torn down before the next one is built, so earlier screens do not
            // react to later resumes.
            screen.pause().stop().destroy();
        }
    }

    private void setPin(String pin) {
        // The PIN is written encoded with Util.aceEncode, the form storedPin decodes, and the flag
        // marks the PIN as on.
        SharedPreferencesUtil.setPinCodeNumber(app, Util.aceEncode(pin));
        SharedPreferencesUtil.setPinCode(app, true);
    }

    private String storedPin() {
        return Util.aceDecode(SharedPreferencesUtil.getPinCodeNumber(app));
    }

    private PinCodeActivity fromSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = AppRun.nextScreen(splash);
        assertEquals(PinCodeActivity.class.getName(), next.getComponent().getClassName());
        // extra_is_login marks this PIN screen as the start route that leads on to the main
        // screen.
        assertTrue(next.getBooleanExtra("extra_is_login", false));
        return Robolectric.buildActivity(PinCodeActivity.class, next).setup().get();
    }

    /** Opens the screen the settings started for a result. */
    private PinCodeActivity child(SettingActivity settings) {
        // This takes the request off the shadow's queue, so each call sees the next screen
        // Settings asked for.
        request = shadowOf(settings).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(PinCodeActivity.class, request).setup().get();
    }

    /** Hands the finished screen's result back to the settings. */
    private void returnResult(SettingActivity settings, Activity child) {
        assertTrue(child.isFinishing());
        ShadowActivity shadow = shadowOf(child);
        // Robolectric does not deliver results between activities by itself, so the child's code
        // and data are passed to Settings here.
        shadowOf(settings).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
    }

    /** The PIN fragment on top: the forgot-PIN path adds a new one over the first. */
    private View top(FragmentActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // The last fragment the manager lists is taken as the one showing.
        return fragments.get(fragments.size() - 1).getView();
    }

    private EditText pinField(FragmentActivity activity) {
        return top(activity).findViewById(R.id.mib_fragment_setting_pin_code_edit_text);
    }

    private TextView message(FragmentActivity activity) {
        return top(activity).findViewById(R.id.mib_fragment_setting_pin_code_message_text_view);
    }

    /** Types the digits one by one, then waits out the screen's half-second pauses. */
    private void typePin(FragmentActivity activity, String digits) {
        EditText field = pinField(activity);
        // Digits are appended one at a time, so the field sees each length in turn, as when typed.
        for (char digit : digits.toCharArray()) field.append(String.valueOf(digit));
        AppRun.idleFor(1100);
    }

    private Dialog openForgotPin(FragmentActivity activity) {
        top(activity).findViewById(R.id.mib_fragment_setting_forgot_pin_code_text_view).performClick();
        // The forgot-PIN click is expected to show a dialog, and the latest dialog is taken to be
        // it.
        return ShadowDialog.getLatestDialog();
    }

    /** Types the keystore password and confirms; waits for the unlock's answer. */
    private void unlock(Dialog popup, String keystorePassword) {
        ((EditText) popup.findViewById(R.id.mib_dialog_forgot_pin_code_email_edit_text)).setText(keystorePassword);
        // Toasts are cleared so the wait below reacts only to a toast caused by this click.
        ShadowToast.reset();
        popup.findViewById(R.id.mib_dialog_forgot_pin_code_confirm_text_view).performClick();
        // The wait ends either way: a right password closes the dialog, and a wrong one leaves it
        // open but toasts.
        AppRun.waitUntil("the keystore unlock", () -> !popup.isShowing() || ShadowToast.getTextOfLatestToast() != null);
        // The extra idle lets work posted after the answer, such as switching the PIN fragment,
        // run before the caller asserts.
        AppRun.idleFor(200);
    }
}
