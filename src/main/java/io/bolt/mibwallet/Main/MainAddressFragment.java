/*
 * Shows the selected wallet's name, address, QR code, received and sent totals and balance. It
 * also lets the user copy the address, pull to refresh, and switch wallets when
 * MAPP.mIsMultiWallet is set. The wallet address stored through SharedPreferencesUtil is the
 * shared state every view and request reads. onCreate opens the wallet database, onCreateView
 * binds views through initViews, and that draws the QR code and starts getReceiveValue, whose
 * success chains loadSendValue and loadBalance. Switching or resetting a wallet rewrites the
 * stored credentials and the database isSelect flags, then getUserInformation refreshes login data
 * and calls setReplaceWalletData to redraw.
 */
package io.bolt.mibwallet.Main;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import io.bolt.mibwallet.R;
import io.bolt.mibwallet.Base.MibFragment;
import org.web3j.utils.Numeric;
import io.bolt.mibwallet.CustomDialog.ProgressDialog;
import io.bolt.mibwallet.CustomDialog.SelectWalletListPopup;
import io.bolt.mibwallet.Data.LoginSessionData;
import io.bolt.mibwallet.Data.ResponseErrorData;
import io.bolt.mibwallet.Data.SendValueData;
import io.bolt.mibwallet.Data.SignUpErrorData;
import io.bolt.mibwallet.Data.UserInformationData;
import io.bolt.mibwallet.Data.WalletDBData;
import io.bolt.mibwallet.Network.NetworkUtil;
import io.bolt.mibwallet.SQLDB.DbOpenHelper;
import io.bolt.mibwallet.Utils.BarcodeEncoder;
import io.bolt.mibwallet.Utils.MAPP;
import io.bolt.mibwallet.Utils.MibManager;
import io.bolt.mibwallet.Utils.SharedPreferencesUtil;
import io.bolt.mibwallet.Utils.Util;

import java.util.ArrayList;
import java.util.Hashtable;

public class MainAddressFragment extends MibFragment {

    // Instances -------------------------------------------------------------
    private View rootView = null;
    private Activity activity = null;
    private TextView addressTextView = null, receiveAmountView = null, sendAmountView = null, walletNameView = null, balanceView = null;
    private ImageView qrCodeView = null;
    /**
     * Scratch list of database row ids, filled from a sortColumn cursor and cleared right after
     * each lookup; it is static, so every instance of this fragment shares it.
     */
    private static ArrayList<String> walletIds = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout = null;
    private ClipboardManager clipboardManager = null;
    private ClipData clipData = null;
    private RequestQueue requestQueue = null;
    /**
     * Only created in multi-wallet mode, so every use outside the multi-wallet click path checks
     * it for null first.
     */
    private DbOpenHelper dbHelper;
    // Listeners -------------------------------------------------------------
    private OnMainAddressFragmentListener listener = null;
    /**
     * Hidden once a balance response arrives; loadBalance recreates it if it is null.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Callbacks the host activity must provide: attaching throws a RuntimeException if it doesn't
     * implement this.
     */
    public interface OnMainAddressFragmentListener {
        void onRefresh(SwipeRefreshLayout swipeRefreshLayout);
        void onAddWalletScreen();
        void onReplaceWalletScreen();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // activity is already set here because onAttach runs before onCreate; the dialog, request
        // queue and database below all depend on it.
        setStatusBar(activity, R.drawable.bg_tit_01_1);
        statusBarVisibility(true);

        progressDialog = new ProgressDialog(activity);
        requestQueue = Volley.newRequestQueue(activity);

        // The database is opened and created only in multi-wallet mode, leaving dbHelper null
        // otherwise.
        if(MAPP.mIsMultiWallet) {
            dbHelper = new DbOpenHelper(activity);
            dbHelper.open();
            dbHelper.create();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.mib_fragment_main_address, container, false);

        // The clipboard service is fetched before initViews because the address click listener set
        // up there uses it.
        clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        initViews();
        return rootView;
    }

    /**
     * it is views initialize and binding
     */
    private void initViews() {
        if (rootView == null) {
            return;
        }

        // An isSelect value of 0 marks the selected wallet, since onSelectWalletItem writes 0 to
        // the chosen row and 1 to the rest.
        walletNameView = (TextView) rootView.findViewById(R.id.mib_fragment_main_address_wallet_name_text_view);
        if (walletNameView != null) {
            if(MAPP.mIsMultiWallet) {
                if(dbHelper != null) {
                    ArrayList<WalletDBData> arrayList = dbHelper.getWalletDBData();
                    if (arrayList != null) {
                        for (int i = 0; i < arrayList.size(); i++) {
                            // The loop has no break, so if several rows hold isSelect 0 the last
                            // one's name is shown; with rows 0 and 2 both at 0, row 2's name wins.
                            if (arrayList.get(i).getIsSelect() == 0)
                                walletNameView.setText(arrayList.get(i).getWalletName());
                        }
                    }
                }
            }
        }

        View walletNameItem = rootView.findViewById(R.id.mib_fragment_main_address_wallet_name_view);
        if (walletNameItem != null) {
            // Outside multi-wallet mode the wallet picker row is hidden instead of getting a
            // listener.
            if(MAPP.mIsMultiWallet) {
                walletNameItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The picker opens only with a network connection, since choosing a wallet
                        // leads to server requests in getUserInformation.
                        if (NetworkUtil.isNetworkConnected(activity)) {
                            final SelectWalletListPopup selectWalletListPopup = new SelectWalletListPopup(activity);
                            selectWalletListPopup.setOnSelectWalletListPopupListener(new SelectWalletListPopup.OnSelectWalletListPopupListener() {
                                @Override
                                public void onShowAddWalletScreen() {
                                    if (listener != null)
                                        listener.onAddWalletScreen();
                                    selectWalletListPopup.dismiss();
                                }

                                @Override
                                public void onSelectWalletItem(int position) {
                                    // The list is re-read here, so position indexes the current
                                    // database order as returned by getWalletDBData.
                                    ArrayList<WalletDBData> arrayList = dbHelper.getWalletDBData();
                                    if (arrayList != null) {
                                        // The chosen wallet's address, password and keystore path
                                        // become the stored current wallet before any request
                                        // runs, so later reads of the stored address already see
                                        // the new wallet.
                                        SharedPreferencesUtil.setUserWalletAddress(activity, arrayList.get(position).getWalletAddress());
                                        SharedPreferencesUtil.setPassword(activity, arrayList.get(position).getKeystorePassword());
                                        SharedPreferencesUtil.setUserWalletKeyStoreFilePath(activity, arrayList.get(position).getKeystoreFilePath());

                                        // Each pass first clears any selected row (0 to 1) and
                                        // then marks the chosen row (to 0), writing each change
                                        // back. With wallets [0,1,1] and position 2: j=0 becomes
                                        // 1, j=2 becomes 0. If the chosen row was already selected
                                        // it is cleared and then reselected in the same pass,
                                        // ending at 0.
                                        for (int j = 0; j < arrayList.size(); j++) {
                                            if (arrayList.get(j).getIsSelect() == 0) {
                                                arrayList.get(j).setIsSelect(1);
                                                // Row j's database id is taken as the j-th _id from
                                                // sortColumn, which relies on sortColumn and
                                                // getWalletDBData listing rows in the same order.
                                                Cursor cursor = dbHelper.sortColumn();
                                                while (cursor.moveToNext()) {
                                                    String id = cursor.getString(cursor.getColumnIndex("_id"));
                                                    walletIds.add(id);
                                                }
                                                cursor.close();
                                                dbHelper.updateColumn(Long.parseLong(walletIds.get(j)), arrayList.get(j));
                                                walletIds.clear();
                                            }

                                            if (j == position) {
                                                arrayList.get(position).setIsSelect(0);
                                                Cursor cursor = dbHelper.sortColumn();
                                                while (cursor.moveToNext()) {
                                                    String id = cursor.getString(cursor.getColumnIndex("_id"));
                                                    walletIds.add(id);
                                                }
                                                cursor.close();
                                                dbHelper.updateColumn(Long.parseLong(walletIds.get(j)), arrayList.get(j));
                                                walletIds.clear();
                                            }
                                        }

                                        // Loads server-side user data for the new wallet, then
                                        // redraws through setReplaceWalletData; false marks this
                                        // as a plain switch rather than a reset.
                                        getUserInformation(arrayList.get(position), false);
                                    }
                                    selectWalletListPopup.dismiss();
                                }
                            });
                            selectWalletListPopup.show();
                        }else {
                            Toast.makeText(activity, activity.getResources().getString(R.string.text_error_message_disconnect_network), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }else {
                walletNameItem.setVisibility(View.GONE);
            }
        }

        addressTextView = (TextView) rootView.findViewById(R.id.mib_fragment_main_address_text_view);
        if (addressTextView != null) {
            // The address text is set only when the stored address is non-empty, leaving the
            // layout's default text otherwise.
            if (!TextUtils.isEmpty(Util.aceDecode(SharedPreferencesUtil.getUserWalletAddress(activity)))) {
                addressTextView.setText(Util.aceDecode(SharedPreferencesUtil.getUserWalletAddress(activity)));
            }

            addressTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The copied value is read from storage at click time, so it follows the
                    // current wallet even if the label is stale.
                    clipData = ClipData.newPlainText("label", Util.aceDecode(SharedPreferencesUtil.getUserWalletAddress(activity)));
                    clipboardManager.setPrimaryClip(clipData);
                    // The toast needs an attached fragment because getString reads the fragment's
                    // resources.
                    if(activity != null && isAdded())
                        Toast.makeText(activity, getString(R.string.text_message_copy_clip_board), Toast.LENGTH_SHORT).show();
                }
            });
        }

        balanceView = (TextView) rootView.findViewById(R.id.mib_fragment_main_address_balance_text_view);

        receiveAmountView = (TextView) rootView.findViewById(R.id.mib_fragment_main_address_receive_amount_text_view);
        sendAmountView = (TextView) rootView.findViewById(R.id.mib_fragment_main_address_send_amount);
        qrCodeView = (ImageView) rootView.findViewById(R.id.mib_fragment_main_address_qr_code_image_view);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.mib_fragment_main_address_swipe_view);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Without a network the spinner is stopped at once, so it doesn't keep
                    // spinning with no refresh underway.
                    if(NetworkUtil.isNetworkConnected(activity)) {
                        if(listener != null)
                            listener.onRefresh(swipeRefreshLayout);
                    }else {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            });
        }

        // Both calls read the stored address and do nothing for an empty one, so a fragment with
        // no wallet shows no QR code and starts no requests.
        updateQrCode();

        getReceiveValue();
    }

    /**
     * Redraws the views for the current wallet after a switch or reset and, unless isPrivateKey is
     * set, asks the host to refresh.
     */
    public void setReplaceWalletData(boolean isReplaceWallet, boolean isPrivateKey) {
        WalletDBData replaceWalletDBData = new WalletDBData();
        // Tracks whether a selected row was found, so the isMain fallback below runs only when no
        // row has isSelect 0.
        boolean isCheckMain = false;
        if(dbHelper != null) {
            ArrayList<WalletDBData> arrayList = dbHelper.getWalletDBData();
            if (arrayList != null) {
                for (int i = 0; i < arrayList.size(); i++) {
                    if(arrayList.get(i).getIsSelect() == 0) {
                        replaceWalletDBData = arrayList.get(i);
                        isCheckMain = true;
                    }
                }

                // With no selected row, the last row with isMain 0 is used. If no row matches
                // either, or the database is unavailable, an empty WalletDBData is shown.
                if(!isCheckMain) {
                    for (int j = 0; j < arrayList.size(); j++) {
                        if(arrayList.get(j).getIsMain() == 0) {
                            replaceWalletDBData = arrayList.get(j);
                        }
                    }
                }
            }
        }

        if (walletNameView != null && addressTextView != null) {
            final WalletDBData selectedWalletDBData = replaceWalletDBData;
            // The Handler posts the name and address update 100 ms later instead of setting the
            // text now.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    walletNameView.setText(selectedWalletDBData.getWalletName());
                    addressTextView.setText(Util.aceDecode(selectedWalletDBData.getWalletAddress()));
                }
            };
            handler.sendEmptyMessageDelayed(0, 100);
        }

        // The QR code and amounts are rebuilt from the stored address, not from the row chosen
        // above, so callers must store the wallet's address first.
        updateQrCode();

        // numeric balance view update
        getReceiveValue();

        if(!isPrivateKey) {

            // isAdded guards the listener call so a detached fragment doesn't trigger a host
            // refresh; when offline the spinner is stopped instead.
            if (NetworkUtil.isNetworkConnected(activity) && isAdded()) {
                if (listener != null) {
                    listener.onRefresh(swipeRefreshLayout);
                }
            } else {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Encodes the stored address as a QR code whose pixel size follows the screen width, and
     * leaves the old image if the address is empty or encoding fails.
     */
    private void updateQrCode() {
        if (qrCodeView != null) {
            if (!TextUtils.isEmpty(Util.aceDecode(SharedPreferencesUtil.getUserWalletAddress(activity)))) {
                Bitmap bitmap = null;

                MultiFormatWriter writer = new MultiFormatWriter();
                try {
                    // UTF-8 is set as the character set, and a margin of 0 removes the quiet zone
                    // so the code fills the whole bitmap.
                    Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
                    hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
                    hints.put(EncodeHintType.MARGIN, 0);
                    WindowManager wm = activity.getWindowManager();
                    Display display = wm.getDefaultDisplay();
                    BitMatrix matrix;
                    // Widths up to 500 give 240 px and up to 720 give 360 px. Exactly 1080 gives
                    // 520 and exactly 1440 gives 650. Any other width, such as 800 or 1200, gives
                    // 560.
                    if (display != null) {
                        Point point = new Point();
                        display.getSize(point);

                        // QR code size depends on the screen width
                        if(point.x <= 500) {
                            matrix = writer.encode(Util.aceDecode(SharedPreferencesUtil.getUserWalletAddress(activity)), BarcodeFormat.QR_CODE, 240, 240, hints);
                        }else if(point.x <= 720) {
                            matrix = writer.encode(Util.aceDecode(SharedPreferencesUtil.getUserWalletAddress(activity)), BarcodeFormat.QR_CODE, 360, 360, hints);
                        }else if(point.x == 1080){
                            matrix = writer.encode(Util.aceDecode(SharedPreferencesUtil.getUserWalletAddress(activity)), BarcodeFormat.QR_CODE, 520, 520, hints);
                        }else if(point.x == 1440){
                            matrix = writer.encode(Util.aceDecode(SharedPreferencesUtil.getUserWalletAddress(activity)), BarcodeFormat.QR_CODE, 650, 650, hints);
                        }else{
                            matrix = writer.encode(Util.aceDecode(SharedPreferencesUtil.getUserWalletAddress(activity)), BarcodeFormat.QR_CODE, 560, 560, hints);
                        }

                        BarcodeEncoder encoder = new BarcodeEncoder();
                        bitmap = encoder.createBitmap(matrix);
                    }
                } catch (WriterException e) {
                    e.printStackTrace();
                }

                if (bitmap != null) {
                    qrCodeView.setImageBitmap(bitmap);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // Interface to parent activity's methods for the fragment------------------
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;

        if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(activity);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Keeps activity set for the Context path too, since nearly every method here reads
        // preferences and resources through it.
        if(context instanceof Activity){
            activity = (Activity) context;
        }

        // A host that doesn't implement the listener fails right at attach time, not later at the
        // first refresh or picker action.
        if (context instanceof OnMainAddressFragmentListener) {
            listener = (OnMainAddressFragmentListener) context;
        }else {
            throw new RuntimeException(context.toString()
                    + " must implement OnMainAddressFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Dropping the listener after detach keeps late callbacks from reaching the old activity;
        // every call site checks it for null.
        if (listener != null) {
            listener = null;
        }
    }

    /**
     * Same listener binding and failure rule as onAttach(Context), used on the older attach path.
     */
    protected void onAttachToContext(Context context) {
        if (context instanceof OnMainAddressFragmentListener) {
            listener = (OnMainAddressFragmentListener) context;
        }else {
            throw new RuntimeException(context.toString()
                    + " must implement OnMainAddressFragmentListener");
        }
    }

    // Control data handling methods ------------------------------------------

    /**
     * request wallet value
     */
    private void loadSendValue() {
        // With no stored address no request is made and the sent amount keeps its current text.
        final String walletAddress = Util.aceDecode(SharedPreferencesUtil.getUserWalletAddress(activity));
        if (TextUtils.isEmpty(walletAddress)) {
            return;
        }

        MibManager mibManager = MibManager.getInstance();
        if (mibManager != null) {
            mibManager.getSendValue(requestQueue, new MibManager.RequestListener() {
                @Override
                public void onSuccess(Object o) {
                    handleSendValue((SendValueData) o);
                }

                // All three failure callbacks are empty, so a failed request leaves the previous
                // sent amount on screen.
                @Override
                public void onFail(ResponseErrorData responseErrorData) {

                }

                @Override
                public void onFail(SignUpErrorData signUpErrorData) {

                }

                @Override
                public void onFail(String s) {

                }

                // An empty value shows "0 MIB"; any other value is passed through
                // Util.mibSendReceiveConvert and then given the unit suffix.
                public void handleSendValue(SendValueData sendValueData) {
                    if (sendValueData == null) {
                        return;
                    }

                    String valueInfo = sendValueData.getValueInfo();
                    if (TextUtils.isEmpty(valueInfo)) {
                        sendAmountView.setText("0 MIB");
                    } else {
                        String mibConvertSend = Util.mibSendReceiveConvert(valueInfo);
                        sendAmountView.setText(mibConvertSend + " MIB");
                    }
                }
            }, walletAddress);
        }
    }

    /**
     * request wallet value
     */
    public void getReceiveValue() {
        final String walletAddress = Util.aceDecode(SharedPreferencesUtil.getUserWalletAddress(activity));
        if (TextUtils.isEmpty(walletAddress)) {
            return;
        }

        MibManager mibManager = MibManager.getInstance();
        if (mibManager != null) {
            mibManager.getReceiveValue(requestQueue, new MibManager.RequestListener() {
                @Override
                public void onSuccess(Object o) {
                    handleSendValue((SendValueData) o);
                }

                // Failures are ignored, so the views keep their last values and the chained
                // requests never start.
                @Override
                public void onFail(ResponseErrorData responseErrorData) {

                }

                @Override
                public void onFail(SignUpErrorData signUpErrorData) {

                }

                @Override
                public void onFail(String s) {

                }

                // Shows the received total the same way loadSendValue shows the sent total, with
                // "0 MIB" for an empty value.
                public void handleSendValue(SendValueData sendValueData) {
                    if (sendValueData == null) {
                        return;
                    }

                    String valueInfo = sendValueData.getValueInfo();
                    if (TextUtils.isEmpty(valueInfo)) {
                        receiveAmountView.setText("0 MIB");
                    } else {
                        String mibConvertReceive = Util.mibSendReceiveConvert(valueInfo);
                        receiveAmountView.setText(mibConvertReceive + " MIB");
                    }

                    // Runs the send-total and balance requests only from this success path, so
                    // they always follow a successful receive request.
                    loadSendValue();
                    loadBalance();
                }
            }, walletAddress);
        }
    }

    /**
     * Makes the main wallet the selected one again and the stored current wallet, then reloads its
     * data as a replacement.
     */
    public void resetDeleteWalletData() {
        WalletDBData replaceWalletDBData = new WalletDBData();
        if(dbHelper != null) {
            ArrayList<WalletDBData> arrayList = dbHelper.getWalletDBData();
            if (arrayList != null) {
                // The scratch list is cleared first so that index i lines up with the i-th _id
                // from sortColumn.
                walletIds.clear();
                // Each row with isMain 0 is marked selected and written back under the id at the
                // same position in sortColumn order.
                for (int i = 0; i < arrayList.size(); i++) {
                    if(arrayList.get(i).getIsMain() == 0) {
                        arrayList.get(i).setIsSelect(0);
                        Cursor cursor = dbHelper.sortColumn();
                        while (cursor.moveToNext()) {
                            String id = cursor.getString(cursor.getColumnIndex("_id"));
                            walletIds.add(id);
                        }
                        cursor.close();
                        dbHelper.updateColumn(Long.parseLong(walletIds.get(i)), arrayList.get(i));
                        walletIds.clear();
                    }
                }

                // The last row with isMain 0 becomes the replacement; if no row matches, the empty
                // WalletDBData created above is stored and requested.
                for (int j = 0; j < arrayList.size(); j++) {
                    if(arrayList.get(j).getIsMain() == 0) {
                        replaceWalletDBData = arrayList.get(j);
                    }
                }
            }
        }

        if(replaceWalletDBData != null) {
            SharedPreferencesUtil.setUserWalletAddress(activity, replaceWalletDBData.getWalletAddress());
            SharedPreferencesUtil.setPassword(activity, replaceWalletDBData.getKeystorePassword());
            SharedPreferencesUtil.setUserWalletKeyStoreFilePath(activity, replaceWalletDBData.getKeystoreFilePath());

            // true marks this call as a replacement after a reset.
            getUserInformation(replaceWalletDBData, true);
        }
    }
    // request user information
    public void getUserInformation(WalletDBData walletDBData, boolean isReplaceWallet) {
        if (walletDBData == null) {
            return;
        }

        MibManager mibManager = MibManager.getInstance();
        if (mibManager != null) {
            // Final copies let the anonymous listener use the wallet and flag after this method
            // returns.
            final WalletDBData finalWalletDBData = walletDBData;
            final boolean finalIsReplaceWallet = isReplaceWallet;
            mibManager.getUserInformation(requestQueue, new MibManager.RequestListener() {
                @Override
                public void onSuccess(Object o) {
                    handleUserInformation((UserInformationData) o);
                }

                public void handleUserInformation(final UserInformationData userInformationData) {
                    if (userInformationData == null) {
                        return;
                    }

                    // Success clears the import flag and stores the id and email, each passed
                    // through Util.aceEncode, along with this wallet's password, keystore and
                    // keystore path.
                    SharedPreferencesUtil.setIsUserLoginImport(activity, false);
                    SharedPreferencesUtil.setLoginID(activity, Util.aceEncode(userInformationData.getId()));
                    SharedPreferencesUtil.setEmail(activity, Util.aceEncode(userInformationData.getEmail()));
                    SharedPreferencesUtil.setPassword(activity, finalWalletDBData.getKeystorePassword());
                    SharedPreferencesUtil.setUserWalletKeyStore(activity, finalWalletDBData.getKeyStore());
                    SharedPreferencesUtil.setUserWalletKeyStoreFilePath(activity, finalWalletDBData.getKeystoreFilePath());

                    // Runs after setLoginID above, so the token request sends the login id that
                    // was just stored.
                    fetchAccessToken(Util.aceDecode(finalWalletDBData.getWalletAddress()));

                    setReplaceWalletData(finalIsReplaceWallet, false);
                }

                // ResponseErrorData and SignUpErrorData failures do nothing: the views aren't
                // redrawn and the import flag is left as it was.
                @Override
                public void onFail(ResponseErrorData responseErrorData) {

                }

                @Override
                public void onFail(SignUpErrorData signUpErrorData) {

                }

                @Override
                public void onFail(String s) {
                    // A string failure sets the import flag to true and still redraws, so the
                    // switched wallet is shown even without server account data.
                    SharedPreferencesUtil.setIsUserLoginImport(activity, true);

                    setReplaceWalletData(finalIsReplaceWallet, false);
                }
            }, Util.aceDecode(finalWalletDBData.getWalletAddress()));

        }
    }

    // request a new access token
    private void fetchAccessToken(String walletAddress) {
        // The device's ANDROID_ID is sent as the device id along with the stored login id and the
        // wallet address.
        String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        MibManager mibManager = MibManager.getInstance();
        if (mibManager != null) {
            mibManager.getNewLogin(requestQueue, new MibManager.RequestListener() {

                @Override
                public void onSuccess(Object o) {
                    handleLoginSession((LoginSessionData) o);
                }

                // Failures are ignored, so the earlier stored access token stays in place.
                @Override
                public void onFail(ResponseErrorData responseErrorData) {

                }

                @Override
                public void onFail(SignUpErrorData signUpErrorData) {

                }

                @Override
                public void onFail(String s) {

                }

                public void handleLoginSession(LoginSessionData loginSessionData) {
                    if (loginSessionData == null) {
                        return;
                    }

                    // The token is stored with a "Bearer " prefix, passed through Util.aceEncode,
                    // ready for use as an Authorization header value.
                    SharedPreferencesUtil.setAccessToken(activity, Util.aceEncode("Bearer " + loginSessionData.getAccessToken()));
                }
            }, Util.aceDecode(SharedPreferencesUtil.getLoginID(activity)), walletAddress, deviceId);
        }
    }

    /**
     * request wallet balance
     */
    private void loadBalance() {
        // With no stored address no request is made and the progress dialog stays as it is.
        String walletAddress = Util.aceDecode(SharedPreferencesUtil.getUserWalletAddress(activity));
        if (TextUtils.isEmpty(walletAddress)) {
            return;
        }

        MibManager mibManager = MibManager.getInstance();
        if (mibManager != null) {
            mibManager.getSendBalance(requestQueue, new MibManager.RequestListener() {
                @Override
                public void onSuccess(Object o) {
                    handleSendBalance((String) o);
                }

                @Override
                public void onFail(ResponseErrorData responseErrorData) {

                }

                @Override
                public void onFail(SignUpErrorData signUpErrorData) {

                }

                @Override
                public void onFail(String s) {

                }

                public void handleSendBalance(String balance) {
                    // The progress dialog is hidden on every successful response, even an empty
                    // one, but only while the activity isn't finishing.
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(activity);
                    }

                    if (!activity.isFinishing()) {
                        progressDialog.hideProgressDialog();
                    }

                    // An empty balance shows "0 MIB" and sets the shared MAPP.BALANCE to "0", so
                    // other screens reading it see zero as well.
                    if (TextUtils.isEmpty(balance)) {
                        balanceView.setText("0 MIB");
                        MAPP.BALANCE = "0";
                        return;
                    }
                    // Numeric.decodeQuantity parses a hex quantity such as "0x64" into 100; its
                    // decimal text goes through Util.mibConvert, and the result is stored in
                    // MAPP.BALANCE and shown.
                    MAPP.BALANCE = Util.mibConvert(String.valueOf(Numeric.decodeQuantity(balance)));
                    balanceView.setText(MAPP.BALANCE + " MIB");
                }
            }, walletAddress);
        }
    }

}
