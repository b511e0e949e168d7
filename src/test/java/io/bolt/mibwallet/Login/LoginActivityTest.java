/*
 * Covers keystore login from the intro screen. Sign-in with a registered wallet stores the login
 * id, token and wallet. Import of an unknown keystore stores the wallet only, as an import. A
 * wrong password is refused, a missing network shows a dialog, a failed worker list still signs
 * in, and a session renewal without a token sends the next start to the intro. The splash then
 * routes by the stored state. Each test gets a random ANDROID_ID and newly generated keystores
 * under external storage; pickKeystoreAndLogIn walks the file dialog row by row and
 * assertStoredWallet checks the preferences and the single database row.
 */
package io.bolt.mibwallet.Login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;
import org.web3j.crypto.WalletUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import io.bolt.mibwallet.AppRun;
import io.bolt.mibwallet.CustomDialog.CustomFileManagerDialog;
import io.bolt.mibwallet.CustomDialog.CustomPopup;
import io.bolt.mibwallet.Data.WalletDBData;
import io.bolt.mibwallet.FingerPrint.RegisterFingerPrintActivity;
import io.bolt.mibwallet.Intro.IntroActivity;
import io.bolt.mibwallet.Main.MainActivity;
import io.bolt.mibwallet.R;
import io.bolt.mibwallet.SQLDB.DbOpenHelper;
import io.bolt.mibwallet.Splash.SplashActivity;
import io.bolt.mibwallet.Splash.SplashFragment;
import io.bolt.mibwallet.Utils.SharedPreferencesUtil;
import io.bolt.mibwallet.Utils.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign in / import with a keystore file from the intro, and the splash's auto-login after it. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * The password for every generated keystore; only the wrong-password test enters another.
     */
    private static final String PASSWORD = "keystore#1234";
    private final Context context = RuntimeEnvironment.getApplication();
    private String deviceId;

    @Before
    public void setUp() {
        AppRun.grantPermissions();
        // A random device id, the first 16 of the UUID's 32 hex characters, stored as ANDROID_ID
        // so signUp can bind accounts to this device.
        deviceId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
    }

    @Test
    public void aRegisteredWalletSignsInByItsKeystoreAndTheSplashLogsItInAgain() throws Exception {
        File keystore = newKeystore("MIB");
        String address = WalletUtils.loadCredentials(PASSWORD, keystore).getAddress();
        String loginId = "ks" + UUID.randomUUID().toString().substring(0, 8);
        // Registering the address first makes this a sign-in rather than an import.
        AppRun.signUp(loginId, deviceId, address);

        Activity login = openLoginFromIntro(R.id.mib_fragment_sign_in_text_view);
        pickKeystoreAndLogIn(login, PASSWORD, keystore.getName());
        assertEquals(MainActivity.class.getName(), AppRun.nextScreen(login).getComponent().getClassName());

        // A registered wallet is not an import, and it stores its login id and a Bearer access
        // token.
        assertFalse(SharedPreferencesUtil.getIsUserLoginImport(context));
        assertEquals(loginId, Util.aceDecode(SharedPreferencesUtil.getLoginID(context)));
        assertTrue(Util.aceDecode(SharedPreferencesUtil.getAccessToken(context)).startsWith("Bearer "));
        assertStoredWallet(address, keystore);

        // With these values stored, the next splash goes straight to the main screen.
        assertEquals(MainActivity.class.getName(), startSplash().getComponent().getClassName());
    }

    @Test
    public void anUnknownWalletIsImportedAndTheSplashReopensItOrItsLockScreen() throws Exception {
        // A keystore kept elsewhere: the browser opens at /MIB and the user goes up and into Download.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "MIB").mkdirs());
        File keystore = newKeystore("Download");
        String address = WalletUtils.loadCredentials(PASSWORD, keystore).getAddress();

        Activity login = openLoginFromIntro(R.id.mib_fragment_import_text_view);
        // "../" climbs out of MIB, "Download/" enters the folder, and the last row is the
        // keystore.
        pickKeystoreAndLogIn(login, PASSWORD, "../", "Download/", keystore.getName());
        assertEquals(MainActivity.class.getName(), AppRun.nextScreen(login).getComponent().getClassName());

        assertTrue(SharedPreferencesUtil.getIsUserLoginImport(context));
        // An import stores no login id.
        assertNull(SharedPreferencesUtil.getLoginID(context));
        assertStoredWallet(address, keystore);

        assertEquals(MainActivity.class.getName(), startSplash().getComponent().getClassName());
        // With PIN and fingerprint login on, the splash routes to the fingerprint screen instead
        // of main.
        SharedPreferencesUtil.setPinCode(context, true);
        SharedPreferencesUtil.setFingerPrintLogin(context, true);
        assertEquals(RegisterFingerPrintActivity.class.getName(), startSplash().getComponent().getClassName());
    }

    @Test
    public void aWrongPasswordIsRefusedAndNoNetworkShowsTheNetworkDialog() throws Exception {
        File keystore = newKeystore("MIB");
        Activity login = openLoginFromIntro(R.id.mib_fragment_import_text_view);

        // The wrong password shows the fail text and a toast, opens no screen and stores no wallet
        // address.
        pickKeystoreAndLogIn(login, "wrong#password", keystore.getName());
        TextView fail = login.findViewById(R.id.mib_fragment_select_keystore_input_password_fail_text_view);
        AppRun.waitUntil("the fail text", () -> fail.getVisibility() == View.VISIBLE);
        assertEquals(context.getString(R.string.text_message_passwords_do_not_match), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(SharedPreferencesUtil.getUserWalletAddress(context));

        // No active network: retrying with the right password now stops at the disconnect dialog.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((EditText) login.findViewById(R.id.mib_fragment_select_keystore_input_password_edit_text)).setText(PASSWORD);
        login.findViewById(R.id.mib_fragment_select_keystore_file_login_text_view).performClick();
        AppRun.waitUntil("the network dialog", () -> ShadowDialog.getLatestDialog() instanceof CustomPopup);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.mib_dialog_popup_message_text_view);
        assertEquals(context.getString(R.string.text_error_message_disconnect_network), message.getText().toString());
    }

    @Test
    public void aFailedWorkerListStillSignsInAndATokenlessReplyAtTheNextStartLeadsToTheIntro() throws Exception {
        File keystore = newKeystore("MIB");
        AppRun.signUp("ks" + UUID.randomUUID().toString().substring(0, 8), deviceId,
                WalletUtils.loadCredentials(PASSWORD, keystore).getAddress());
        Activity login = openLoginFromIntro(R.id.mib_fragment_sign_in_text_view);
        // The fragment's queue is replaced by one that answers "/workers" with status 500 and an
        // empty JSON object; the sign-in must still reach main.
        AppRun.useQueue(((FragmentActivity) login).getSupportFragmentManager().findFragmentByTag(SelectKeystoreFileFragment.class.getSimpleName()),
                AppRun.queueReplying("/workers", 500, "{}"));
        pickKeystoreAndLogIn(login, PASSWORD, keystore.getName());
        assertEquals(MainActivity.class.getName(), AppRun.nextScreen(login).getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The renewal reply has a token type but no token, and the splash sends the user to the
        // intro.
        AppRun.useQueue(splash.getSupportFragmentManager().findFragmentByTag(SplashFragment.class.getSimpleName()),
                AppRun.queueReplying("/sessionsRenew", 200, "{\"token_type\":\"Bearer\"}"));
        assertEquals(IntroActivity.class.getName(), AppRun.nextScreen(splash).getComponent().getClassName());
    }

    @Test
    public void theLoginScreenKeepsOneFragmentWhenRecreatedAndAFingerprintScanEndsWithItsScreen() {
        Intent intent = new Intent(context, LoginActivity.class).putExtra(LoginActivity.EXTRA_IS_USER_IMPORT_LOGIN, true);
        // After being recreated, the login screen still holds exactly one fragment.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().recreate().get();
        FragmentManager fm = login.getSupportFragmentManager();
        assertEquals(1, fm.getFragments().size());

        ShadowFingerprintManager sensor = Shadow.extract(context.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        FingerPrintLoginFragment scan = FingerPrintLoginFragment.newInstance();
        fm.beginTransaction().add(R.id.mib_activity_login_container, scan).commitNow();
        fm.beginTransaction().remove(scan).commitNow();
        // The shadow throws when no scan is waiting, so removing the fragment must have ended its
        // scan.
        assertThrows(IllegalStateException.class, sensor::authenticationSucceeds);
    }

    /**
     * Creates the folder under external storage if needed, writes a new light keystore there with
     * PASSWORD, and returns the file.
     */
    private File newKeystore(String folder) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        assertTrue(dir.isDirectory() || dir.mkdirs());
        return new File(dir, WalletUtils.generateLightNewWalletFile(PASSWORD, dir));
    }

    /**
     * Taps the given intro choice, checks that it starts LoginActivity, and builds that screen.
     */
    private Activity openLoginFromIntro(int choice) {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        intro.findViewById(choice).performClick();
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }

    /** Opens the file browser, taps the named rows in turn (folders, then the file) and logs in. */
    private void pickKeystoreAndLogIn(Activity login, String password, String... rows) {
        login.findViewById(R.id.mib_fragment_select_keystore_file_text_view).performClick();
        CustomFileManagerDialog[] dialog = new CustomFileManagerDialog[1];
        for (String name : rows) {
            // Waits until a showing file dialog lists a row with this text, keeping the last
            // showing dialog found.
            AppRun.waitUntil("the row " + name, () -> {
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    if (d instanceof CustomFileManagerDialog && d.isShowing()) dialog[0] = (CustomFileManagerDialog) d;
                }
                return dialog[0] != null && row(dialog[0], name) != null;
            });
            row(dialog[0], name).performClick();
        }
        String fileName = rows[rows.length - 1];
        // Picking the file closes the dialog and shows its name on the login form.
        assertFalse(dialog[0].isShowing());
        assertEquals(fileName, ((TextView) login.findViewById(R.id.mib_fragment_select_keystore_file_name_text_view)).getText().toString());

        ((EditText) login.findViewById(R.id.mib_fragment_select_keystore_input_password_edit_text)).setText(password);
        View loginButton = login.findViewById(R.id.mib_fragment_select_keystore_file_login_text_view);
        // The login button is expected to be enabled once a file and a password are set.
        assertTrue(loginButton.isEnabled());
        loginButton.performClick();
    }

    private static View row(CustomFileManagerDialog dialog, String fileName) {
        ListView list = dialog.findViewById(R.id.list1);
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any view whose text contains the name, ignoring case, so the
        // first match is returned, or null when there is none.
        list.findViewsWithText(found, fileName, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    private void assertStoredWallet(String address, File keystore) throws Exception {
        assertEquals(address, Util.aceDecode(SharedPreferencesUtil.getUserWalletAddress(context)));
        // Canonical files are compared, because a path reached through "../" can differ in form
        // from the keystore's own path.
        assertEquals(keystore.getCanonicalFile(), new File(Util.aceDecode(SharedPreferencesUtil.getUserWalletKeyStoreFilePath(context))).getCanonicalFile());
        ArrayList<WalletDBData> wallets = new DbOpenHelper(context).open().getWalletDBData();
        // Only one wallet row is stored after login.
        assertEquals(1, wallets.size());
        assertEquals(address, Util.aceDecode(wallets.get(0).getWalletAddress()));
    }

    /**
     * Builds a new splash and returns the screen it starts next.
     */
    private Intent startSplash() {
        return AppRun.nextScreen(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }
}
