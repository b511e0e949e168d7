/*
 * These Robolectric tests drive the settings screen as a user would and check what it shows, what
 * it starts, the result it returns and what stays stored. Each test first writes preferences and
 * the static MAPP login objects. It then builds SettingActivity, usually through openSettings,
 * clicks views and reads texts, started intents and the wallet database. Logged-in cases go
 * through logInWithNewAccount, which signs a real account up through AppRun, while imported-wallet
 * cases use storeWallet alone. Both logout paths share assertLoggedOut, and clicks that show a
 * dialog or swap a fragment are followed by idle before the new views are read.
 */
package io.bolt.mibwallet.Setting;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.Volley;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.web3j.crypto.Credentials;

import java.time.Duration;
import java.util.Locale;
import java.util.UUID;

import io.bolt.mibwallet.AppRun;
import io.bolt.mibwallet.Data.LoginSessionData;
import io.bolt.mibwallet.Data.LoginSuccessUserData;
import io.bolt.mibwallet.Intro.IntroActivity;
import io.bolt.mibwallet.Main.MainActivity;
import io.bolt.mibwallet.PinCode.PinCodeActivity;
import io.bolt.mibwallet.R;
import io.bolt.mibwallet.SQLDB.DbOpenHelper;
import io.bolt.mibwallet.Splash.SplashActivity;
import io.bolt.mibwallet.Utils.MAPP;
import io.bolt.mibwallet.Utils.MibManager;
import io.bolt.mibwallet.Utils.SharedPreferencesUtil;
import io.bolt.mibwallet.Utils.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Every preference read and write in these tests goes through this one context, so the screen
     * under test sees exactly the values a test stored.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void accountShowsTheLoginIdEmailAndWalletThatLoginStored() throws Exception {
        logInWithNewAccount();
        SettingActivity settings = openSettings();

        // The id and email come from the static user data that logInWithNewAccount set, while the
        // wallet address is read back from preferences and decoded with Util.aceDecode, because it
        // is stored encoded.
        assertEquals(MAPP.LOGIN_SUCCESS_USER_DATA.getLoginID(), text(settings, R.id.mib_fragment_setting_user_id_text_view));
        assertEquals(MAPP.LOGIN_SUCCESS_USER_DATA.getEmail(), text(settings, R.id.mib_fragment_setting_user_email_text_view));
        assertEquals(Util.aceDecode(SharedPreferencesUtil.getUserWalletAddress(app)),
                text(settings, R.id.mib_fragment_setting_user_wallet_address_text_view));
    }

    @Test
    public void importedWalletShowsNoIdOrEmailAndLogsOutWithoutTheServer() throws Exception {
        String address = storeWallet();
        // The import flag makes the settings treat the user as having only a keystore wallet, so
        // the id and email labels stay empty while the address still shows.
        SharedPreferencesUtil.setIsUserLoginImport(app, true);
        SettingActivity settings = openSettings();

        assertEquals("", text(settings, R.id.mib_fragment_setting_user_id_text_view));
        assertEquals("", text(settings, R.id.mib_fragment_setting_user_email_text_view));
        assertEquals(address, text(settings, R.id.mib_fragment_setting_user_wallet_address_text_view));

        // Logout for an imported wallet finishes right on the click, so isFinishing is asserted at
        // once, unlike the logged-in logout test, which has to wait for the server.
        settings.findViewById(R.id.mib_fragment_setting_logout_view).performClick();
        assertTrue(settings.isFinishing());
        assertLoggedOut(settings);
    }

    @Test
    public void languageChoiceIsStoredAppliedRestartsTheMainScreenAndHoldsAtTheNextStart() {
        SettingActivity settings = openSettings();
        assertEquals("English", text(settings, R.id.mib_fragment_setting_language_select_text_view));

        settings.findViewById(R.id.mib_fragment_setting_language_view).performClick();
        // The language list is a dialog, so the main looper must run before
        // ShadowDialog.getLatestDialog returns it.
        idle();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.mib_dialog_list_popup_list_view);
        View korean = null;
        StringBuilder names = new StringBuilder();
        // Each row's name is joined in order and the Korean row is kept, so the single string
        // assert below checks both the order and the count of six languages.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.mib_item_list_select_language_dialog_text_view);
            names.append(name.getText()).append(',');
            if (name.getText().toString().equals("Korean")) korean = list.getChildAt(i);
        }
        assertEquals("Korean,Chinese,English,Arabic,Indonesian,Romanian,", names.toString());
        korean.performClick();

        // One click both stores "ko" and changes the configuration locale of the running activity.
        assertEquals("ko", SharedPreferencesUtil.getLanguage(app));
        assertEquals("ko", settings.getResources().getConfiguration().locale.getLanguage());
        // The settings then start MainActivity with FLAG_ACTIVITY_CLEAR_TOP and finish themselves,
        // so the main screen comes back in the new language.
        Intent main = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertTrue(settings.isFinishing());
        // The main guide is marked as seen before MainActivity is built from the captured intent,
        // so the wallet text can be read straight away, and the Korean string proves its resources
        // now resolve in Korean.
        SharedPreferencesUtil.setMainGuidePage(app, true);
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals("아직 거래 내역이 없습니다.\n내 주소로 MIB를 받으세요",
                text(restarted, R.id.mib_fragment_wallet_receive_funds_text_view));

        // A new start of the app comes up in the device's language, then takes the stored one.
        RuntimeEnvironment.setQualifiers("en-rUS");
        // Both the resource qualifiers and the JVM default locale are reset to English, so the two
        // asserts after the splash show that it applied the stored "ko" to both.
        Locale.setDefault(Locale.US);
        AppRun.grantPermissions();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppRun.nextScreen(splash);
        assertEquals("ko", splash.getResources().getConfiguration().locale.getLanguage());
        assertEquals("ko", Locale.getDefault().getLanguage());
    }

    @Test
    public void withNoStoredLanguageTheDeviceLanguageIsShownAndARecreatedScreenKeepsOneSettingsFragment() {
        // The device is Korean and this test stores no language, so the label must show the device
        // language's name taken from R.string.text_korean.
        RuntimeEnvironment.setQualifiers("ko-rKR");
        SharedPreferencesUtil.setSettingGuidePage(app, true);
        ActivityController<SettingActivity> screen = Robolectric.buildActivity(SettingActivity.class).setup();
        String korean = screen.get().getString(R.string.text_korean);
        assertEquals(korean, text(screen.get(), R.id.mib_fragment_setting_language_select_text_view));

        // After recreation, one fragment shows that the restored settings fragment is not joined
        // by a second one.
        screen.recreate();
        assertEquals(1, screen.get().getSupportFragmentManager().getFragments().size());
        assertEquals(korean, text(screen.get(), R.id.mib_fragment_setting_language_select_text_view));
    }

    @Test
    public void aChildsOkResultLetsOnlyItsOwnReturnPassTheLock() {
        // A PIN stored with Util.aceEncode, with the PIN lock on, means a plain return to the
        // settings from the background starts PinCodeActivity.
        SharedPreferencesUtil.setPinCodeNumber(app, Util.aceEncode("97531"));
        SharedPreferencesUtil.setPinCode(app, true);
        SharedPreferencesUtil.setSettingGuidePage(app, true);
        ActivityController<SettingActivity> screen = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity settings = screen.get();

        // The change-PIN screen covers the settings and returns OK; the result comes after onStart.
        settings.findViewById(R.id.mib_fragment_setting_change_pin_code_view).performClick();
        // The queue is cleared after taking the change-PIN intent, so the assertNull below sees
        // only what the return itself starts.
        Intent change = shadowOf(settings).getNextStartedActivityForResult().intent;
        shadowOf(settings).clearNextStartedActivities();
        // Pause, stop and restart stand for the child covering the settings, and the result is
        // delivered after restart and before resume, the order Android uses.
        screen.pause().stop().restart();
        shadowOf(settings).receiveResult(change, Activity.RESULT_OK, new Intent());
        screen.resume();
        // No lock is started, because the OK result from the screen the settings launched lets
        // this one return pass.
        assertNull(shadowOf(settings).getNextStartedActivity());

        // Later the app goes to the background and comes back: the lock screen opens.
        screen.pause().stop().restart().resume();
        // This second return brings no result, so the lock opens, which shows the pass was used
        // only once.
        Intent lock = shadowOf(settings).getNextStartedActivity();
        assertEquals(PinCodeActivity.class.getName(), lock.getComponent().getClassName());
        assertTrue(lock.getBooleanExtra("extra_is_pause_activity", false));
    }

    @Test
    public void aboutTermsSupportAndCloseShowTheirPages() {
        SettingActivity settings = openSettings();

        // About opens as a fragment, so idle lets it commit before its version text is read, and
        // the back icon removes it again, which the null lookup confirms.
        settings.findViewById(R.id.mib_fragment_setting_about_view).performClick();
        idle();
        assertEquals("Version 1.0.0", text(settings, R.id.mib_fragment_about_message_text_view));
        settings.findViewById(R.id.mib_fragment_about_message_url_text_view).performClick();
        assertEquals("https://www.wallet.example", shadowOf(settings).getNextStartedActivity().getDataString());
        settings.findViewById(R.id.mib_fragment_about_back_image_view).performClick();
        idle();
        assertNull(settings.findViewById(R.id.mib_fragment_about_message_text_view));

        settings.findViewById(R.id.mib_fragment_setting_terms_and_policy_view).performClick();
        idle();
        WebView terms = settings.findViewById(R.id.mib_fragment_terms_and_policy_web_view);
        // Terms load in an in-screen WebView, and the shadow records the last URL it loaded.
        assertEquals("https://www.wallet.example/mobile/terms_n_mobile.php", shadowOf(terms).getLastLoadedUrl());
        settings.findViewById(R.id.mib_fragment_terms_and_policy_back_image_view).performClick();
        idle();
        assertNull(settings.findViewById(R.id.mib_fragment_terms_and_policy_web_view));

        settings.findViewById(R.id.mib_fragment_setting_support_view).performClick();
        // Support opens no fragment; it starts an ACTION_VIEW intent right away.
        Intent support = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, support.getAction());
        assertEquals("https://www.support-site.example", support.getDataString());

        settings.findViewById(R.id.mib_fragment_setting_cancel_image_view).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void logoutEndsTheSessionClearsTheLoginAndReturnsToTheIntro() throws Exception {
        // The real path is used here: the main screen is built, its looper is run for two seconds,
        // and the menu icon yields the intent that builds the settings, so the result can later be
        // handed back through that same intent.
        LoginSessionData session = logInWithNewAccount();
        SharedPreferencesUtil.setMainGuidePage(app, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        main.findViewById(R.id.mib_activity_menu_image_view).performClick();
        Intent toSettings = shadowOf(main).getNextStartedActivity();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, toSettings).setup().get();

        settings.findViewById(R.id.mib_fragment_setting_logout_view).performClick();
        // Logged-in logout waits on the server, so the test polls until the settings finish.
        AppRun.waitUntil("the logout", settings::isFinishing);
        assertLoggedOut(settings);
        AppRun.Answer<LoginSuccessUserData> me = new AppRun.Answer<>();
        MibManager.getInstance().getUserData(Volley.newRequestQueue(app), me, session);
        // A user-data request with the old session must now answer null, which shows the server
        // ended that session.
        assertNull("the session still works", me.await());

        // Delivering the settings' result to the main screen, as Android would, makes it start
        // IntroActivity and finish.
        shadowOf(main).receiveResult(toSettings, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertEquals(IntroActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    /**
     * Checks that the settings returned RESULT_OK, that every encoded login preference now decodes
     * to null, that the import flag is off, that the wallet table is empty and that both static
     * MAPP objects hold no token or id.
     */
    private void assertLoggedOut(SettingActivity settings) {
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        // The default is true, so a missing extra fails just as a request to delete the wallet
        // would.
        assertFalse(shadowOf(settings).getResultIntent().getBooleanExtra(MainActivity.RESULT_DELETE_WALLET, true));
        assertNull(Util.aceDecode(SharedPreferencesUtil.getLoginID(app)));
        assertNull(Util.aceDecode(SharedPreferencesUtil.getEmail(app)));
        assertNull(Util.aceDecode(SharedPreferencesUtil.getAccessToken(app)));
        assertNull(Util.aceDecode(SharedPreferencesUtil.getPassword(app)));
        assertNull(Util.aceDecode(SharedPreferencesUtil.getUserWalletAddress(app)));
        assertNull(Util.aceDecode(SharedPreferencesUtil.getUserWalletKeyStore(app)));
        assertFalse(SharedPreferencesUtil.getIsUserLoginImport(app));
        DbOpenHelper db = new DbOpenHelper(app).open();
        assertEquals(0, db.getWalletDBData().size());
        db.close();
        assertNull(MAPP.LOGIN_SESSION_DATA.getAccessToken());
        assertNull(MAPP.LOGIN_SUCCESS_USER_DATA.getLoginID());
    }

    /** Opens the settings as the main screen's menu icon does, for a user who has seen its guide. */
    private SettingActivity openSettings() {
        SharedPreferencesUtil.setSettingGuidePage(app, true);
        return Robolectric.buildActivity(SettingActivity.class, new Intent(app, SettingActivity.class)).setup().get();
    }

    /** A new wallet's keystore in /MIB, stored as the keystore login stores it; returns its address. */
    private String storeWallet() throws Exception {
        // Permissions are granted first because the keystore is written under /MIB; it is stored
        // with a random password so that each run gets its own.
        AppRun.grantPermissions();
        Credentials wallet = AppRun.newWallet();
        AppRun.importLogin(wallet, "pw-" + UUID.randomUUID());
        return wallet.getAddress();
    }

    /** Signs a new account up on the pool server with a new wallet and stores what login stores. */
    private LoginSessionData logInWithNewAccount() throws Exception {
        String address = storeWallet();
        // The id is "set" plus 12 hex digits of a random UUID, 15 characters in all, so each run
        // signs up an id the server has not seen.
        String id = "set" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        LoginSessionData session = AppRun.signUp(id, "device-" + id, address);
        AppRun.Answer<LoginSuccessUserData> me = new AppRun.Answer<>();
        MibManager.getInstance().getUserData(Volley.newRequestQueue(app), me, session);
        // The Answer blocks until the Volley callback delivers the server's copy of the new user.
        LoginSuccessUserData user = me.await();

        SharedPreferencesUtil.setIsUserLoginImport(app, false);
        SharedPreferencesUtil.setLoginID(app, Util.aceEncode(user.getLoginID()));
        SharedPreferencesUtil.setEmail(app, Util.aceEncode(user.getEmail()));
        // Values are stored encoded the way login stores them, with the token prefixed by "Bearer
        // ", and both static MAPP objects are set because the screens read them directly.
        SharedPreferencesUtil.setAccessToken(app, Util.aceEncode("Bearer " + session.getAccessToken()));
        SharedPreferencesUtil.setLanguage(app, "en");
        MAPP.LOGIN_SESSION_DATA = session;
        MAPP.LOGIN_SUCCESS_USER_DATA = user;
        return session;
    }

    private static String text(Activity activity, int id) {
        // Throws if the view is missing or is not a TextView, so a wrong id fails the test loudly.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs every task queued on the main looper, such as posted fragment transactions and
        // dialogs.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
