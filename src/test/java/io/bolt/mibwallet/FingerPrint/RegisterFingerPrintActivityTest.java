/*
 * Covers fingerprint login. Before each test, an imported login is stored with an enabled PIN.
 * Settings turns fingerprint login on and off after a matching scan, and refuses with a toast
 * naming the first missing requirement. At start, the splash routes to the fingerprint screen; a
 * match opens the main screen, and failures count down until the fifth opens the PIN login. On the
 * lock screen, a match finishes the screen and the fifth failure opens the PIN lock. The shadowed
 * fingerprint manager in sensor is the only input: tests set its hardware and enrolled
 * fingerprints, then fire successes or failures.
 */
package io.bolt.mibwallet.FingerPrint;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

import io.bolt.mibwallet.AppRun;
import io.bolt.mibwallet.CustomDialog.FingerPrintAuthPopup;
import io.bolt.mibwallet.Main.MainActivity;
import io.bolt.mibwallet.PinCode.PinCodeActivity;
import io.bolt.mibwallet.R;
import io.bolt.mibwallet.Setting.SettingActivity;
import io.bolt.mibwallet.Splash.SplashActivity;
import io.bolt.mibwallet.Utils.SharedPreferencesUtil;
import io.bolt.mibwallet.Utils.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Fingerprint login: turned on and off from Settings, used at start and on the lock screen. */
@RunWith(RobolectricTestRunner.class)
public class RegisterFingerPrintActivityTest {

    /**
     * The application context, shared by the preferences, the resource strings and the fingerprint
     * manager.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /** The device's fingerprint reader. */
    private final ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));

    /**
     * A random password gives each run its own import. The encoded PIN "97531" plus the enabled
     * flag meet the PIN requirement that settingsNamesWhatFingerprintLoginLacks turns off.
     */
    @Before
    public void savedLoginWithAPin() throws Exception {
        AppRun.grantPermissions();
        AppRun.importLogin("pw" + UUID.randomUUID().toString().substring(0, 8));
        SharedPreferencesUtil.setPinCodeNumber(app, Util.aceEncode("97531"));
        SharedPreferencesUtil.setPinCode(app, true);
    }

    @Test
    public void settingsTurnsFingerprintLoginOnAndOffWithAMatch() {
        // Hardware present with one enrolled fingerprint: both are needed before settings starts
        // the register screen.
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ImageView icon = settings.findViewById(R.id.mib_fragment_setting_finger_print_login_image_view);

        // The same settings screen is used twice: the first pass turns fingerprint login on, the
        // second turns it off, so each pass depends on the state the one before left.
        for (boolean on : new boolean[]{true, false}) {
            settings.findViewById(R.id.mib_fragment_setting_finger_print_view).performClick();
            // Settings starts the register screen for a result; that request intent is used to
            // build the real register activity.
            ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
            RegisterFingerPrintActivity finger = Robolectric.buildActivity(RegisterFingerPrintActivity.class, request.intent).setup().get();

            sensor.authenticationSucceeds();
            Dialog popup = ShadowDialog.getLatestDialog();
            assertTrue(popup instanceof FingerPrintAuthPopup);
            LottieAnimationView animation = popup.findViewById(R.id.mib_dialog_finger_print_auth_animation_view);
            boolean[] played = {false};
            // Counts as played only if the animation starts with its composition loaded, not just
            // that the listener fired.
            animation.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animator) {
                    played[0] = animation.getComposition() != null;
                }
            });
            AppRun.waitUntil("the animation", () -> played[0]);
            // Lets 3100 ms pass after the animation, after which the register screen is expected
            // to be finishing.
            AppRun.idleFor(3100);

            assertTrue(finger.isFinishing());
            // Robolectric does not pass results between separately built activities, so the test
            // hands the code and intent back to settings itself.
            shadowOf(settings).receiveResult(request.intent, shadowOf(finger).getResultCode(), shadowOf(finger).getResultIntent());
            // Turning on shows btn_use_01 and the register toast; turning off shows btn_use_02 and
            // the unregister toast.
            assertEquals(on ? R.drawable.btn_use_01 : R.drawable.btn_use_02, shadowOf(icon.getDrawable()).getCreatedFromResId());
            assertEquals(app.getString(on ? R.string.text_message_register_finger_print : R.string.text_message_unregister_finger_print),
                    ShadowToast.getTextOfLatestToast());
            assertEquals(on, SharedPreferencesUtil.getFingerPrintLogin(app));
        }
    }

    @Test
    public void settingsNamesWhatFingerprintLoginLacks() {
        // The requirements are checked in order: PIN first, then fingerprint hardware, then an
        // enrolled fingerprint. Each tap below clears one of them and expects the next message.
        SharedPreferencesUtil.setPinCode(app, false);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tapFingerprintRow(settings, R.string.text_error_pin_code_activation_is_required_first);
        SharedPreferencesUtil.setPinCode(app, true);
        tapFingerprintRow(settings, R.string.text_error_device_not_supported);
        sensor.setIsHardwareDetected(true);
        tapFingerprintRow(settings, R.string.text_error_available_after_finger_print_registration_in_smart_phone_settings);
        // None of the refused taps started a screen.
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    /**
     * Taps the fingerprint row and expects the given message as the latest toast.
     */
    private void tapFingerprintRow(SettingActivity settings, int toast) {
        settings.findViewById(R.id.mib_fragment_setting_finger_print_view).performClick();
        assertEquals(app.getString(toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void atStartAMatchOpensTheMainScreen() {
        RegisterFingerPrintActivity finger = fromSplash();
        sensor.authenticationSucceeds();
        // 600 ms pass before the next screen is expected.
        AppRun.idleFor(600);
        assertEquals(MainActivity.class.getName(), shadowOf(finger).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theRegisterScreenOpensAndARecreatedLoginScreenKeepsOneFragment() {
        // The register-login screen only has to inflate its layout, checked by its back button.
        RegisterFingerPrintLoginActivity register = Robolectric.buildActivity(RegisterFingerPrintLoginActivity.class).setup().get();
        assertNotNull(register.findViewById(R.id.mib_activity_setting_finger_print_login_back_image_view));

        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        ActivityController<RegisterFingerPrintActivity> login = Robolectric.buildActivity(RegisterFingerPrintActivity.class,
                new Intent(app, RegisterFingerPrintActivity.class).putExtra("extra_is_login", true)).setup();
        // After being recreated, the login screen still holds one fragment, not a second copy, and
        // that fragment still acts on a match.
        login.recreate();
        assertEquals(1, login.get().getSupportFragmentManager().getFragments().size());
        sensor.authenticationSucceeds();
        AppRun.idleFor(600);
        assertEquals(MainActivity.class.getName(), shadowOf(login.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void atStartFailuresCountDownAndTheFifthOpensThePinLogin() {
        RegisterFingerPrintActivity finger = fromSplash();
        // Each of the first four failures shows the remaining count: 4, then 3, 2 and 1, formatted
        // into the same string, and opens nothing.
        for (int left = 4; left > 0; left--) {
            sensor.authenticationFails();
            assertEquals(String.format(app.getString(R.string.text_error_register_finger_print), left), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(finger).getNextStartedActivity());
        }
        // The fifth failure opens the PIN screen in login mode.
        sensor.authenticationFails();
        Intent pin = shadowOf(finger).getNextStartedActivity();
        assertEquals(PinCodeActivity.class.getName(), pin.getComponent().getClassName());
        assertTrue(pin.getBooleanExtra("extra_is_login", false));
    }

    @Test
    public void onTheLockScreenAMatchUnlocksAndTheFifthFailureOpensThePinLock() {
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        // The lock screen is the register activity started with extra_is_pause_activity.
        RegisterFingerPrintActivity finger = lockScreen();
        sensor.authenticationSucceeds();
        // A match just finishes the lock screen, with no new screen.
        assertTrue(finger.isFinishing());

        finger = lockScreen();
        for (int i = 0; i < 5; i++) sensor.authenticationFails();
        Intent pin = shadowOf(finger).getNextStartedActivity();
        assertEquals(PinCodeActivity.class.getName(), pin.getComponent().getClassName());
        // After five failures, the PIN screen opens in lock mode, not login mode.
        assertTrue(pin.getBooleanExtra("extra_is_pause_activity", false));
        assertFalse(pin.getBooleanExtra("extra_is_login", false));
    }

    private RegisterFingerPrintActivity lockScreen() {
        Intent lock = new Intent(app, RegisterFingerPrintActivity.class).putExtra("extra_is_pause_activity", true);
        return Robolectric.buildActivity(RegisterFingerPrintActivity.class, lock).setup().get();
    }

    /**
     * Turns on fingerprint login with ready hardware, checks that the splash routes to the
     * register screen in login mode, and builds that screen.
     */
    private RegisterFingerPrintActivity fromSplash() {
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        SharedPreferencesUtil.setFingerPrintLogin(app, true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = AppRun.nextScreen(splash);
        assertEquals(RegisterFingerPrintActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("extra_is_login", false));
        return Robolectric.buildActivity(RegisterFingerPrintActivity.class, next).setup().get();
    }
}
