/*
 * Shows the locally stored wallets in a list dialog and fills in each wallet's balance from
 * network replies. onCreate sizes the window to 90% of the screen width and loads the layout. It
 * then builds the database helper, adapter, progress dialog and Volley queue, and only after that
 * does initViews wire the close button, the add-wallet view and the list. loadWalletList shows the
 * stored rows at once and sends one balance request per row, and each reply writes a formatted
 * balance into its row and schedules another delayed adapter refresh. Taps go out through the
 * listener set with setOnSelectWalletListPopupListener, and only the close button dismisses the
 * dialog.
 */
package io.bolt.mibwallet.CustomDialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import io.bolt.mibwallet.Adapter.SelectWalletAdapter;
import org.web3j.utils.Numeric;
import io.bolt.mibwallet.Data.ResponseErrorData;
import io.bolt.mibwallet.Data.SignUpErrorData;
import io.bolt.mibwallet.Data.WalletDBData;
import io.bolt.mibwallet.R;
import io.bolt.mibwallet.SQLDB.DbOpenHelper;
import io.bolt.mibwallet.Utils.MibManager;
import io.bolt.mibwallet.Utils.Util;

import java.math.BigInteger;
import java.util.ArrayList;

public class SelectWalletListPopup extends Dialog {

    /**
     * Both callbacks fire only when a listener has been set, and onSelectWalletItem receives the
     * index the adapter reports, unchanged.
     */
    public interface OnSelectWalletListPopupListener {
        void onSelectWalletItem(int position);
        void onShowAddWalletScreen();
    }

    /**
     * Kept from the constructor because the helpers are built later, in onCreate, and the screen
     * width is read through its application context.
     */
    private Context context = null;
    private DbOpenHelper dbOpenHelper = null;
    private RecyclerView recyclerView = null;
    private SelectWalletAdapter walletAdapter = null;
    private ArrayList<WalletDBData> walletList = null;
    private ArrayList<WalletDBData> displayedWalletList = null;
    private ProgressDialog progressDialog = null;
    /**
     * One queue serves every balance request of this dialog, and onStop stops it.
     */
    private RequestQueue requestQueue = null;
    private OnSelectWalletListPopupListener listener = null;

    public SelectWalletListPopup(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features such as the no-title request to be set before
        // setContentView adds content.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // Only the width changes: on a 1080 px wide display, (int)(1080 * 0.9) gives 972 px, and
        // the height keeps the window's own value.
        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(context.getApplicationContext().WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        lp.width = (int)(width * 0.9);
        this.getWindow().setAttributes(lp);
        this.setContentView(R.layout.mib_dialog_select_wallet_list_popup);

        // These four objects must exist before initViews runs, because it attaches the adapter and
        // starts loadWalletList, which reads the database and queues requests on requestQueue.
        this.dbOpenHelper = new DbOpenHelper(this.context);
        this.walletAdapter = new SelectWalletAdapter(this.context);
        this.progressDialog = new ProgressDialog(this.context);
        this.requestQueue = Volley.newRequestQueue(this.context);

        initViews();
    }

    private void initViews() {
        ImageView closeImageView = (ImageView) findViewById(R.id.mib_dialog_select_wallet_list_popup_close_image_view);
        if (closeImageView != null) {
            closeImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SelectWalletListPopup.this.dismiss();
                }
            });
        }

        View addWalletView = findViewById(R.id.mib_dialog_select_wallet_list_popup_add_wallet_view);
        if (addWalletView != null) {
            addWalletView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SelectWalletListPopup.this.listener != null) {
                        SelectWalletListPopup.this.listener.onShowAddWalletScreen();
                    }
                }
            });
        }

        this.recyclerView = (RecyclerView) findViewById(R.id.mib_dialog_select_wallet_list_popup_recycler_view);
        if (this.recyclerView != null) {
            this.recyclerView.setHasFixedSize(true);
            // This manager is used only for its default vertical orientation when building the
            // divider. The list itself gets a separate vertical manager on the next line, so the
            // dividers run between rows.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.context);
            this.recyclerView.setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false));
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this.context, linearLayoutManager.getOrientation());
            this.recyclerView.addItemDecoration(dividerItemDecoration);

            // The adapter is attached before loading so that the delayed setData from
            // refreshAdapter reaches the adapter the list actually displays.
            if (this.walletAdapter != null) {
                this.recyclerView.setAdapter(this.walletAdapter);
                loadWalletList();
            }

            this.walletAdapter.setOnWalletListItemClickListener(new SelectWalletAdapter.OnSelectWalletListItemClickListener() {
                @Override
                public void OnWalletListClick(int index) {
                    if (SelectWalletListPopup.this.listener != null) {
                        SelectWalletListPopup.this.listener.onSelectWalletItem(index);
                    }
                }
            });
        }
    }

    /**
     * displayedWalletList refers to the same list object as walletList, so a balance set through
     * either is seen by both. The list is shown at once, then one balance request is sent per
     * wallet, tagged with its index.
     */
    private void loadWalletList() {
        // With no helper, nothing is loaded or requested and the list stays empty.
        if (this.dbOpenHelper != null) {
            this.walletList = this.dbOpenHelper.getWalletDBData();
            this.displayedWalletList = this.walletList;
            refreshAdapter();
            // A null result still reaches refreshAdapter, which passes null to the adapter, and no
            // requests are sent.
            if (this.walletList != null) {
                for (int i = 0; i < this.walletList.size(); i++) {
                    // The index i travels with each request so the reply can find its row; with
                    // three wallets, rows 0, 1 and 2 each get one request.
                    fetchBalance(this.walletList.get(i), i);
                }
            }
        }
    }

    /**
     * A Handler built with no arguments binds to the calling thread's Looper, so setData runs on
     * that thread 100 ms later. Each call makes its own handler, so three wallets that all answer
     * lead to four setData calls: one from loadWalletList and one per reply.
     */
    private void refreshAdapter() {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The field is read when the message runs, not when it was posted, so each update
                // carries every balance written up to that moment.
                SelectWalletListPopup.this.walletAdapter.setData(SelectWalletListPopup.this.displayedWalletList);
            }
        };
        handler.sendEmptyMessageDelayed(0, 100);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Each opening builds its own queue; dismissing the popup stops it.
        if (this.requestQueue != null) {
            this.requestQueue.stop();
        }
    }

    public void setOnSelectWalletListPopupListener(OnSelectWalletListPopupListener listener) {
        this.listener = listener;
    }

    /**
     * The stored address first passes through Util.aceDecode. If that yields an empty or null
     * string, or no MibManager instance exists, no request is sent and the row keeps the balance
     * read from the database.
     */
    private void fetchBalance(final WalletDBData wallet, final int position) {
        final String encodedAddress = wallet.getWalletAddress();
        final String address = Util.aceDecode(encodedAddress);

        if (!TextUtils.isEmpty(address)) {
            MibManager manager = MibManager.getInstance();
            if (manager != null) {
                manager.getSendBalance(requestQueue, new MibManager.RequestListener() {
                    @Override
                    public void onSuccess(Object result) {
                        // The cast assumes getSendBalance reports its result as a String.
                        String data = (String) result;
                        handleBalance(data);
                    }

                    // All three failure callbacks are empty, so a failed request leaves its row as
                    // it was loaded and schedules no refresh.
                    @Override
                    public void onFail(String errorMessage) {

                    }

                    @Override
                    public void onFail(ResponseErrorData errorData) {

                    }

                    @Override
                    public void onFail(SignUpErrorData errorData) {

                    }

                    public void handleBalance(String result) {
                        if (SelectWalletListPopup.this.progressDialog == null) {
                            SelectWalletListPopup.this.progressDialog = new ProgressDialog(SelectWalletListPopup.this.context);
                        }
                        SelectWalletListPopup.this.progressDialog.hideProgressDialog();

                        if (wallet != null) {
                            // An empty or null reply is shown as "0 MIB".
                            if (TextUtils.isEmpty(result)) {
                                wallet.setBalance("0 MIB");
                            } else {
                                // decodeQuantity reads a 0x-prefixed hex quantity, so "0x1f4"
                                // becomes 500. Its decimal text "500" then goes through
                                // Util.mibSendReceiveConvert and gets " MIB" appended.
                                BigInteger decodedValue = Numeric.decodeQuantity(result);
                                String strValue = String.valueOf(decodedValue);

                                wallet.setBalance((Util.mibSendReceiveConvert(strValue) + " MIB"));
                            }
                        }

                        // position must still match the row that was loaded when the request was
                        // sent; this class loads the list only once, from initViews.
                        SelectWalletListPopup.this.displayedWalletList.get(position).setBalance(wallet.getBalance());
                        // The adapter is refreshed on every reply, as replies arrive in any order.
                        refreshAdapter();
                    }
                }, address);
            }
        }
    }
}
