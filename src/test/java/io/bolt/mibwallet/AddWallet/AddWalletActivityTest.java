/*
 * Robolectric tests of adding a second wallet. Each test first logs in a main wallet through
 * AppRun, so the wallet table starts with one row. The helpers drive the screen like a user: tap
 * asserts that a view is shown and enabled before clicking it, and pickFile goes through the
 * storage file dialog. The looper is turned with AppRun.waitUntil until toasts, finishing or
 * dialog contents appear.
 */
package io.bolt.mibwallet.AddWallet;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.web3j.crypto.WalletUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import io.bolt.mibwallet.AppRun;
import io.bolt.mibwallet.CustomDialog.CustomFileManagerDialog;
import io.bolt.mibwallet.Data.WalletDBData;
import io.bolt.mibwallet.R;
import io.bolt.mibwallet.SQLDB.DbOpenHelper;
import io.bolt.mibwallet.Utils.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AddWalletActivityTest {

    @Test
    public void addsAWalletFromAKeystoreFilePickedInStorageButNotOneAlreadyListed() throws Exception {
        AppRun.grantPermissions();
        // The main wallet's row is why the count stays at 1 after the duplicate is refused.
        File main = AppRun.importLogin("main-pass-1");
        File second = AppRun.newKeystore("second-pass");
        AddWalletActivity add = Robolectric.buildActivity(AddWalletActivity.class).setup().get();

        // Picking the main wallet's own keystore file must be refused as an address already
        // listed.
        pickFile(add, main.getName());
        enter(add, "Again", "main-pass-1");
        AppRun.waitUntil("the refusal", () -> "This wallet address has already been added.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, wallets(add).size());

        pickFile(add, second.getName());
        assertEquals(second.getName(), text(add, R.id.mib_fragment_add_wallet_select_keystore_file_name_text_view));
        enter(add, "Savings", "second-pass");
        // The activity finishing is the sign that the add succeeded.
        AppRun.waitUntil("the wallet added", add::isFinishing);
        assertEquals("The wallet has been added.", ShadowToast.getTextOfLatestToast());
        WalletDBData row = wallets(add).get(1);
        assertEquals("Savings", row.getWalletName());
        // Stored address and path are encoded, so they are decoded before comparing with the
        // address read from the keystore.
        assertEquals(WalletUtils.loadCredentials("second-pass", second).getAddress(), Util.aceDecode(row.getWalletAddress()));
        assertEquals(second.getPath(), new File(Util.aceDecode(row.getKeystoreFilePath())).getPath());
        assertEquals(1, row.getIsMain());
    }

    @Test
    public void addsAWalletFromPastedKeystoreJsonAfterRefusingAWrongPassword() throws Exception {
        AppRun.grantPermissions();
        AppRun.importLogin("main-pass-1");
        // The keystore is made outside /MIB, so the test can show that the app writes its own copy
        // there.
        File elsewhere = Files.createTempDirectory("keys").toFile();
        File copied = new File(elsewhere, WalletUtils.generateLightNewWalletFile("pasted-pass", elsewhere));
        String address = WalletUtils.loadCredentials("pasted-pass", copied).getAddress();
        File mib = new File(Environment.getExternalStorageDirectory(), "MIB");
        AddWalletActivity add = Robolectric.buildActivity(AddWalletActivity.class).setup().get();

        tap(add.findViewById(R.id.mib_fragment_add_wallet_copy_keystore_file_view));
        assertEquals(View.VISIBLE, add.findViewById(R.id.mib_fragment_add_wallet_copy_keystore_file_sub_view).getVisibility());
        ((EditText) add.findViewById(R.id.mib_fragment_add_wallet_copy_keystore_edit_text)).setText(new String(Files.readAllBytes(copied.toPath())));
        enter(add, "Pasted", "wrong-pass");
        AppRun.waitUntil("the refusal", () -> add.findViewById(R.id.mib_fragment_add_wallet_password_fail_text_view).getVisibility() == View.VISIBLE);
        assertEquals("The passwords do not match.", ShadowToast.getTextOfLatestToast());
        // Keystore file names hold the address hex. substring(2) drops the leading 0x, and no such
        // file may exist after the refusal.
        assertEquals(0, mib.list((d, n) -> n.contains(address.substring(2))).length);
        assertEquals(1, wallets(add).size());

        enter(add, "Pasted", "pasted-pass");
        AppRun.waitUntil("the wallet added", add::isFinishing);
        WalletDBData row = wallets(add).get(1);
        assertEquals("Pasted", row.getWalletName());
        assertEquals(address, Util.aceDecode(row.getWalletAddress()));
        File written = new File(Util.aceDecode(row.getKeystoreFilePath()));
        // The pasted JSON must have been saved as a file directly in /MIB.
        assertEquals(mib, written.getParentFile());
        assertEquals(address, WalletUtils.loadCredentials("pasted-pass", written).getAddress());
    }

    /** Turning the device recreates the screen with the one form it showed. */
    @Test
    public void aTurnedScreenKeepsOneForm() throws Exception {
        AppRun.importLogin("main-pass-1");
        ActivityController<AddWalletActivity> add = Robolectric.buildActivity(AddWalletActivity.class).setup();
        // After recreation the fragment manager must hold a single fragment, not the restored one
        // plus a new one.
        assertEquals(1, add.recreate().get().getSupportFragmentManager().getFragments().size());
    }

    private static void pickFile(AddWalletActivity add, String fileName) {
        tap(add.findViewById(R.id.mib_fragment_add_wallet_add_keystore_btn_view));
        Dialog dialog = null;
        // The last showing file manager dialog is taken as the one the tap opened.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof CustomFileManagerDialog && d.isShowing()) dialog = d;
        ListView list = dialog.findViewById(R.id.list1);
        // The dialog's list fills in later, so the looper is turned until it has more than two
        // rows.
        AppRun.waitUntil("the files in /MIB", () -> list.getChildCount() > 2);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.name_saved);
            // Clicking the matching name picks the file, and picking must close the dialog.
            if (name.getText().toString().equals(fileName)) name.performClick();
        }
        assertFalse(dialog.isShowing());
    }

    private static void enter(AddWalletActivity add, String name, String password) {
        ((EditText) add.findViewById(R.id.mib_fragment_add_wallet_name_edit_text)).setText(name);
        ((EditText) add.findViewById(R.id.mib_fragment_add_wallet_input_password_edit_text)).setText(password);
        // The bottom view submits name and password together.
        tap(add.findViewById(R.id.mib_fragment_add_wallet_add_keystore_bottom_view));
    }

    private static void tap(View view) {
        assertTrue(view.isShown() && view.isEnabled());
        view.performClick();
    }

    private static String text(AddWalletActivity add, int id) {
        return ((TextView) add.findViewById(id)).getText().toString();
    }

    private static ArrayList<WalletDBData> wallets(AddWalletActivity add) {
        // A fresh helper reads the table each time, so the rows reflect every write so far.
        return new DbOpenHelper(add).open().getWalletDBData();
    }
}
