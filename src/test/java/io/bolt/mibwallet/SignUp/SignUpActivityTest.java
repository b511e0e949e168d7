/*
 * These Robolectric tests walk the sign-up path from the intro through the keystore screen to the
 * main screen and check the form's checks, the server's rejection of a taken id or email,
 * recreation and the terms page. The helper open takes the intent a screen just started through
 * AppRun.nextScreen, asserts its target class and builds that activity from it, so screens are
 * chained as the app chains them. Accounts are created on the pool server, so fresh gives every
 * run unused ids and emails.
 */
package io.bolt.mibwallet.SignUp;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.UUID;

import io.bolt.mibwallet.AppRun;
import io.bolt.mibwallet.Data.WalletDBData;
import io.bolt.mibwallet.Intro.IntroActivity;
import io.bolt.mibwallet.Main.MainActivity;
import io.bolt.mibwallet.R;
import io.bolt.mibwallet.SQLDB.DbOpenHelper;
import io.bolt.mibwallet.SaveKeyStore.SaveKeystoreActivity;
import io.bolt.mibwallet.Splash.SplashActivity;
import io.bolt.mibwallet.Utils.MAPP;
import io.bolt.mibwallet.Utils.SharedPreferencesUtil;
import io.bolt.mibwallet.Utils.Util;
import io.bolt.mibwallet.WebView.WebViewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

    private static String fresh() {
        // "u" plus the first 12 hex digits of a random UUID without hyphens, 13 characters, which
        // is used for ids, emails and the device id.
        return "u" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = AppRun.nextScreen(from);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /**
     * The password is typed into both password fields, so the pair always matches unless a test
     * changes one afterwards.
     */
    private static void fillForm(Activity signUp, String id, String email, String password) {
        type(signUp, R.id.mib_fragment_user_sign_up_id_edit_text_view, id);
        type(signUp, R.id.mib_fragment_user_sign_up_email_edit_text_view, email);
        type(signUp, R.id.mib_fragment_user_sign_up_password_edit_text_view, password);
        type(signUp, R.id.mib_fragment_user_sign_up_password_confirm_edit_text_view, password);
    }

    /** A device has an ANDROID_ID; Robolectric's has none until one is set. */
    private static void deviceId() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, fresh());
    }

    @Test
    public void aNewUserSignsUpReachesTheMainScreenAndIsLoggedInAgainAtTheNextStart() {
        AppRun.grantPermissions();
        // The full path needs an ANDROID_ID, so one is set before the intro is built.
        deviceId();
        String id = fresh();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        intro.findViewById(R.id.mib_fragment_sign_up_text_view).performClick();
        SignUpActivity signUp = open(intro, SignUpActivity.class);

        // A unique id, a well-formed email and a password of letters, digits and symbols are
        // enough to enable the next button.
        fillForm(signUp, id, id + "@mail.co.example", "abcd12!@");
        View next = signUp.findViewById(R.id.mib_fragment_user_login_next_text_view);
        assertTrue(next.isEnabled());
        next.performClick();
        SaveKeystoreActivity save = open(signUp, SaveKeystoreActivity.class);

        View complete = save.findViewById(R.id.mib_fragment_save_keystore_complete_view);
        save.findViewById(R.id.mib_fragment_save_keystore_download_text_view).performClick();
        // The download runs off the main thread, so the test polls until the download button turns
        // off, which marks the file as written.
        AppRun.waitUntil("the keystore file", () -> !save.findViewById(R.id.mib_fragment_save_keystore_download_text_view).isEnabled());
        assertFalse(complete.isEnabled());
        // The complete button only turns on after the main looper is moved seven seconds ahead, so
        // a delay posted there is what gates it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertTrue(complete.isEnabled());
        complete.performClick();
        MainActivity main = open(save, MainActivity.class);

        String address = Util.aceDecode(SharedPreferencesUtil.getUserWalletAddress(main));
        assertEquals(address, ((TextView) main.findViewById(R.id.mib_fragment_main_address_text_view)).getText().toString());
        // The stored file name, the file under external storage in MIB/ and the stored path must
        // all agree.
        String fileName = Util.aceDecode(SharedPreferencesUtil.getUserWalletKeyStoreFileName(main));
        File keystore = new File(Environment.getExternalStorageDirectory(), "MIB/" + fileName);
        assertTrue(fileName.startsWith("MIB-UTC--") && keystore.isFile());
        assertEquals(keystore.getPath(), Util.aceDecode(SharedPreferencesUtil.getUserWalletKeyStoreFilePath(main)));
        assertEquals(id, Util.aceDecode(SharedPreferencesUtil.getLoginID(main)));
        // Sign-up must leave exactly one wallet row, named "Main Wallet", whose keystore and
        // address decode to the same file name and address.
        DbOpenHelper db = new DbOpenHelper(main).open();
        ArrayList<WalletDBData> wallets = db.getWalletDBData();
        db.close();
        assertEquals(1, wallets.size());
        assertEquals("Main Wallet", wallets.get(0).getWalletName());
        assertEquals(fileName, Util.aceDecode(wallets.get(0).getKeyStore()));
        assertEquals(address, Util.aceDecode(wallets.get(0).getWalletAddress()));

        // The next start: the process starts afresh, only what was stored remains.
        MAPP.LOGIN_SUCCESS_USER_DATA = null;
        MAPP.WORKER_NAME = null;
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent after = AppRun.nextScreen(splash);
        assertEquals(MainActivity.class.getName(), after.getComponent().getClassName());
        // The splash logs in again from stored values alone and refills LOGIN_SUCCESS_USER_DATA,
        // whose first wallet is the one just created.
        assertEquals(id, MAPP.LOGIN_SUCCESS_USER_DATA.getLoginID());
        assertEquals(address, MAPP.LOGIN_SUCCESS_USER_DATA.getUserWalletData().get(0).getAddress());
    }

    /** Registers a user on the pool server as another device would. */
    @Test
    public void aTakenIdOrEmailIsMarkedAndNextStaysOffUntilAllFourFieldsAreValid() throws Exception {
        // The used-email check below relies on AppRun.signUp registering takenEmail for takenId.
        String takenId = fresh(), takenEmail = takenId + "@mail.example";
        AppRun.signUp(takenId, "device-" + takenId, AppRun.newWallet().getAddress());
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        TextView next = signUp.findViewById(R.id.mib_fragment_user_login_next_text_view);
        TextView idGuide = signUp.findViewById(R.id.mib_fragment_user_sign_up_id_guide_text_view);
        TextView emailGuide = signUp.findViewById(R.id.mib_fragment_user_sign_up_email_guide_text_view);

        // The id "abcd" fails the local check, so its guide shows and next stays off.
        fillForm(signUp, "abcd", fresh() + "@mail.example", "abcd1234");
        assertFalse(next.isEnabled());
        assertEquals(View.VISIBLE, idGuide.getVisibility());
        // The taken id passes every local check, and only the server can reject it.
        type(signUp, R.id.mib_fragment_user_sign_up_id_edit_text_view, takenId);
        assertTrue(next.isEnabled());
        // A confirm that differs from the password, or an email without an at sign, turns next off
        // again.
        type(signUp, R.id.mib_fragment_user_sign_up_password_confirm_edit_text_view, "abcd12345");
        assertFalse(next.isEnabled());
        type(signUp, R.id.mib_fragment_user_sign_up_password_confirm_edit_text_view, "abcd1234");
        type(signUp, R.id.mib_fragment_user_sign_up_email_edit_text_view, "no-at-sign.example");
        assertFalse(next.isEnabled());
        type(signUp, R.id.mib_fragment_user_sign_up_email_edit_text_view, fresh() + "@mail.example");
        assertTrue(next.isEnabled());

        next.performClick();
        // The server's answer turns next off; the id guide then shows the used-id message and the
        // email guide stays hidden.
        AppRun.waitUntil("the taken id marked", () -> !next.isEnabled());
        assertEquals(signUp.getString(R.string.text_error_message_used_id), idGuide.getText().toString());
        assertEquals(View.INVISIBLE, emailGuide.getVisibility());

        type(signUp, R.id.mib_fragment_user_sign_up_id_edit_text_view, fresh());
        // With a fresh id and the taken email, only the email guide is marked, and neither attempt
        // starts another screen.
        type(signUp, R.id.mib_fragment_user_sign_up_email_edit_text_view, takenEmail);
        next.performClick();
        AppRun.waitUntil("the taken email marked", () -> !next.isEnabled());
        assertEquals(signUp.getString(R.string.text_error_message_used_email), emailGuide.getText().toString());
        assertEquals(View.VISIBLE, emailGuide.getVisibility());
        assertNull(shadowOf(signUp).getNextStartedActivity());
    }

    /** Turning the device recreates each screen with the one form it showed. */
    @Test
    public void aTurnedSignUpOrKeystoreScreenKeepsOneForm() {
        ActivityController<SignUpActivity> signUp = Robolectric.buildActivity(SignUpActivity.class).setup();
        assertEquals(1, signUp.recreate().get().getSupportFragmentManager().getFragments().size());
        // SaveKeystoreActivity is built from an intent carrying the id, email and password extras,
        // as sign-up passes them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveKeystoreActivity.class)
                .putExtra(SaveKeystoreActivity.EXTRA_USER_ID, fresh())
                .putExtra(SaveKeystoreActivity.EXTRA_USER_EMAIL, fresh() + "@mail.example")
                .putExtra(SaveKeystoreActivity.EXTRA_USER_CONFIRM_PASSWORD, "abcd12!@");
        ActivityController<SaveKeystoreActivity> save = Robolectric.buildActivity(SaveKeystoreActivity.class, intent).setup();
        assertEquals(1, save.recreate().get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void theTermsLinkShowsTheTermsPage() {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        signUp.findViewById(R.id.mib_fragment_user_sign_up_term_text_view).performClick();
        WebViewActivity terms = open(signUp, WebViewActivity.class);

        WebView page = terms.findViewById(R.id.mib_activity_web_view_web_view);
        assertEquals("https://www.wallet.example/mobile/terms_n_mobile.php", shadowOf(page).getLastLoadedUrl());
        // The terms page must have JavaScript turned on as well as having loaded the terms URL.
        assertTrue(page.getSettings().getJavaScriptEnabled());
    }
}
