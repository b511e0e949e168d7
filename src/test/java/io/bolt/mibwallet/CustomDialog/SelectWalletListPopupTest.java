/*
 * Drives the main screen's wallet picker from start to finish. The test sets up an imported main
 * login and a second keystore that is signed up to an account, funded with 1 MIB and written into
 * the local wallet table. It opens the popup by tapping the wallet name, checks each row's name,
 * address, balance and main icon, and follows the add-wallet row. It then switches to the added
 * wallet and checks the main screen, its history and the saved login preferences. A new splash
 * restarts into the switched wallet, and switching back restores the imported main wallet; the
 * preferences and the database carry over between every activity built in the test.
 */
package io.bolt.mibwallet.CustomDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.web3j.crypto.WalletUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import io.bolt.mibwallet.AddWallet.AddWalletActivity;
import io.bolt.mibwallet.AppRun;
import io.bolt.mibwallet.Data.WalletDBData;
import io.bolt.mibwallet.Main.MainActivity;
import io.bolt.mibwallet.R;
import io.bolt.mibwallet.SQLDB.DbOpenHelper;
import io.bolt.mibwallet.Splash.SplashActivity;
import io.bolt.mibwallet.Utils.SharedPreferencesUtil;
import io.bolt.mibwallet.Utils.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectWalletListPopupTest {


    /**
     * The application context, shared by the preferences and the database helper, so every
     * activity built in the test reads the same stored state.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The main wallet is imported (unknown to the pool service); the added one belongs to an
     * account, holds 1 MIB and has one transfer in its history.
     */
    @Test
    public void listsTheWalletsWithBalancesAndSwitchesToTheAddedWalletAndBack() throws Exception {
        AppRun.grantPermissions();
        // importLogin hands back the keystore file of the imported login. Its address is kept so
        // the switch back at the end can be checked.
        String mainAddress = WalletUtils.loadCredentials("main-pass-1", AppRun.importLogin("main-pass-1")).getAddress();
        File second = AppRun.newKeystore("second-pass");
        String secondAddress = WalletUtils.loadCredentials("second-pass", second).getAddress();
        // A fresh account id on each run, for example "w" plus the first 8 UUID characters gives 9
        // characters, so the sign-up never meets an existing account.
        String loginId = "w" + UUID.randomUUID().toString().substring(0, 8);
        // The account is bound to the second address, so switching to that wallet later signs in
        // and stores a login id and access token, while the main wallet stays an import.
        AppRun.signUp(loginId, "device-" + loginId, secondAddress);
        // The 1 MIB that the second row and, after the switch, the main screen must show.
        AppRun.transfer(AppRun.POOL, secondAddress, AppRun.mib(1));
        // The row is stored before MainActivity is built, so the popup lists two wallets.
        addWalletRow("Savings", second, "second-pass");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent()).setup().get();
        assertEquals("Main Wallet", text(main, R.id.mib_fragment_main_address_wallet_name_text_view));

        RecyclerView list = openList(main);
        // The rows show at once; each balance fills in as its reply arrives.
        AppRun.waitUntilLater("the balances", () -> text(list.getChildAt(0), R.id.mib_item_list_select_wallet_balance_text_view).endsWith(" MIB")
                && text(list.getChildAt(1), R.id.mib_item_list_select_wallet_balance_text_view).endsWith(" MIB"));
        // Row 0 is the imported main wallet: it has the main icon and a zero balance; row 1 is the
        // added account wallet, without the icon.
        assertEquals("Main Wallet", text(list.getChildAt(0), R.id.mib_item_list_select_wallet_name_text_view));
        assertTrue(list.getChildAt(0).findViewById(R.id.mib_item_list_select_wallet_main_icon_image_view).isShown());
        assertEquals("0 MIB", text(list.getChildAt(0), R.id.mib_item_list_select_wallet_balance_text_view));
        assertEquals("Savings", text(list.getChildAt(1), R.id.mib_item_list_select_wallet_name_text_view));
        assertEquals(secondAddress, text(list.getChildAt(1), R.id.mib_item_list_select_wallet_address_text_view));
        assertEquals("1 MIB", text(list.getChildAt(1), R.id.mib_item_list_select_wallet_balance_text_view));
        assertFalse(list.getChildAt(1).findViewById(R.id.mib_item_list_select_wallet_main_icon_image_view).isShown());
        ((View) list.getParent()).findViewById(R.id.mib_dialog_select_wallet_list_popup_add_wallet_view).performClick();
        assertEquals(AddWalletActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Starting the add screen also closes the popup.
        assertFalse(((View) list.getParent()).isShown());

        // The earlier popup is closed, so the list is opened again before tapping the added
        // wallet's row.
        openList(main).getChildAt(1).performClick();
        // The switch is finished only when the address, both balance fields, the single history
        // entry and a stored access token are all in place, because each arrives from its own
        // reply.
        AppRun.waitUntilLater("the added wallet on the main screen and its history", () ->
                text(main, R.id.mib_fragment_main_address_text_view).equals(secondAddress)
                        && text(main, R.id.mib_fragment_main_address_balance_text_view).equals("1 MIB")
                        && text(main, R.id.mib_fragment_miner_wallet_total_balance_text_view).equals("1 MIB")
                        && ((RecyclerView) main.findViewById(R.id.mib_fragment_wallet_recycler_view)).getAdapter().getItemCount() == 1
                        && SharedPreferencesUtil.getAccessToken(context) != null);
        assertEquals("Savings", text(main, R.id.mib_fragment_main_address_wallet_name_text_view));
        // Preferences hold encoded values; Util.aceDecode turns them back so they can be compared
        // with the plain id and path.
        assertFalse(SharedPreferencesUtil.getIsUserLoginImport(context));
        assertEquals(loginId, Util.aceDecode(SharedPreferencesUtil.getLoginID(context)));
        assertEquals(second.getPath(), Util.aceDecode(SharedPreferencesUtil.getUserWalletKeyStoreFilePath(context)));

        // The next start signs in with the switched wallet.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A one-slot array, because the lambda below cannot assign a local variable.
        Intent[] next = new Intent[1];
        AppRun.waitUntilLater("the main screen after the splash", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        assertEquals(secondAddress, text(restarted, R.id.mib_fragment_main_address_text_view));

        // Row 0 is the main wallet again.
        openList(restarted).getChildAt(0).performClick();
        AppRun.waitUntilLater("the main wallet again", () ->
                text(restarted, R.id.mib_fragment_main_address_text_view).equals(mainAddress));
        assertEquals("Main Wallet", text(restarted, R.id.mib_fragment_main_address_wallet_name_text_view));
        // Going back to the imported wallet sets the import flag again and stores its address.
        assertTrue(SharedPreferencesUtil.getIsUserLoginImport(context));
        assertEquals(mainAddress, Util.aceDecode(SharedPreferencesUtil.getUserWalletAddress(context)));
    }

    /**
     * Taps the wallet name, then waits until a showing SelectWalletListPopup holds exactly two
     * rows. Every showing popup found is assigned in turn, so the last one in the shown-dialog
     * list wins. It returns that popup's RecyclerView.
     */
    private static RecyclerView openList(MainActivity main) {
        main.findViewById(R.id.mib_fragment_main_address_wallet_name_view).performClick();
        Dialog[] popup = new Dialog[1];
        AppRun.waitUntilLater("the wallet list", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof SelectWalletListPopup && d.isShowing()) popup[0] = d;
            return popup[0] != null && ((RecyclerView) popup[0].findViewById(R.id.mib_dialog_select_wallet_list_popup_recycler_view)).getChildCount() == 2;
        });
        return popup[0].findViewById(R.id.mib_dialog_select_wallet_list_popup_recycler_view);
    }

    private Intent mainIntent() {
        // The wallet-list extra is an empty list, so the screen starts with no wallets passed in.
        return new Intent(context, MainActivity.class).putExtra("arg_user_wallet_list_data", new ArrayList<>());
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The row AddWalletFragment stores for an added wallet. */
    private void addWalletRow(String name, File keystore, String password) throws Exception {
        // Opens the app database that the popup reads its rows from.
        DbOpenHelper db = new DbOpenHelper(context).open();
        WalletDBData row = new WalletDBData();
        // The index is the current row count, so the new row comes after the stored ones; with one
        // row already stored it gets index 1.
        row.setIndex(db.getWalletDBData().size());
        // The address, keystore name, password and path are stored through Util.aceEncode, the
        // same way the other tests read them back with Util.aceDecode.
        row.setWalletAddress(Util.aceEncode(WalletUtils.loadCredentials(password, keystore).getAddress()));
        row.setWalletName(name);
        row.setKeyStore(Util.aceEncode(keystore.getName()));
        row.setKeystorePassword(Util.aceEncode(password));
        row.setKeystoreFilePath(Util.aceEncode(keystore.getPath()));
        // The balance starts empty; the popup fills it in from the network reply.
        row.setBalance("");
        row.setIsMain(1);
        row.setIsSelect(1);
        db.insertColumn(row);
    }
}
