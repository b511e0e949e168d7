/*
 * Runs the main screen of the wallet app under Robolectric against a live chain. Each test makes a
 * fresh wallet, funds it or spends from it with AppRun transfers to and from POOL, launches
 * MainActivity, and polls until the views show what the chain holds before asserting. The
 * dashboard, the paged transaction history, refresh failures, page retries and the empty wallet
 * are each covered. The helpers work together: awaitLoad watches the history fragment's Volley
 * queue and progress dialog through reflection, pullToRefresh builds on drag, and drag feeds
 * synthetic touches and then idles the main looper so posted work runs.
 */
package io.bolt.mibwallet.Main;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.web3j.crypto.Credentials;
import org.web3j.utils.Numeric;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.time.Duration;
import java.util.Set;

import io.bolt.mibwallet.AppRun;
import io.bolt.mibwallet.Data.TransactionData;
import io.bolt.mibwallet.R;
import io.bolt.mibwallet.TransactionDetail.TransactDetailActivity;
import io.bolt.mibwallet.Utils.SharedPreferencesUtil;
import io.bolt.mibwallet.Utils.Util;

import static io.bolt.mibwallet.AppRun.POOL;
import static io.bolt.mibwallet.AppRun.mib;
import static io.bolt.mibwallet.AppRun.transfer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void dashboardShowsTheWalletAsTheChainHoldsItCopiesTheAddressAndRefreshes() throws Exception {
        // A new wallet starts with no transactions, so the totals below come only from these three
        // transfers: 3 + 2 = 5 MIB received and 1 MIB sent.
        Credentials wallet = AppRun.newWallet();
        transfer(POOL, wallet.getAddress(), mib(3));
        transfer(POOL, wallet.getAddress(), mib(2));
        transfer(wallet, POOL.getAddress(), mib(1));
        MainActivity main = AppRun.launchMain(wallet);

        // The balance is read from the chain rather than worked out from the transfers, and it is
        // then compared as the exact text the screen should show.
        String balance = balance(wallet);
        // The values arrive asynchronously. The " MIB" suffix checks only confirm that both totals
        // have been written before the exact assertions below run.
        AppRun.waitUntil("the balance and totals", () -> text(main, R.id.mib_fragment_main_address_balance_text_view).equals(balance)
                && text(main, R.id.mib_fragment_main_address_receive_amount_text_view).endsWith(" MIB")
                && text(main, R.id.mib_fragment_main_address_send_amount).endsWith(" MIB"));
        assertEquals("Main Wallet", text(main, R.id.mib_fragment_main_address_wallet_name_text_view));
        assertEquals(wallet.getAddress(), text(main, R.id.mib_fragment_main_address_text_view));
        assertEquals("5 MIB", text(main, R.id.mib_fragment_main_address_receive_amount_text_view));
        assertEquals("1 MIB", text(main, R.id.mib_fragment_main_address_send_amount));
        // The QR image is decoded back to text, so it must encode exactly the address and nothing
        // else.
        assertEquals(wallet.getAddress(), AppRun.decodeQr(main.findViewById(R.id.mib_fragment_main_address_qr_code_image_view)));

        // Tapping the address copies it to the clipboard as the first item of the primary clip and
        // shows the copy toast.
        main.findViewById(R.id.mib_fragment_main_address_text_view).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(wallet.getAddress(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(main.getString(R.string.text_message_copy_clip_board), ShadowToast.getTextOfLatestToast());

        // Another 4 MIB arrives after the first load, so the received total only reaches 5 + 4 = 9
        // MIB if the pull really fetches again.
        transfer(POOL, wallet.getAddress(), mib(4));
        SwipeRefreshLayout swipe = main.findViewById(R.id.mib_fragment_main_address_swipe_view);
        pullToRefresh(swipe);
        // Both conditions are polled: the spinner must stop and the new total must appear.
        AppRun.waitUntil("the refreshed totals", () -> !swipe.isRefreshing()
                && text(main, R.id.mib_fragment_main_address_receive_amount_text_view).equals("9 MIB"));
        String refreshed = balance(wallet);
        AppRun.waitUntil("the refreshed balance", () -> text(main, R.id.mib_fragment_main_address_balance_text_view).equals(refreshed));

        // Back works as a double press: the first only toasts and leaves the activity running, and
        // the second finishes it.
        main.onBackPressed();
        assertEquals(main.getString(R.string.text_message_finish), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void historyShowsMoreThan25TransactionsPageByPageAndATapOpensTheDetail() throws Exception {
        Credentials wallet = AppRun.newWallet();
        // The hash of the oldest transfer is kept to match the detail screen's data later.
        String first = transfer(POOL, wallet.getAddress(), mib(1));
        // There are 24 receipts of 1 to 24 MIB in all, then 4 sends of 1 MIB, giving 28 rows: 25
        // on the first page and 3 on the second.
        for (int i = 2; i <= 24; i++) transfer(POOL, wallet.getAddress(), mib(i));
        for (int i = 0; i < 4; i++) transfer(wallet, POOL.getAddress(), mib(1));
        MainActivity main = AppRun.launchMain(wallet);
        RecyclerView list = main.findViewById(R.id.mib_fragment_wallet_recycler_view);
        AppRun.waitUntil("the first page", () -> list.getAdapter().getItemCount() > 0);
        // The start loads page 1 twice. Waiting for both answers means the count of 25 is checked
        // after the second answer has landed, so a doubled list would be caught.
        awaitLoad(ReflectionHelpers.getField(main, "minerWalletFragment"));
        assertEquals(25, list.getAdapter().getItemCount());
        // The newest row is one of the sends: it shows the wallet's own address with 1 MIB in
        // color_text_df000a.
        assertRow(list.getChildAt(0), wallet.getAddress(), "1 MIB", R.color.color_text_df000a);

        // Drawing the finger far up scrolls to the end of the list, which asks for the second
        // page: 25 + 3 = 28.
        drag(list, -100000);
        AppRun.waitUntil("the second page", () -> list.getAdapter().getItemCount() == 28);
        drag(list, -100000); // on to the rows just added
        // After the second scroll the last child is the oldest transfer, the first 1 MIB receipt
        // from POOL, shown in color_text_1d7bf4.
        View oldest = list.getChildAt(list.getChildCount() - 1);
        assertRow(oldest, POOL.getAddress(), "1 MIB", R.color.color_text_1d7bf4);

        oldest.performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(TransactDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the row's TransactionData, and its hash must be the first
        // transfer's.
        assertEquals(first, ((TransactionData) detail.getSerializableExtra(TransactDetailActivity.EXTRA_TRANSACTION_DATA)).getHash());

        // Pulling the list down loads the first page again.
        drag(list, 100000);
        pullToRefresh(main.findViewById(R.id.mib_fragment_wallet_swipe_view));
        // The reloaded list holds 25 rows again, not 28 plus 25, so a refresh replaces the pages
        // loaded before it.
        AppRun.waitUntil("the reloaded first page", () -> list.getAdapter().getItemCount() == 25);
    }

    @Test
    public void aRebuiltHistoryHoldsEachRowOnceAndAFailedRefreshStopsItsSpinners() throws Exception {
        Credentials wallet = AppRun.newWallet();
        transfer(POOL, wallet.getAddress(), mib(1));
        transfer(POOL, wallet.getAddress(), mib(2));
        MainActivity main = AppRun.launchMain(wallet);
        RecyclerView list = main.findViewById(R.id.mib_fragment_wallet_recycler_view);
        AppRun.waitUntil("the history", () -> list.getAdapter().getItemCount() == 2);

        // The history's view is built again, as on a return from the back stack.
        MinerWalletFragment history = ReflectionHelpers.getField(main, "minerWalletFragment");
        // The detach and attach are committed at once so that onCreateView runs again before the
        // waits below.
        main.getSupportFragmentManager().beginTransaction().detach(history).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(history).commitNow();
        awaitLoad(history);
        AppRun.idleFor(1000); // a frame lays the rebuilt view out
        // The RecyclerView is looked up again because the rebuild replaced the old view. A count
        // of 2 shows the reload did not append the same rows a second time.
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.mib_fragment_wallet_recycler_view)).getAdapter().getItemCount());

        // A refresh the server refuses (the stored address is no address) stops the spinner and the icon.
        SharedPreferencesUtil.setUserWalletAddress(main, Util.aceEncode("0x1234"));
        SwipeRefreshLayout swipe = main.findViewById(R.id.mib_fragment_wallet_swipe_view);
        pullToRefresh(swipe);
        awaitLoad(history);
        assertFalse(swipe.isRefreshing());
        // A null animation on the refresh icon means its spinning was cleared after the failure.
        assertNull(main.findViewById(R.id.mib_fragment_miner_wallet_refresh_image_view).getAnimation());
    }

    @Test
    public void aPageThatFailsIsAskedForAgainOnTheNextScroll() throws Exception {
        Credentials wallet = AppRun.newWallet();
        // There are 26 receipts, one more than a page, so the second page holds exactly one row.
        for (int i = 1; i <= 26; i++) transfer(POOL, wallet.getAddress(), mib(i));
        MainActivity main = AppRun.launchMain(wallet);
        RecyclerView list = main.findViewById(R.id.mib_fragment_wallet_recycler_view);
        AppRun.waitUntil("the first page", () -> list.getAdapter().getItemCount() == 25);
        awaitLoad(ReflectionHelpers.getField(main, "minerWalletFragment"));

        // The second page is refused (the stored address is no address); then the server answers.
        String address = SharedPreferencesUtil.getUserWalletAddress(main);
        SharedPreferencesUtil.setUserWalletAddress(main, Util.aceEncode("0x1234"));
        drag(list, -100000);
        awaitLoad(ReflectionHelpers.getField(main, "minerWalletFragment"));
        // With the address restored, the next scroll must ask for page 2 again. It reaches 26 only
        // if the failed page did not move the paging on.
        SharedPreferencesUtil.setUserWalletAddress(main, address);
        drag(list, -100000);
        AppRun.waitUntil("the second page", () -> list.getAdapter().getItemCount() == 26);
    }

    @Test
    public void anEmptyWalletShowsTheEmptyViewWhichLeadsToTheAddress() throws Exception {
        // A wallet with no transfers gets an empty history, so the empty view replaces the list's
        // main view.
        MainActivity main = AppRun.launchMain(AppRun.newWallet());
        View empty = main.findViewById(R.id.mib_fragment_wallet_empty_view);
        AppRun.waitUntil("the empty view", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.mib_fragment_wallet_list_main_view).getVisibility());
        AppRun.waitUntil("the balances", () -> text(main, R.id.mib_fragment_main_address_balance_text_view).equals("0 MIB")
                && text(main, R.id.mib_fragment_miner_wallet_total_balance_text_view).equals("0 MIB"));
        assertEquals("0 MIB", text(main, R.id.mib_fragment_main_address_receive_amount_text_view));

        ViewPager pager = main.findViewById(R.id.mib_activity_main_view_pager);
        // The pager is moved to the history page first. The receive-funds link then has to bring
        // it back to page 0, the address screen.
        pager.setCurrentItem(1);
        main.findViewById(R.id.mib_fragment_wallet_receive_funds_text_view).performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    /**
     * Turns the main looper until every request of the history's queue is answered and its dialog
     * is gone: the start loads page 1 twice (the history's view and the address screen's refresh).
     */
    private static void awaitLoad(MinerWalletFragment history) {
        // mCurrentRequests is the Volley queue's set of requests in flight. The live set is
        // fetched once and then polled until it empties.
        Set<?> pending = ReflectionHelpers.getField(ReflectionHelpers.getField(history, "requestQueue"), "mCurrentRequests");
        AppRun.waitUntil("the history's answers", () -> pending.isEmpty()
                && !((Dialog) ReflectionHelpers.getField(history, "progressDialog")).isShowing());
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The wallet's balance on the chain, as the screen writes it. */
    private static String balance(Credentials wallet) throws Exception {
        // The chain returns the balance as a hex quantity in units of 10^-18 MIB.
        String hex = AppRun.chain("/app/api1/mib/balance/" + wallet.getAddress()).getString("balance");
        // Example: 4500000000000000000 becomes 4.5 and then "4.5 MIB". A zero balance gives "0
        // MIB", since stripTrailingZeros and toPlainString leave no exponent or trailing zeros.
        return new BigDecimal(Numeric.decodeQuantity(hex)).movePointLeft(18).stripTrailingZeros().toPlainString() + " MIB";
    }

    private static void assertRow(View row, String address, String amount, int color) {
        assertEquals(address, ((TextView) row.findViewById(R.id.mib_item_list_new_transaction_address_text_view)).getText().toString());
        TextView balance = row.findViewById(R.id.mib_item_list_new_transaction_balance_text_view);
        assertEquals(amount, balance.getText().toString());
        // The color resource is resolved to its int so it can be compared with the text's current
        // color.
        assertEquals(row.getResources().getColor(color), balance.getCurrentTextColor());
    }

    /**
     * Pulls the layout down past its trigger. Robolectric does not draw, so the end of the
     * spinner's animation, which reports the refresh, is delivered as a draw pass would.
     */
    private static void pullToRefresh(SwipeRefreshLayout swipe) throws Exception {
        // A 2000-pixel pull is far enough to start the refresh, and the assertion checks that it
        // did.
        drag(swipe, 2000);
        assertTrue(swipe.isRefreshing());
        // View.onAnimationEnd is protected, so it is reached through reflection.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        for (int i = 0; i < swipe.getChildCount(); i++) {
            View child = swipe.getChildAt(i);
            // The spinner child is matched by its simple class name, so only that view receives
            // the call.
            if (child.getClass().getSimpleName().equals("CircleImageView")) animationEnd.invoke(child); // the spinner
        }
    }

    /** A finger drawn dy pixels down (up when negative) over the view, then lifted. */
    private static void drag(View view, int dy) {
        // All events share one down time. The moves are spaced 50 ms apart and the lift comes at
        // 5000 ms, so the drag reads as slow rather than as a fling.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Each move advances a tenth of dy. For dy = 2000 that is 200, 400, and so on up to
            // 2000 pixels below the centre.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_UP, x, y + dy, 0));
        // Idling the looper for a second lets the scroll, any paging request and other posted work
        // run before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
