/*
 * Exercises the wallet management screen, reached from the main screen through settings, for a
 * user prepared with two wallets in the local database. Helpers build each activity from the
 * intent the previous screen started, so navigation follows real taps, and tap refuses hidden or
 * disabled views. Tests cover renaming and keystore backup, deleting the selected wallet and
 * falling back to the main wallet, the main wallet refusing deletion, and recreation keeping a
 * single fragment. Results are passed back by hand with receiveResult, because Robolectric doesn't
 * deliver them between separately built activities.
 */
package io.bolt.mibwallet.WalletManagement;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.web3j.crypto.WalletUtils;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import io.bolt.mibwallet.AppRun;
import io.bolt.mibwallet.CustomDialog.ReNamePopup;
import io.bolt.mibwallet.Data.WalletDBData;
import io.bolt.mibwallet.Main.MainActivity;
import io.bolt.mibwallet.R;
import io.bolt.mibwallet.SQLDB.DbOpenHelper;
import io.bolt.mibwallet.Setting.SettingActivity;
import io.bolt.mibwallet.Utils.SharedPreferencesUtil;
import io.bolt.mibwallet.Utils.Util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WalletManagementActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void renamesTheSelectedWalletAndBacksUpItsKeystoreOnceThePasswordUnlocksIt() throws Exception {
        File second = secondWalletSelected();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, mainIntent()).setup();
        TextView mainName = main.get().findViewById(R.id.mib_fragment_main_address_wallet_name_text_view);
        // The main screen already shows the second wallet's name, set up by secondWalletSelected.
        assertEquals("Savings", mainName.getText().toString());
        ActivityController<SettingActivity> setting = openSettings(main);
        WalletManagementActivity manage = openManagement(setting.get());
        assertEquals("Savings", text(manage, R.id.mib_fragment_wallet_management_wallet_name_text_view));
        // The main-wallet badge is hidden for this wallet; the delete test later expects it shown
        // for the first wallet.
        assertEquals(View.GONE, manage.findViewById(R.id.mib_fragment_wallet_management_wallet_main_icon_image_view).getVisibility());

        tap(manage.findViewById(R.id.mib_fragment_wallet_management_wallet_name_view));
        // The rename dialog is found by type among Robolectric's shown dialogs and must still be
        // showing.
        Dialog rename = shown(ReNamePopup.class);
        ((EditText) rename.findViewById(R.id.mib_dialog_re_name_edit_text)).setText("Trip");
        tap(rename.findViewById(R.id.mib_dialog_re_name_confirm_text_view));
        assertFalse(rename.isShowing());
        assertEquals("Trip", text(manage, R.id.mib_fragment_wallet_management_wallet_name_text_view));
        // The new name is persisted: the second row in the database now reads Trip.
        assertEquals("Trip", wallets().get(1).getWalletName());

        // The backup is expected under external storage in MIB/Backup, with the keystore's own
        // file name.
        File backup = new File(Environment.getExternalStorageDirectory(), "MIB/Backup/" + second.getName());
        password(manage, "wrong-pass");
        tap(manage.findViewById(R.id.mib_fragment_wallet_management_bottom_text_view));
        // A wrong password must show the failure text and write no file. The check finishes
        // asynchronously, so it is polled for.
        AppRun.waitUntil("the refusal", () -> manage.findViewById(R.id.mib_fragment_wallet_management_keystore_password_fail_text_view).isShown());
        assertFalse(backup.exists());
        password(manage, "second-pass");
        tap(manage.findViewById(R.id.mib_fragment_wallet_management_bottom_text_view));
        AppRun.waitUntil("the backup", () -> manage.findViewById(R.id.mib_fragment_wallet_management_backup_success_view).isShown());
        // The backup must be a byte-for-byte copy of the keystore. The shown address must be the
        // one the keystore yields with the right password.
        assertArrayEquals(Files.readAllBytes(second.toPath()), Files.readAllBytes(backup.toPath()));
        String address = WalletUtils.loadCredentials("second-pass", second).getAddress();
        assertTrue(text(manage, R.id.mib_fragment_wallet_management_backup_success_address_text_view).contains(address));
        assertTrue(text(manage, R.id.mib_fragment_wallet_management_backup_success_file_name_text_view).contains(second.getName()));
        assertFalse(manage.findViewById(R.id.mib_fragment_wallet_management_password_view).isShown());

        // After a successful backup, the bottom button closes the screen.
        tap(manage.findViewById(R.id.mib_fragment_wallet_management_bottom_text_view));
        assertTrue(manage.isFinishing());
        tap(setting.get().findViewById(R.id.mib_fragment_setting_cancel_image_view));
        // Restarting and resuming main lets it re-read the wallet, and the new name is awaited
        // because it appears later, not at once.
        main.restart().resume();
        AppRun.waitUntilLater("the new name on the main screen", () -> mainName.getText().toString().equals("Trip"));
    }

    @Test
    public void deletesTheSelectedWalletThenShowsTheMainWalletWhichCannotBeDeleted() throws Exception {
        secondWalletSelected();
        // Stored addresses are Util.aceEncode output, so the main wallet's address (row 0) is
        // decoded once for later comparisons.
        String mainAddress = Util.aceDecode(wallets().get(0).getWalletAddress());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, mainIntent()).setup();
        ActivityController<SettingActivity> setting = openSettings(main);
        WalletManagementActivity manage = openManagement(setting.get());

        tap(manage.findViewById(R.id.mib_fragment_wallet_management_delete_wallet_view));
        // Choosing delete relabels the bottom button before any password is entered.
        assertEquals("Delete wallet", text(manage, R.id.mib_fragment_wallet_management_bottom_text_view));
        password(manage, "second-pass");
        tap(manage.findViewById(R.id.mib_fragment_wallet_management_bottom_text_view));
        Dialog caution = shown(ReNamePopup.class);
        assertEquals("Caution", ((TextView) caution.findViewById(R.id.mib_dialog_re_name_title_text_view)).getText().toString());
        assertTrue(caution.findViewById(R.id.mib_dialog_re_name_delete_view).isShown());
        tap(caution.findViewById(R.id.mib_dialog_re_name_confirm_text_view));
        AppRun.waitUntil("the deletion", manage::isFinishing);
        assertEquals("The wallet has been deleted.", ShadowToast.getTextOfLatestToast());
        // Only the main wallet's row remains in the database.
        assertEquals(1, wallets().size());

        // Results are delivered by hand in Android's order: management to settings, then settings
        // to main between restart and resume, as a real return does before onResume.
        shadowOf(setting.get()).receiveResult(manage.getIntent(), shadowOf(manage).getResultCode(), shadowOf(manage).getResultIntent());
        assertTrue(setting.get().isFinishing());
        main.restart();
        shadowOf(main.get()).receiveResult(setting.get().getIntent(), shadowOf(setting.get()).getResultCode(), shadowOf(setting.get()).getResultIntent());
        main.resume();
        TextView address = main.get().findViewById(R.id.mib_fragment_main_address_text_view);
        AppRun.waitUntilLater("the main wallet shown", () -> address.getText().toString().equals(mainAddress));
        assertEquals("Main Wallet", text(main.get(), R.id.mib_fragment_main_address_wallet_name_text_view));
        // The saved wallet address in preferences has moved to the main wallet.
        assertEquals(mainAddress, Util.aceDecode(SharedPreferencesUtil.getUserWalletAddress(context)));

        manage = openManagement(openSettings(main).get());
        // For the main wallet the badge is visible.
        assertTrue(manage.findViewById(R.id.mib_fragment_wallet_management_wallet_main_icon_image_view).isShown());
        tap(manage.findViewById(R.id.mib_fragment_wallet_management_delete_wallet_view));
        password(manage, "main-pass-1");
        tap(manage.findViewById(R.id.mib_fragment_wallet_management_bottom_text_view));
        tap(shown(ReNamePopup.class).findViewById(R.id.mib_dialog_re_name_confirm_text_view));
        // The refusal arrives only as a toast; the screen stays open and the row count is
        // unchanged.
        AppRun.waitUntil("the refusal", () -> "The main wallet cannot be deleted.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(manage.isFinishing());
        assertEquals(1, wallets().size());
    }

    /** Turning the device recreates the screen with the one wallet page it showed. */
    @Test
    public void aTurnedScreenKeepsOneWalletPage() throws Exception {
        secondWalletSelected();
        ActivityController<WalletManagementActivity> manage = Robolectric.buildActivity(WalletManagementActivity.class).setup();
        // A fragment added again on each create, instead of restored, would make this count 2.
        assertEquals(1, manage.recreate().get().getSupportFragmentManager().getFragments().size());
    }

    private ActivityController<SettingActivity> openSettings(ActivityController<MainActivity> main) {
        // The menu ignores taps within a second of the last (or of boot, on Robolectric's clock).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(main.get().findViewById(R.id.mib_activity_menu_image_view));
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        // Main is paused and stopped as it would be behind settings, so main.restart() later
        // follows the real return path.
        main.pause().stop();
        return Robolectric.buildActivity(SettingActivity.class, intent).setup();
    }

    private static WalletManagementActivity openManagement(SettingActivity setting) {
        tap(setting.findViewById(R.id.mib_fragment_setting_user_keystore_setting_image_view));
        Intent intent = shadowOf(setting).getNextStartedActivity();
        assertEquals(WalletManagementActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WalletManagementActivity.class, intent).setup().get();
    }

    /** A user with one wallet who added "Savings" and switched to it (an imported wallet). */
    private File secondWalletSelected() throws Exception {
        // The imported login with main-pass-1 is expected to leave exactly one wallet row, which
        // is read back as row 0.
        AppRun.grantPermissions();
        AppRun.importLogin("main-pass-1");
        File second = AppRun.newKeystore("second-pass");
        DbOpenHelper db = new DbOpenHelper(context).open();
        WalletDBData row = db.getWalletDBData().get(0);
        row.setIsSelect(1);
        db.updateColumn(1, row);
        row = new WalletDBData();
        row.setIndex(1);
        // Address, keystore name, password and path are stored as Util.aceEncode output like the
        // app's own rows; only the name and the empty balance are plain.
        row.setWalletAddress(Util.aceEncode(WalletUtils.loadCredentials("second-pass", second).getAddress()));
        row.setWalletName("Savings");
        row.setBalance("");
        row.setKeyStore(Util.aceEncode(second.getName()));
        row.setKeystorePassword(Util.aceEncode("second-pass"));
        row.setKeystoreFilePath(Util.aceEncode(second.getPath()));
        row.setIsMain(1);
        db.insertColumn(row);
        // Preferences are given the second wallet's encoded address, password and path, so the
        // screens open on it rather than on the first wallet.
        SharedPreferencesUtil.setUserWalletAddress(context, row.getWalletAddress());
        SharedPreferencesUtil.setPassword(context, row.getKeystorePassword());
        SharedPreferencesUtil.setUserWalletKeyStoreFilePath(context, row.getKeystoreFilePath());
        return second;
    }

    private Intent mainIntent() {
        return new Intent(context, MainActivity.class).putExtra("arg_user_wallet_list_data", new ArrayList<>());
    }

    private ArrayList<WalletDBData> wallets() {
        // A fresh helper is opened on each call, so rows are re-read after the screens change
        // them.
        return new DbOpenHelper(context).open().getWalletDBData();
    }

    private static void password(Activity activity, String password) {
        ((EditText) activity.findViewById(R.id.mib_fragment_wallet_management_back_keystore_password_edit_text)).setText(password);
    }

    private static Dialog shown(Class<? extends Dialog> type) {
        // Returns the first dialog of this type that is still showing, skipping any already
        // dismissed.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (type.isInstance(d) && d.isShowing()) return d;
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    private static void tap(View view) {
        // The test fails rather than clicking a view a user couldn't reach; isShown also requires
        // every ancestor to be visible and attached.
        assertTrue(view.isShown() && view.isEnabled());
        view.performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
