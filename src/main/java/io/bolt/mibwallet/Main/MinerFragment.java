/*
 * Shows a miner's earnings as a dated list with total, today and yesterday sums, and loads more
 * rows each time the user scrolls to the end of the list. A scroll that stops on the last row
 * raises page and calls getIncomesData. Its incomes answer goes to handleIncomes, which caches it
 * in MAPP.USER_MINER_LIST_DATA and asks for one page of transactions through loadTransactions. The
 * transaction answer reaches handleTransactions, which appends it to transactionList and redraws
 * it through renderTransactions. Cached incomes are drawn only by renderIncomes, which only
 * initViews calls when the view is built, and both render paths share one ListView and one set of
 * total labels.
 */
package io.bolt.mibwallet.Main;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import io.bolt.mibwallet.R;
import io.bolt.mibwallet.Adapter.MinerListAdapter;
import io.bolt.mibwallet.Adapter.TransactionMinerListAdapter;
import io.bolt.mibwallet.Base.MibFragment;
import io.bolt.mibwallet.CustomDialog.ProgressDialog;
import io.bolt.mibwallet.Data.IncomesData;
import io.bolt.mibwallet.Data.ResponseErrorData;
import io.bolt.mibwallet.Data.SignUpErrorData;
import io.bolt.mibwallet.Data.TransactionMinerData;
import io.bolt.mibwallet.Utils.MAPP;
import io.bolt.mibwallet.Utils.MibManager;
import io.bolt.mibwallet.Utils.SharedPreferencesUtil;
import io.bolt.mibwallet.Utils.Util;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class MinerFragment extends MibFragment {
    public interface OnMinerFragmentListener {
        public void onStartMinerApplication();
        public void onMinerSendViewIcon(boolean minerState);
    }

    // interface
    private OnMinerFragmentListener listener = null;

    /**
     * Host activity kept by either onAttach; the progress dialog is shown or hidden only while it
     * is not finishing.
     */
    private Activity activity = null;
    /**
     * Inflated layout; initViews does nothing while it is null.
     */
    private View rootView = null;
    private View emptyView = null;
    private View listMainView = null;
    private ListView listView = null;
    private TextView startMiningTextView = null;
    private TextView totalTextView = null;
    private TextView yesterdayTextView = null;
    private TextView todayTextView = null;
    /**
     * Made in onCreateView; each callback that needs it rebuilds it if it is null.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Both adapters feed the same listView, so the one set by the last render or item click is the
     * one on screen.
     */
    private MinerListAdapter minerListAdapter = null;
    private TransactionMinerListAdapter transactionMinerListAdapter = null;

    /**
     * Queue for every request in this fragment; it lives from onCreate until onDestroy stops it.
     */
    private RequestQueue requestQueue = null;

    // transaction
    private ArrayList<TransactionMinerData> transactionList = new ArrayList<TransactionMinerData>();
    /**
     * One-based page number sent with each transaction request. It grows by one each time the list
     * is scrolled to its end, and goes back by one when that page fails to load.
     */
    private int page = 1;
    /**
     * Row count of transactionList just before the newest page was appended; handleTransactions
     * sets it and renderTransactions scrolls to it.
     */
    private int initialCount = 0;
    /**
     * Assumed size of one transaction page.
     */
    private int pageSize = 25;

    public MinerFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than in onCreateView so one queue serves the fragment across view
        // rebuilds.
        requestQueue = Volley.newRequestQueue(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the queue this fragment owns.
        requestQueue.stop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.mib_fragment_miner, container, false);

        // Both adapters and the dialog must exist before initViews, which attaches listeners to
        // the adapters.
        minerListAdapter = new MinerListAdapter(getActivity());
        progressDialog = new ProgressDialog(getActivity());

        transactionMinerListAdapter = new TransactionMinerListAdapter(getActivity());

        initViews();

        return rootView;
    }

    private void initViews() {
        if (rootView == null) {
            return;
        }

        this.listView = (ListView) rootView.findViewById(R.id.mib_fragment_miner_list_view);

        if (listView != null) {
            if (minerListAdapter != null) {
                minerListAdapter.setOnMinerListItemClickListener(new MinerListAdapter.OnMinerListItemClickListener() {
                    @Override
                    public void OnMinerListClick(ArrayList<IncomesData> minerList) {
                        // Setting the adapter again sends the list back to the top, so the first
                        // visible row is saved first and restored after.
                        int index = listView.getFirstVisiblePosition();
                        listView.setAdapter(minerListAdapter);
                        listView.setSelection(index);
                    }
                });
            }

            if (transactionMinerListAdapter != null) {
                transactionMinerListAdapter.setOnMinerListItemClickListener(new TransactionMinerListAdapter.OnMinerListItemClickListener() {
                    @Override
                    public void OnMinerListClick(ArrayList<TransactionMinerData> minerList) {
                        int index = listView.getFirstVisiblePosition();
                        listView.setAdapter(transactionMinerListAdapter);
                        listView.setSelection(index);
                    }
                });
            }

            // Loads the next page once scrolling stops with the last row in view; rows that only
            // flash past during a fling do not trigger it.
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == SCROLL_STATE_IDLE) {
                        // getLastVisiblePosition is zero-based, so with 30 rows it must reach 29
                        // to count as the end.
                        if (listView.getLastVisiblePosition() >= listView.getCount() - 1) {
                            page++;
                            getIncomesData();
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });
        }

        this.listMainView = rootView.findViewById(R.id.mib_fragment_miner_list_main_view);
        this.emptyView = rootView.findViewById(R.id.mib_fragment_miner_empty_view);

        this.startMiningTextView = (TextView) rootView.findViewById(R.id.mib_fragment_miner_start_mining_text_view);
        if (this.startMiningTextView != null) {
            this.startMiningTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onStartMinerApplication();
                    }
                }
            });
        }

        this.totalTextView = (TextView) rootView.findViewById(R.id.mib_fragment_miner_total_text_view);
        this.yesterdayTextView = (TextView) rootView.findViewById(R.id.mib_fragment_miner_yesterday_text_view);

        this.todayTextView = (TextView) rootView.findViewById(R.id.mib_fragment_miner_today_text_view);
        // Draws incomes already cached by an earlier handleIncomes as soon as the view exists.
        if (this.totalTextView != null && this.yesterdayTextView != null) {
            if (this.totalTextView != null) {
                if (MAPP.USER_MINER_LIST_DATA != null) {
                    renderIncomes(MAPP.USER_MINER_LIST_DATA);
                }
            }
        }
    }

    /**
     * Fills the three totals, sorts the rows newest first and marks date headers, then shows them.
     * It works on the list passed in, so the shared MAPP.USER_MINER_LIST_DATA is converted,
     * reordered and flagged in place.
     */
    private void renderIncomes(ArrayList<IncomesData> incomesDatas) {
        if (incomesDatas == null)
            return;

        // Each timestamp is turned into a Date once here, so the sort and the header pass below
        // can use getDate; rows with an empty timestamp keep whatever date they had.
        for(int i=0; i<incomesDatas.size(); i++) {
            if (!TextUtils.isEmpty(incomesDatas.get(i).getTimeStamp())) {
                Date convertDate = Util.convertTimeStampToDate(incomesDatas.get(i).getTimeStamp());
                incomesDatas.get(i).setDate(convertDate);
            }
        }

        // The empty or list view is chosen before the empty case returns, so an empty list still
        // switches the screen to its empty view; the totals then keep their old text.
        updateIncomeEmptyState(incomesDatas);

        // BigDecimal built from strings keeps the sums exact: 0.1 and 0.2 add to 0.3, not a binary
        // approximation.
        BigDecimal itemAmount = new BigDecimal(String.valueOf(0));
        BigDecimal todayAmount = new BigDecimal(String.valueOf(0));
        BigDecimal yesterdayAmount = new BigDecimal(String.valueOf(0));

        if (incomesDatas.size() > 0) {
            for(int i=0; i<incomesDatas.size(); i++) {
                // Added to the total before the date check, so a row whose date fails to parse
                // still counts in the total but in neither day.
                itemAmount = itemAmount.add(new BigDecimal(String.valueOf(incomesDatas.get(i).getAmount())));
                try {
                    // A row that matches today is never tested for yesterday. Amounts 1.5 today, 2
                    // yesterday and 0.25 older give total 3.75, today 1.5 and yesterday 2.
                    if (Util.getTime().equals(Util.matchTimeStamp(incomesDatas.get(i).getTimeStamp()))) {
                        todayAmount = todayAmount.add(new BigDecimal(String.valueOf(incomesDatas.get(i).getAmount())));

                    } else if (Util.yesterDayDate(Util.getTime(), "yyyy-MM-dd", 1).equals(Util.matchTimeStamp(incomesDatas.get(i).getTimeStamp()))) {
                        yesterdayAmount = yesterdayAmount.add(new BigDecimal(String.valueOf(incomesDatas.get(i).getAmount())));

                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            if (this.totalTextView != null) {
                // An empty formatted string shows as 0 MIB, not as a bare unit.
                String convertString = Util.convertTwoDecimalPlaces(String.valueOf(itemAmount));
                if (TextUtils.isEmpty(convertString)) {
                    this.totalTextView.setText("0 MIB");
                } else {
                    this.totalTextView.setText(convertString + " MIB");
                }
            }

            if (this.todayTextView != null) {
                String convertString = Util.convertTwoDecimalPlaces(String.valueOf(todayAmount));
                if (TextUtils.isEmpty(convertString)) {
                    this.todayTextView.setText("0 MIB");
                } else {
                    this.todayTextView.setText(convertString + " MIB");
                }
            }

            if (yesterdayTextView != null) {
                String convertString = Util.convertTwoDecimalPlaces(String.valueOf(yesterdayAmount));
                if (TextUtils.isEmpty(convertString)) {
                    this.yesterdayTextView.setText("0 MIB");
                } else {
                    this.yesterdayTextView.setText(convertString + " MIB");
                }
            }

            if (incomesDatas.size() > 0) {
                // Newest first. Rows with a null Date compare equal to everything;
                // Collections.sort is stable, so they keep their place relative to rows they tie
                // with.
                Collections.sort(incomesDatas, new Comparator<IncomesData>() {
                    @Override
                    public int compare(IncomesData object1, IncomesData object2) {
                        return compareIncomes(object1, object2);
                    }

                    public int compareIncomes(IncomesData object1, IncomesData object2) {
                        Date drw_date1 = Util.convertTimeStampToDate(object1.getTimeStamp());
                        Date drw_date2 = Util.convertTimeStampToDate(object2.getTimeStamp());

                        if (object1.getDate() != null && object2.getDate() != null) {
                            return object2.getDate().compareTo(object1.getDate()); // DESC
                        }

                        return 0;
                    }
                });

                // A row opens a new date group when its day differs from the row above; the first
                // row always does. Days 5, 5, 4 give header, no header, header. This relies on the
                // sort above having grouped equal days together.
                for (int i = 0; i < incomesDatas.size(); i++) {
                    if (i == 0) {
                        incomesDatas.get(i).setIsHeader(true);
                    } else {
                        String date = Util.dateToString(incomesDatas.get(i).getDate());
                        String befoerDate = Util.dateToString(incomesDatas.get(i - 1).getDate());

                        // When both day strings are empty the row's header flag is left as it was.
                        if (!TextUtils.isEmpty(date) || !TextUtils.isEmpty(befoerDate)) {
                            if (!date.equals(befoerDate)) {
                                incomesDatas.get(i).setIsHeader(true);
                            } else {
                                incomesDatas.get(i).setIsHeader(false);
                            }
                        }
                    }
                }
            }

            if (incomesDatas != null) {
                minerListAdapter.setData(incomesDatas);
                this.listView.setAdapter(minerListAdapter);
            }
        }
    }

    /**
     * Does for transaction rows what renderIncomes does for incomes, but over the whole
     * accumulated transactionList and without sorting, so header groups follow the order in which
     * pages arrived.
     */
    private void renderTransactions(ArrayList<TransactionMinerData> minerDatas) {
        if (minerDatas == null) {
            return;
        }

        updateTransactionEmptyState(minerDatas);

        BigDecimal itemAmount = new BigDecimal(String.valueOf(0));
        BigDecimal todayAmount = new BigDecimal(String.valueOf(0));
        BigDecimal yesterdayAmount = new BigDecimal(String.valueOf(0));

        if(minerDatas.size() > 0) {
            for(int i=0; i<minerDatas.size(); i++) {
                // Each value is parsed straight from getValue into BigDecimal, and the sums are
                // redone over every row held, not just the newest page.
                itemAmount = itemAmount.add(new BigDecimal(minerDatas.get(i).getValue()));
                try {
                    if (Util.getTime().equals(Util.matchTimeStamp(String.valueOf(minerDatas.get(i).getTimestamp())))) {
                        todayAmount = todayAmount.add(new BigDecimal(minerDatas.get(i).getValue()));

                    } else if (Util.yesterDayDate(Util.getTime(), "yyyy-MM-dd", 1).equals(Util.matchTimeStamp(String.valueOf(minerDatas.get(i).getTimestamp())))) {
                        yesterdayAmount = yesterdayAmount.add(new BigDecimal(minerDatas.get(i).getValue()));

                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            if(totalTextView != null) {
                String convertString = Util.convertTwoDecimalPlaces(String.valueOf(itemAmount));
                if (TextUtils.isEmpty(convertString)) {
                    totalTextView.setText("0 MIB");
                } else {
                    totalTextView.setText(convertString + " MIB");
                }
            }

            if (this.todayTextView != null) {
                String convertString = Util.convertTwoDecimalPlaces(String.valueOf(todayAmount));
                if (TextUtils.isEmpty(convertString)) {
                    this.todayTextView.setText("0 MIB");
                } else {
                    this.todayTextView.setText(convertString + " MIB");
                }
            }

            if (yesterdayTextView != null) {
                String convertString = Util.convertTwoDecimalPlaces(String.valueOf(yesterdayAmount));

                if (TextUtils.isEmpty(convertString)) {
                    this.yesterdayTextView.setText("0 MIB");
                } else {
                    this.yesterdayTextView.setText(convertString + " MIB");
                }
            }

            // Day strings come from the raw timestamps here, since transaction rows carry no
            // precomputed Date.
            if (minerDatas.size() > 0) {
                for (int i = 0; i < minerDatas.size(); i++) {
                    if (i == 0) {
                        minerDatas.get(i).setIsHeader(true);
                    } else {
                        String date = Util.dateToString(Util.convertTimeStampToDate(String.valueOf(minerDatas.get(i).getTimestamp())));
                        String befoerDate = Util.dateToString(Util.convertTimeStampToDate(String.valueOf(minerDatas.get(i - 1).getTimestamp())));

                        if (!TextUtils.isEmpty(date) || !TextUtils.isEmpty(befoerDate)) {
                            if (!date.equals(befoerDate)) {
                                minerDatas.get(i).setIsHeader(true);
                            } else {
                                minerDatas.get(i).setIsHeader(false);
                            }
                        }
                    }
                }
            }

            if (minerDatas != null) {
                transactionMinerListAdapter.setData(minerDatas);
                this.listView.setAdapter(transactionMinerListAdapter);
                // Scrolls to the first row of the newest page, the row count before it arrived.
                // With 50 rows held and a page of 10 added, row 50 is selected; after an empty
                // page the last row is.
                this.listView.setSelection(Math.min(initialCount, transactionList.size() - 1));
            }
        }
    }

    /**
     * Shows the list when there are rows and the empty view when there are none, and tells the
     * host which one through onMinerSendViewIcon; nothing changes if either view is missing.
     */
    private void updateIncomeEmptyState(ArrayList<IncomesData> incomesData) {
        if (incomesData == null) {
            return;
        }

        if (this.emptyView != null && this.listMainView != null) {
            if (incomesData != null && incomesData.size() > 0) {
                this.emptyView.setVisibility(View.GONE);
                this.listMainView.setVisibility(View.VISIBLE);

                if (listener != null) {
                    listener.onMinerSendViewIcon(true);
                }
            } else {
                this.emptyView.setVisibility(View.VISIBLE);
                this.listMainView.setVisibility(View.GONE);

                if (listener != null) {
                    listener.onMinerSendViewIcon(false);
                }
            }
        }
    }

    /**
     * Same switch as updateIncomeEmptyState, driven by the transaction rows.
     */
    private void updateTransactionEmptyState(ArrayList<TransactionMinerData> transactionMinerData) {
        if (transactionMinerData == null) {
            return;
        }

        if (this.emptyView != null && this.listMainView != null) {
            if (transactionMinerData != null && transactionMinerData.size() > 0) {
                this.emptyView.setVisibility(View.GONE);
                this.listMainView.setVisibility(View.VISIBLE);

                if (listener != null) {
                    listener.onMinerSendViewIcon(true);
                }
            } else {
                this.emptyView.setVisibility(View.VISIBLE);
                this.listMainView.setVisibility(View.GONE);

                if (listener != null) {
                    listener.onMinerSendViewIcon(false);
                }
            }
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // Older platforms do not call onAttach(Context), so bind the listener here
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(activity);
        }
    }

    /**
     * A host that does not implement OnMinerFragmentListener makes attach fail at once, not at the
     * first callback.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity)
            this.activity = (Activity) context;

        if (!(context instanceof OnMinerFragmentListener)) {
            throw new RuntimeException(context.toString() + " must implement OnMinerFragmentListener");
        }

        listener = (OnMinerFragmentListener) context;
    }

    @Override
    public void onDetach() {
        // Every listener call in this fragment checks for null, so callbacks arriving after detach
        // reach no host.
        super.onDetach();

        if (listener != null)
            listener = null;
    }

    /**
     * Same check and binding as onAttach(Context), for the pre-M path.
     */
    protected void onAttachToContext(Context context) {
        if (!(context instanceof OnMinerFragmentListener)) {
            throw new RuntimeException(context.toString() + " must implement OnMinerFragmentListener");
        }

        listener = (OnMinerFragmentListener) context;
    }

    // Data Region
    public void getIncomesData() {
        // Reads the stored access token and decodes it with Util.aceDecode; an empty result sends
        // no request. The incomes request does not carry page, which only the transaction request
        // that follows uses.
        String aceToken = SharedPreferencesUtil.getAccessToken(getActivity());
        String token = Util.aceDecode(aceToken);

        if (TextUtils.isEmpty(token)) {
            return;
        }

        MibManager mibManager = MibManager.getInstance();
        if (mibManager != null) {
            // No progress dialog has been shown yet, so a failure has nothing to hide. It takes
            // the page counter back, so the next scroll to the end asks for the same page again.
            mibManager.getIncomesData(requestQueue, new MibManager.RequestListener() {
                @Override
                public void onSuccess(Object response) {
                    handleIncomes((ArrayList<IncomesData>)response);
                }

                @Override
                public void onFail(ResponseErrorData errorData) {

                }

                @Override
                public void onFail(SignUpErrorData errorData) {

                }

                @Override
                public void onFail(String message) {
                    page--;
                }
            }, token);
        }
    }

    /**
     * Caches the incomes for the next initViews and then starts the transaction request; it does
     * not redraw the incomes itself.
     */
    public void handleIncomes(ArrayList<IncomesData> incomesDatas) {
        if (incomesDatas == null)
            return;

        MAPP.USER_MINER_LIST_DATA = incomesDatas;

        // The first entry of this fixed one-element array is sent as the from address of the
        // transaction request.
        String[] fromAddress = new String[] {
            "0x0000000000000000000000000000000000000001"
        };

        loadTransactions(fromAddress[0]);
    }

    /**
     * Shows the progress dialog and asks for one page of transactions between fromAddress and the
     * user's decoded wallet address. Every failure callback hides the dialog, but only the String
     * failure moves page back.
     */
    private void loadTransactions(String fromAddress) {
        // An incomes answer that arrives after the fragment left its activity goes no further.
        if (getActivity() == null) return;

        // The stored wallet address is decoded with Util.aceDecode before use.
        String wallatAddress = SharedPreferencesUtil.getUserWalletAddress(getActivity());
        String address = Util.aceDecode(wallatAddress);

        MibManager mibManager = MibManager.getInstance();
        if (mibManager != null) {
            if (progressDialog == null)
                progressDialog = new ProgressDialog(getActivity());

            if (!activity.isFinishing())
                progressDialog.showProgressDialog();

            MibManager.RequestListener requestListener = new MibManager.RequestListener() {
                @Override
                public void onSuccess(Object response) {
                    handleTransactions((ArrayList<TransactionMinerData>)response);
                }

                @Override
                public void onFail(String message) {
                    if (progressDialog == null)
                        progressDialog = new ProgressDialog(getActivity());

                    if (!activity.isFinishing())
                        progressDialog.hideProgressDialog();
                    // The same page is asked for again on the next scroll to the end.
                    page--;
                }

                @Override
                public void onFail(ResponseErrorData errorData) {
                    if (progressDialog == null)
                        progressDialog = new ProgressDialog(getActivity());

                    if (!activity.isFinishing())
                        progressDialog.hideProgressDialog();
                }

                @Override
                public void onFail(SignUpErrorData errorData) {
                    if (progressDialog == null)
                        progressDialog = new ProgressDialog(getActivity());

                    if (!activity.isFinishing())
                        progressDialog.hideProgressDialog();
                }
            };

            // page is the one raised by the scroll listener, sent as text.
            mibManager.getFromToTxs(requestQueue, requestListener, fromAddress, address, String.valueOf(page));
        }
    }

    /**
     * Hides the dialog before the null check, so a null answer still clears it.
     */
    public void handleTransactions(ArrayList<TransactionMinerData> transactionMinerData) {
        if (progressDialog == null)
            progressDialog = new ProgressDialog(getActivity());

        if (!activity.isFinishing())
            progressDialog.hideProgressDialog();

        if (transactionMinerData == null)
            return;

        // Taken before the append so it marks where the new page starts: with 50 rows held and 10
        // arriving it is 50.
        initialCount = transactionList.size();
        transactionList.addAll(transactionMinerData);
        // The whole list is rendered again, so totals and headers cover every page loaded so far.
        renderTransactions(transactionList);
    }
}
