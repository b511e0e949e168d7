/*
 * Follows one path from a real transfer to its detail screen. It funds a new wallet from POOL,
 * sends part back, and reads the newest entry of the wallet's transaction list from the chain API
 * as the expected values. It then opens the main screen, taps the first history row and builds the
 * detail activity from the intent that tap started. Assertions cover the amount's colour and
 * status icon, addresses, fee, hashes, time, the QR link, copying that link, opening it from the
 * hash, recreation and the back button.
 */
package io.bolt.mibwallet.TransactionDetail;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.web3j.crypto.Credentials;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import io.bolt.mibwallet.AppRun;
import io.bolt.mibwallet.Main.MainActivity;
import io.bolt.mibwallet.R;

import static io.bolt.mibwallet.AppRun.POOL;
import static io.bolt.mibwallet.AppRun.mib;
import static io.bolt.mibwallet.AppRun.transfer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TransactDetailActivityTest {

    @Test
    public void aTappedTransactionShowsItsDetailAndItsExplorerLink() throws Exception {
        Credentials wallet = AppRun.newWallet();
        // The wallet receives 3 first so it can send 2 back; that send is the later transaction,
        // so it is the first entry when sorted time_high.
        transfer(POOL, wallet.getAddress(), mib(3));
        String hash = transfer(wallet, POOL.getAddress(), mib(2));
        JSONObject tx = AppRun.chain("/app/api2/mib/getAddressTxs", wallet.getAddress(), "1", "25", "time_high")
                .getJSONArray("transaction_list").getJSONObject(0);
        // This confirms the API's first entry is the transfer just made, so the values read from
        // tx describe the row the screen shows.
        assertEquals(hash, tx.getString("hash"));

        MainActivity main = AppRun.launchMain(wallet);
        RecyclerView list = main.findViewById(R.id.mib_fragment_wallet_recycler_view);
        // History loads asynchronously, and the first row only exists once the list has children.
        AppRun.waitUntil("the history", () -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<TransactDetailActivity> screen = Robolectric.buildActivity(TransactDetailActivity.class, intent).setup();
        TransactDetailActivity detail = screen.get();

        TextView amount = detail.findViewById(R.id.mib_fragment_transaction_detail_amount_text_view);
        // The 2 sent is shown as plain "2"; the colour checked next is the one the screen gives
        // this wallet's outgoing transfer.
        assertEquals("2", amount.getText().toString());
        assertEquals(detail.getResources().getColor(R.color.color_text_df000a), amount.getCurrentTextColor());
        assertEquals(R.drawable.iocn_completed, shadowOf(((ImageView) detail.findViewById(
                R.id.mib_fragment_transaction_detail_status_image_view)).getDrawable()).getCreatedFromResId());
        assertEquals(wallet.getAddress(), text(detail, R.id.mib_fragment_transaction_detail_from_text_view));
        assertEquals(POOL.getAddress(), text(detail, R.id.mib_fragment_transaction_detail_to_text_view));
        assertEquals(tx.getString("fee") + " MIB", text(detail, R.id.mib_fragment_transaction_detail_gas_fee_text_view));
        assertEquals(hash, text(detail, R.id.mib_fragment_transaction_detail_tx_hash_text_view));
        assertEquals(tx.getString("blockHash"), text(detail, R.id.mib_fragment_transaction_detail_block_hash_text_view));
        // The expected time is formatted from tx's millisecond timestamp in the default time zone.
        // It uses a US locale so that digits and layout don't depend on the machine running the
        // test.
        assertEquals(new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US).format(new Date(tx.getLong("timestamp"))),
                text(detail, R.id.mib_fragment_transaction_detail_transaction_time_text_view));
        String link = "https://www.explorer.example/tx/" + hash;
        // The QR image is decoded back to text and must equal the explorer link for this hash
        // exactly.
        assertEquals(link, AppRun.decodeQr(detail.findViewById(R.id.mib_fragment_transaction_detail_transaction_qr_code_image_view)));

        detail.findViewById(R.id.mib_fragment_transaction_detail_transaction_url_copy_image_view).performClick();
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Copying both fills the clipboard's first item and shows a toast, which is checked by its
        // exact text.
        assertEquals("URL COPY", ShadowToast.getTextOfLatestToast());

        detail.findViewById(R.id.mib_fragment_transaction_detail_tx_hash_text_view).performClick();
        // Tapping the hash opens the same link through a view intent instead of copying it.
        Intent browser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(link), browser.getData());

        // Turned, the screen keeps the one detail it restored.
        detail = screen.recreate().get();
        assertEquals(1, detail.getSupportFragmentManager().getFragments().size());
        assertEquals(hash, text(detail, R.id.mib_fragment_transaction_detail_tx_hash_text_view));

        detail.findViewById(R.id.mib_fragment_transaction_detail_back_image_view).performClick();
        assertTrue(detail.isFinishing());
    }

    private static String text(TransactDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }
}
