/*
 * Shows the stored wallet's transactions as a paged list grouped by date, along with its balance,
 * and passes taps and refresh events to the host activity. Every load goes through
 * loadTransactions, which asks MibManager for one page for the stored address. A returned page
 * replaces or extends the held list, which is then shared through MAPP.USER_WALLET_LIST_DATA,
 * marked with date headers and given to the adapter, after which the balance is fetched into
 * MAPP.BALANCE. The refreshing flag and currentPage are shared by the refresh icon, the swipe
 * layouts, the scroll listener and the request callbacks.
 */
package io.bolt.mibwallet.Main;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import io.bolt.mibwallet.R;
import io.bolt.mibwallet.Adapter.NewTransactionAdapter;
import io.bolt.mibwallet.Base.MibFragment;
import org.web3j.utils.Numeric;
import io.bolt.mibwallet.CustomDialog.ProgressDialog;
import io.bolt.mibwallet.Data.ResponseErrorData;
import io.bolt.mibwallet.Data.SignUpErrorData;
import io.bolt.mibwallet.Data.TransactionData;
import io.bolt.mibwallet.Network.NetworkUtil;
import io.bolt.mibwallet.Utils.MAPP;
import io.bolt.mibwallet.Utils.MibLog;
import io.bolt.mibwallet.Utils.MibManager;
import io.bolt.mibwallet.Utils.SharedPreferencesUtil;
import io.bolt.mibwallet.Utils.Util;

import java.util.ArrayList;

public class MinerWalletFragment extends MibFragment
{
    private Activity activity = null;
    private View rootView = null;
    private View emptyView = null;
    private View listMainView = null;
    private TextView totalBalanceText = null;
    private TextView receiveFundsText = null;
    private ImageView refreshImage = null;
    private RecyclerView recyclerView = null;
    private ViewPager viewPager = null;
    private Animation rotateAnimation = null;
    private SwipeRefreshLayout swipeView = null;
    private SwipeRefreshLayout externalSwipeView = null;
    private ProgressDialog progressDialog = null;
    /**
     * True while a load started by a swipe, an external refresh or a scroll is running; it stops
     * the scroll listener from asking for another page, and it is cleared when a page reaches the
     * adapter or when a load fails with an error string.
     */
    private boolean refreshing = false;
    /**
     * One-based page number sent with each transactions request; the refresh paths set it to 1 and
     * the scroll listener raises it.
     */
    private int currentPage = 1;
    private int txOffset = 0;
    private NewTransactionAdapter transactionAdapter = null;
    private RequestQueue requestQueue = null;
    private OnMinerWalletFragmentListener listener = null;
    /**
     * Pages held so far; after each successful load MAPP.USER_WALLET_LIST_DATA points at this same
     * list, so the scroll listener's size check counts exactly what is shown.
     */
    private ArrayList<TransactionData> transactions = new ArrayList<TransactionData>();

    /**
     * The host activity must implement this, or attaching throws; the fragment calls
     * onTransactionDetailScreen when a row is tapped, onMainActivityShow from the receive-funds
     * text, and onSetReceiveSend each time the refresh animation is finished.
     */
    public interface OnMinerWalletFragmentListener
    {
        void onSetReceiveSend();
        void onTransactionDetailScreen(TransactionData data);
        void onMainActivityShow();
        void onSendViewIcon(boolean flag);
    }

    /**
     * Relies on activity already being set by onAttach, which the framework calls before onCreate;
     * the adapter, progress dialog and Volley queue built here are reused by every later load.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusBar(activity, R.drawable.bg_tit_01_1);
        statusBarVisibility(true);
        transactionAdapter = new NewTransactionAdapter(activity);
        progressDialog = new ProgressDialog(activity);
        requestQueue = Volley.newRequestQueue(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.mib_fragment_miner_wallet, container, false);

        initViews();
        return rootView;
    }


    /**
     * Returns early if no view was inflated; otherwise it binds and wires every view before
     * starting the first load, so the callbacks below can assume the views were looked up.
     */
    private void initViews() {

        if (rootView == null) {
            return;
        }

        totalBalanceText = (TextView)rootView.findViewById(R.id.mib_fragment_miner_wallet_total_balance_text_view);
        rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
        if (rotateAnimation != null) {
            rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {

                }
                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        refreshImage = (ImageView) rootView.findViewById(R.id.mib_fragment_miner_wallet_refresh_image_view);
        if (refreshImage != null) {
            // The rotation is attached and cleared at once so the icon rests until a refresh calls
            // startAnimation; clearRefreshAnimation stops it again when a load ends.
            refreshImage.setAnimation(rotateAnimation);
            refreshImage.clearAnimation();
            refreshImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap reloads from page 1 in replace mode and spins the icon until
                    // onAnimationFinish or an error string clears it.
                    if (rotateAnimation != null) {
                        currentPage = 1;
                        txOffset = 0;
                        loadTransactions(true);
                        refreshImage.startAnimation(rotateAnimation);
                    }
                }
            });
        }

        recyclerView = (RecyclerView) rootView.findViewById(R.id.mib_fragment_wallet_recycler_view);
        if (recyclerView != null) {
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
            // Paging is checked when the scroll state changes rather than on every onScrolled
            // call, and with refreshing set, one fling to the end asks for at most one page.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {

                    // check if list can scroll or not
                    if (recyclerView.canScrollVertically(1) || recyclerView.canScrollVertically(-1)) {

                        // check to see if list is at bottom of page, with no page load running
                        if (!refreshing && !recyclerView.canScrollVertically(1) && MAPP.USER_WALLET_LIST_DATA.size() < MAPP.TRANSACTION_COUNT) {
                            // The page number goes up before the request and is sent as a string.
                            // It goes back to 1 on a reset, and to the pages held when a load fails.
                            refreshing = true;
                            // With 25 rows held and MAPP.TRANSACTION_COUNT at 60, reaching the end
                            // moves currentPage from 1 to 2 and that page is appended.
                            currentPage = currentPage + 1;
                            MibLog.d("wooks, mCurrentPage = " + currentPage);
                            loadTransactions(false);
                        }
                    }
                }
            });

            // Taps on a null item are ignored; otherwise the host opens the detail screen for that
            // transaction.
            transactionAdapter.setOnTransactionListItemClickListener(new NewTransactionAdapter.OnTransactionListItemClickListener() {
                @Override
                public void onClick(TransactionData data) {

                    if (data == null) {
                        return;
                    }

                    if (listener != null) {
                        listener.onTransactionDetailScreen(data);
                    }
                }
            });

            if (transactionAdapter != null) {
                // The recycled-view pool for view type 0 keeps up to 25 views.
                recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 25);
                recyclerView.setAdapter(transactionAdapter);
            }


        }


        listMainView = rootView.findViewById(R.id.mib_fragment_wallet_list_main_view);
        emptyView = rootView.findViewById(R.id.mib_fragment_wallet_empty_view);
        swipeView = (SwipeRefreshLayout) rootView.findViewById(R.id.mib_fragment_wallet_swipe_view);
        if (swipeView != null) {
            swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // With no network the swipe spinner is stopped at once and nothing loads;
                    // otherwise page 1 is reloaded in replace mode with the icon spinning until
                    // the load ends.
                    if (NetworkUtil.isNetworkConnected(activity)) {
                        if (rotateAnimation != null) {
                            refreshing = true;
                            currentPage = 1;
                            loadTransactions(true);
                            refreshImage.startAnimation(rotateAnimation);
                        }

                    } else {
                        swipeView.setRefreshing(false);
                    }

                }
            });
        }

        receiveFundsText = (TextView) rootView.findViewById(R.id.mib_fragment_wallet_receive_funds_text_view);
        if (receiveFundsText != null) {
            receiveFundsText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (listener != null) {
                        listener.onMainActivityShow();
                    }


                }
            });
        }

        // The first page is requested as soon as the views are built. A rebuilt view loads it
        // again in place of the pages already held.
        currentPage = 1;
        loadTransactions(true);
    }

    /**
     * Lets the host trigger a reload from its own SwipeRefreshLayout, which is kept so its spinner
     * is stopped when the load ends. A null layout is ignored, and nothing loads before initViews
     * has run, since rotateAnimation is only assigned there.
     */
    public void addressViewRefresh(SwipeRefreshLayout swipeView) {

        if (swipeView == null) {
            return;
        }

        externalSwipeView = swipeView;
        if (rotateAnimation != null) {
            refreshing = true;
            currentPage = 1;
            loadTransactions(true);
        }
    }

    /**
     * Assumes refreshImage was found; it is called from onAnimationFinish and from the
     * error-string callback.
     */
    private void clearRefreshAnimation() {
        refreshImage.clearAnimation();
    }

    /**
     * Marks date headers on the given list in place, updates the empty and list views and hands
     * the list to the adapter. When hideProgressDialog is true and a host is attached, it also
     * stops the icon, hides the progress dialog and stops both swipe spinners.
     */
    private void displayTransactions(final ArrayList<TransactionData> transactions, boolean hideProgressDialog) {

        if (transactions == null) {
            return;
        }

        updateEmptyState(transactions);

        // The first row always starts a group; each later row starts one only when its formatted
        // date differs from the row before it, so only neighbouring rows are compared. For
        // timestamps on days A, A, B the flags come out true, false, true.
        for (int nCount = 0; nCount < transactions.size(); nCount++) {
            if (nCount == 0) {
                transactions.get(nCount).setIsHeader(true);
                continue;
            }

            if (Util.dateToString(Util.convertTimeStampToDate(transactions.get(nCount).getTimestamp())).equals(Util.dateToString(Util.convertTimeStampToDate(transactions.get(nCount - 1).getTimestamp())))) {
                transactions.get(nCount).setIsHeader(false);
            } else {
                transactions.get(nCount).setIsHeader(true);
            }
        }

        if (transactions != null) {
            transactionAdapter.setData(transactions);
            refreshing = false;
        }

        if (hideProgressDialog) {
            if (listener != null)
            {
                onAnimationFinish();
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(activity);
                }
                // Hiding is skipped once the activity is finishing.
                if (!activity.isFinishing())
                    progressDialog.hideProgressDialog();
                swipeView.setRefreshing(false);
                if (externalSwipeView != null) {
                    externalSwipeView.setRefreshing(false);
                }
            }
        }

    }

    /**
     * A null or empty list shows the empty view and hides the list, and any rows show the list
     * instead; for a non-null list nothing changes if either view was not found.
     */
    private void updateEmptyState(ArrayList<TransactionData> transactions) {

        if (transactions == null) {
            emptyView.setVisibility(View.VISIBLE);
            listMainView.setVisibility(View.GONE);
            return;
        }

        if (emptyView == null || listMainView == null) {
            return;
        }

        if (transactions != null && transactions.size() > 0) {
            emptyView.setVisibility(View.GONE);
            listMainView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            listMainView.setVisibility(View.GONE);
        }

    }

    /**
     * Stops the refresh icon's rotation and then tells the host through onSetReceiveSend; it runs
     * after each displayed load.
     */
    public void onAnimationFinish() {
        clearRefreshAnimation();

        if(listener != null)
        {
            listener.onSetReceiveSend();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // The dialog is dropped on stop and on destroy; onStart and each loading step rebuild it
        // when needed, which is why every use checks for null first.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Stores the host activity; below API 23 it also checks for the listener through
     * onAttachToContext.
     */
    @Override
    public final void onAttach(final Activity activity) {
        super.onAttach(activity);
        this.activity = activity;

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(activity);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            this.activity = (Activity) context;
        }
        if(!(context instanceof OnMinerWalletFragmentListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnMinerWalletFragmentListener");
        }
        this.listener = (OnMinerWalletFragmentListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // With the listener gone, displayTransactions skips its dialog and spinner cleanup and row
        // taps no longer reach a host.
        if (listener != null) {

            this.listener = null;
        }
    }

    protected void onAttachToContext(Context context) {
        if(!(context instanceof OnMinerWalletFragmentListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnMinerWalletFragmentListener");
        }
        this.listener = (OnMinerWalletFragmentListener) context;
    }

    /**
     * Reads the stored wallet address, passes it through Util.aceDecode and asks MibManager for
     * its balance; with no stored address it returns before any request. It runs after every
     * non-null page of transactions.
     */
    private void fetchBalance() {

        String userWalletAddress = Util.aceDecode(SharedPreferencesUtil.getUserWalletAddress(activity));

        if (TextUtils.isEmpty(userWalletAddress)) {
            return;
        }

        final MibManager mibManager = MibManager.getInstance();
        if (mibManager != null) {
            mibManager.getSendBalance(requestQueue, new MibManager.RequestListener() {
                @Override
                public void onSuccess(Object object) {
                    displayBalance((String)object);
                }

                @Override
                public void onFail(ResponseErrorData data) {

                }

                @Override
                public void onFail(SignUpErrorData data) {

                }

                @Override
                public void onFail(String error) {

                }

                // Hides the progress dialog, then shows the balance. The reply is a hex quantity
                // decoded by web3j's Numeric.decodeQuantity and passed as a decimal string to
                // Util.mibConvert, so "0x10" becomes mibConvert("16"). An empty reply shows "0
                // MIB" and stores "0".
                public void displayBalance(String balance) {

                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(activity);
                    }
                    if (!activity.isFinishing())
                        progressDialog.hideProgressDialog();

                    if (TextUtils.isEmpty(balance)) {
                        totalBalanceText.setText("0 MIB");
                        MAPP.BALANCE = "0";
                    } else {
                        totalBalanceText.setText(Util.mibConvert(String.valueOf(Numeric.decodeQuantity(balance))) + " MIB");
                        MAPP.BALANCE = Util.mibConvert(String.valueOf(Numeric.decodeQuantity(balance)));
                    }
                }

            }, userWalletAddress);
        }
    }

    /**
     * Requests page currentPage of the stored address's transactions, showing the progress dialog
     * while it runs. With reset true the reply replaces the held list; otherwise it is appended.
     * With no stored address it returns before showing the dialog or sending anything.
     */
    private void loadTransactions(final boolean reset) {
        String userWalletAddress = Util.aceDecode(SharedPreferencesUtil.getUserWalletAddress(activity));

        if (TextUtils.isEmpty(userWalletAddress)) {
            return;
        }

        final MibManager mibManager = MibManager.getInstance();
        if (mibManager != null) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
            }
            if (!activity.isFinishing()) {
                progressDialog.showProgressDialog();
            }

            mibManager.getAddressTxs(requestQueue, new MibManager.RequestListener() {
                @Override
                public void onSuccess(Object object) {
                    // The reply object is cast unchecked to a transaction list.
                    handleTransactions((ArrayList<TransactionData>) object);
                }

                @Override
                public void onFail(ResponseErrorData data) {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(activity);
                    }
                    if (!activity.isFinishing())
                        progressDialog.hideProgressDialog();
                }

                @Override
                public void onFail(SignUpErrorData data) {

                }

                // For 50 rows held, the rollback below gives (50 + 24) / 25 = 2; 30 rows also give
                // 2, and with none Math.max gives 1.
                @Override
                public void onFail(String error) {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(activity);
                    }
                    if (!activity.isFinishing())
                        progressDialog.hideProgressDialog();

                    // The list is unchanged, so the next scroll to the end asks again for the page
                    // after the ones it holds (25 a page), and the spinners stop.
                    currentPage = Math.max(1, (transactions.size() + 24) / 25);
                    refreshing = false;
                    clearRefreshAnimation();
                    swipeView.setRefreshing(false);
                    if (externalSwipeView != null) {
                        externalSwipeView.setRefreshing(false);
                    }
                }

                // The dialog is hidden before anything else, so it closes even when the reply is
                // null; a null reply then returns at once.
                public void handleTransactions(ArrayList<TransactionData> transactionData) {

                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(activity);
                    }
                    if (!activity.isFinishing()) {
                        progressDialog.hideProgressDialog();
                    }

                    if (transactionData == null) {
                        return;
                    }

                    if (reset) {
                        // In reset mode the reply list itself becomes both the held list and the
                        // shared MAPP list, so later appends land in both.
                        transactions = transactionData;
                        MAPP.USER_WALLET_LIST_DATA = transactionData;
                        displayTransactions(transactions, true);
                    } else {
                        // Append mode grows the held list in place; displayTransactions then
                        // recomputes headers over the whole list, so the first row of the new page
                        // joins the previous day's group when the dates match.
                        transactions.addAll(transactionData);
                        MAPP.USER_WALLET_LIST_DATA = transactions;
                        displayTransactions(transactions, true);
                    }

                    onAnimationFinish();
                    // The balance is fetched only after a non-null page, so a failed load leaves
                    // the shown balance as it was.
                    fetchBalance();
                }


            }, userWalletAddress, String.valueOf(currentPage));
        }

    }

}
