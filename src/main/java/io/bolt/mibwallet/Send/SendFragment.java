/*
 * Collects a recipient address, an amount and an optional fee, and sends a signed value transfer
 * through MibManager network calls. When the view is built, loadGasPrice starts a chain: gas
 * price, then the nonce, then the balance, and then applyGasPrice, which stores the per-gas price
 * and shows the default fee as the fee hint. A tap on the next button runs checkBlockAddress, then
 * loadNonce, then signTransaction, then sendRawTransaction, and the host is told to finish on
 * success. The fields nonce, gasPrice, defaultGasPriceText and fee carry state between these
 * asynchronous callbacks and the text watchers that keep the total and the button state current.
 */
package io.bolt.mibwallet.Send;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import io.bolt.mibwallet.Barcode.BarcodeCaptureActivity;
import io.bolt.mibwallet.Base.MibFragment;
import io.bolt.mibwallet.ConvertUtil.Convert;
import org.web3j.utils.Numeric;
import io.bolt.mibwallet.Data.GasPriceData;
import io.bolt.mibwallet.Data.NonceData;
import io.bolt.mibwallet.Data.ResponseErrorData;
import io.bolt.mibwallet.Data.SignUpErrorData;
import io.bolt.mibwallet.Network.NetworkUtil;
import io.bolt.mibwallet.R;
import io.bolt.mibwallet.Utils.DecimalDigitsInputFilter;
import io.bolt.mibwallet.Utils.MibLog;
import io.bolt.mibwallet.Utils.MibManager;
import io.bolt.mibwallet.Utils.SharedPreferencesUtil;
import io.bolt.mibwallet.Utils.Util;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.NumberFormat;
import java.util.Locale;

import org.spongycastle.util.encoders.Hex;
import org.web3j.crypto.CipherException;
import org.web3j.crypto.Credentials;
import org.web3j.crypto.RawTransaction;
import org.web3j.crypto.TransactionEncoder;
import org.web3j.crypto.WalletUtils;

/**
 * Send screen fragment. Its host must implement OnSendFragmentListener, or attaching throws a
 * RuntimeException.
 */
public class SendFragment extends MibFragment {
    private static final String TAG = "SendFragment";

    private Activity activity = null;
    private View rootView = null;
    private View sendFrameView = null;
    private ScrollView scrollView = null;
    private TextView nextButton = null;
    private TextView sendAmountView = null;
    private TextView addressFailView = null;
    private TextView balanceView = null;

    private EditText amountEditView = null;
    private EditText addressEditView = null;
    private EditText feeEditView = null;
    private EditText secondaryEditView = null;

    private String balance = null;
    /**
     * Decimal text of the account nonce. handleNonce sets it and signTransaction reads it, and it
     * stays null until the first nonce response arrives.
     */
    private String nonce = null;
    /**
     * Raw text of the fee field, which may use a comma as the decimal separator. When it is null
     * or empty, the network gas price is used instead.
     */
    private String fee = null;
    private String totalAmount = null;

    /**
     * Fee in MIB for a 21000-gas transfer at the network gas price. It stays null until
     * applyGasPrice runs, and while it is null updateTotalAmount shows a toast instead of a total.
     */
    private String defaultGasPriceText = null;
    /**
     * Per-gas price in jaden, decoded from the network response. signTransaction uses it when no
     * fee was typed.
     */
    private BigInteger gasPrice = null;

    private GasPriceData gasPriceData = null;

    private OnSendFragmentListener listener = null;

    private RequestQueue requestQueue = null;

    /**
     * Factory method that creates a new instance of this fragment.
     *
     * @return A new instance of fragment SendFragment.
     */
    public static SendFragment newInstance() {
        SendFragment fragment = new SendFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity field is already set here because onAttach runs before onCreate, and both
        // the status bar and the request queue need it.
        setStatusBar(activity, R.drawable.bg_tit_01_1);
        statusBarVisibility(true);

        // One Volley queue for this fragment, shared by every gas, nonce, balance, block-check and
        // send request below.
        requestQueue = Volley.newRequestQueue(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.mib_fragment_send, container, false);

        // initViews returns at once if rootView is null, so the layout has to be inflated first.
        initViews();

        return rootView;
    }

    private void initViews() {
        if (rootView == null) return;

        ImageView hideView = (ImageView) rootView.findViewById(R.id.mib_fragment_send_hide_icon_image_view);
        if (hideView != null) {
            hideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFinish();
                    }
                }
            });
        }

        sendFrameView = rootView.findViewById(R.id.mib_fragment_send_view);
        // Only logs keyboard visibility. The visible frame shrinks when the soft keypad covers
        // part of the window.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);

                int screenHeight = rootView.getRootView().getHeight();

                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - r.bottom;

                // A gap of more than 15% of the root height counts as an open keyboard. For
                // example, with a height of 2000 and r.bottom at 1600 the gap is 400, which is
                // above 300.
                if (keypadHeight > screenHeight * 0.15) {
                    // keyboard is opened
                    MibLog.d("show key board");
                } else {
                    // keyboard is closed
                    MibLog.d("hide key board");
                }
            }
        });

        addressEditView = (EditText) rootView.findViewById(R.id.mib_fragment_send_address_edit_view);
        if (addressEditView != null) {
            addressEditView.setFilters(new InputFilter[] { Util.blankSpaceFilter });
            addressEditView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Any edit hides the address-failure message, because that message referred to
                    // the earlier text after a failed send.
                    if(addressFailView != null){
                        addressFailView.setVisibility(View.INVISIBLE);
                    }
                    updateNextButton();
                }
            });

        }

        amountEditView = (EditText) rootView.findViewById(R.id.mib_fragment_send_payout_mount_edit_view);
        if (amountEditView != null) {
            amountEditView.setFilters(new InputFilter[] { Util.setFilterNumber });
            amountEditView.setFilters(new InputFilter[]{ new DecimalDigitsInputFilter(10, 2) });
            amountEditView.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The balance view is hidden whenever the amount changes, and the total is
                    // recomputed from the new text.
                    balanceView.setVisibility(View.INVISIBLE);
                    updateTotalAmount();
                    updateNextButton();
                }
            });
        }

        ImageView qrCodeScanView = (ImageView) rootView.findViewById(R.id.mib_fragment_send_qr_code_scan_image_view);
        if (qrCodeScanView != null) {
            qrCodeScanView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // From Android M on, the camera needs a runtime grant. Without it the scan
                    // starts only later, from onRequestPermissionsResult.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
                            // Request code 1 must match the check in onRequestPermissionsResult.
                            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                        } else {
                            startQrScan();
                        }
                    } else {
                        startQrScan();
                    }
                }
            });
        }

        nextButton = (TextView) rootView.findViewById(R.id.mib_fragment_user_login_next_text_view);
        if (nextButton != null) {
            // Starts disabled. updateNextButton enables it once both the address and the amount
            // hold text.
            nextButton.setEnabled(false);

            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // An empty address does nothing. The stored own address is also required: if
                    // it decodes to empty, the tap is ignored.
                    if (!TextUtils.isEmpty(addressEditView.getText().toString())) {
                        String myAddress = Util.aceDecode(SharedPreferencesUtil.getUserWalletAddress(activity));
                        if (TextUtils.isEmpty(myAddress)) return;

                        // Sending to one's own address builds no transaction. It only closes the
                        // screen through the listener.
                        if (addressEditView.getText().toString().equals(myAddress)) {
                            if (listener != null) {
                                listener.onFinish();
                            }
                        } else {
                            // Offline, the base class dialog is shown and nothing is sent.
                            if (NetworkUtil.isNetworkConnected(activity)) {
                                checkBlockAddress();
                            } else {
                                disConnectNetworkDialog(false);
                            }
                        }

                    }
                }
            });
        }

        sendAmountView = (TextView) rootView.findViewById(R.id.mib_fragment_send_payout_send_amount_text_view);

        feeEditView = (EditText) rootView.findViewById(R.id.mib_fragment_send_payout_fee_edit_text);
        if (feeEditView != null) {
            feeEditView.setFilters(new InputFilter[] { Util.setFilterNumber });

            feeEditView.setFilters(new InputFilter[]{ new DecimalDigitsInputFilter(15, 8) });
            feeEditView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    balanceView.setVisibility(View.INVISIBLE);
                    // The fee text is stored before updateTotalAmount runs, because that method
                    // and signTransaction read the field rather than the view.
                    fee = feeEditView.getText().toString();
                    updateTotalAmount();
                    updateNextButton();
                }
            });

        }

        addressFailView = (TextView) rootView.findViewById(R.id.mib_fragment_send_address_fail_text_view);

        balanceView = (TextView) rootView.findViewById(R.id.mib_fragment_user_short_balance_text_view);

        // Starts the gas price, nonce and balance chain. The fee view is already looked up, so
        // applyGasPrice can set its hint.
        loadGasPrice();

    }
    /**
     * Checks only that the address and amount fields are non-empty. It checks neither the amount's
     * value nor the address format.
     */
    private void updateNextButton() {
        if (!TextUtils.isEmpty(addressEditView.getText().toString())
        && !TextUtils.isEmpty(amountEditView.getText().toString())) {
            nextButton.setEnabled(true);
            nextButton.setBackgroundResource(R.color.color_bg_enable_1d83f5);
        } else {
            nextButton.setEnabled(false);
            nextButton.setBackgroundResource(R.color.color_bg_disable_d1d4db);
        }
    }
    private void startQrScan() {
        // Launched through the host activity, so the scan result returns to the host's
        // onActivityResult with SendActivity.BARCODE_READER_REQUEST_CODE.
        Intent intent = new Intent(activity, BarcodeCaptureActivity.class);
        activity.startActivityForResult(intent, SendActivity.BARCODE_READER_REQUEST_CODE);
    }

    /**
     * Puts a scanned address into the address field. Setting the text fires its watcher, which
     * hides the failure message and rechecks the button. Empty or null codes are ignored.
     */
    public void setQrCode(String code) {
        if (TextUtils.isEmpty(code)) return;

        addressEditView.setText(code);
    }

    private void signTransaction() {
        String password = Util.aceDecode(SharedPreferencesUtil.getPassword(activity));
        String keyStorePath = Util.aceDecode(SharedPreferencesUtil.getUserWalletKeyStoreFilePath(activity));
        Util.aceDecode(SharedPreferencesUtil.getUserWalletAddress(activity));

        try {
            // Decrypts the stored keystore file with the stored password. A wrong password or an
            // unreadable file ends in the catch blocks below.
            Credentials credentials = WalletUtils.loadCredentials(password, keyStorePath);

            // An empty amount, or a lone "." that holds no number, ends the send quietly, after
            // the credentials are already loaded.
            if (TextUtils.isEmpty(amountEditView.getText().toString()) || amountEditView.getText().toString().equals(".")) return;

            // Convert To Jaden And To String.
            String amountInJaden = String.valueOf(Convert.toJaden(normalizeDecimal(amountEditView.getText().toString()), Convert.Unit.MIB));

            // The converted amount is cut at the dot to a whole number of jaden, so a fraction is
            // dropped rather than rounded. For example, "123.9" becomes "123".
            int dotIndex = amountInJaden.indexOf(".");
            if (dotIndex != -1) {
                amountInJaden = amountInJaden.substring(0, dotIndex);
            }

            BigInteger valueInWei = new BigInteger(amountInJaden);
            BigInteger gasPriceInWei = null;
            // With no typed fee, gasPrice from the network is used. If that has not loaded,
            // gasPriceInWei stays null and the check below stops the send.
            if (TextUtils.isEmpty(fee)) {
                if (gasPrice != null) {
                    gasPriceInWei = gasPrice;
                }
            } else {

                // normalizeDecimal maps "0,0" to "0.0", so a zero fee typed with a comma is also
                // caught here and rejected with a toast.
                if (Double.valueOf(normalizeDecimal(fee)) <= 0) {
                    if (activity != null && isAdded()) {
                        Toast.makeText(activity, activity.getResources().getString(R.string.text_error_enter_fee), Toast.LENGTH_SHORT).show();
                    }
                    return;
                }

                // Convert To Jaden And To String.
                String feeInJaden = String.valueOf(Convert.toJaden(normalizeDecimal(fee), Convert.Unit.MIB));

                // The fee is the total for a 21000-gas transfer, so it is divided back into a
                // per-gas price, with 18 decimal places and ROUND_HALF_UP rounding. For
                // example, a converted fee of "42000" gives 2.000000000000000000, which the lines
                // below cut to "2".
                String gasPriceText = String.valueOf(new BigDecimal(feeInJaden).divide(new BigDecimal(21000), 18, BigDecimal.ROUND_HALF_UP));
                if (!TextUtils.isEmpty(gasPriceText)) {
                    int priceDotIndex = gasPriceText.indexOf(".");
                    if (priceDotIndex != -1) {
                        gasPriceText = gasPriceText.substring(0, priceDotIndex);
                    }
                    gasPriceInWei = new BigInteger(gasPriceText);
                }
            }

            // Without a typed fee and without the network gas price there is nothing to sign
            // with, so the send stops with the same toast as the total.
            if (gasPriceInWei == null) {
                if (activity != null && isAdded()) {
                    Toast.makeText(activity, getString(R.string.text_error_gas_value_check), Toast.LENGTH_SHORT).show();
                }
                return;
            }

            // A plain value transfer with the fetched nonce, a gas limit fixed at 100000, the
            // typed address as the recipient and the value in jaden. The nonce must already be
            // set, which the loadNonce path guarantees before calling here.
            RawTransaction rawTransaction = RawTransaction.createEtherTransaction(
                    new BigInteger(nonce), gasPriceInWei, new BigInteger(String.valueOf(100000)),
                    addressEditView.getText().toString(), valueInWei);
            byte[] signedMessage = TransactionEncoder.signMessage(rawTransaction, credentials);
            // The signed, encoded bytes are sent as lowercase hex with a "0x" prefix.
            sendRawTransaction("0x" + Hex.toHexString(signedMessage));

        } catch (IOException e) {
            // Load or decrypt failures are only printed. The user sees no toast, and the button
            // stays as checkBlockAddress left it.
            e.printStackTrace();
        } catch (CipherException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for null or empty input and turns every comma into a dot, so "0,5" becomes
     * "0.5". Other text is returned unchanged.
     */
    private String normalizeDecimal(final String number) {
        if (TextUtils.isEmpty(number)) return null;

        if (number.contains(",")) {
            return number.replace(",", ".");
        }
        return number;
    }

    private void updateTotalAmount() {
        // An empty amount clears the total shown.
        if (TextUtils.isEmpty(amountEditView.getText().toString())) {
            sendAmountView.setText("");
        } else {
            // Until the network gas price has arrived, no total can be formed. The toast appears
            // on every edit and leaves the previous total text in place.
            if (defaultGasPriceText == null) {
                if (activity != null && isAdded()) {
                    Toast.makeText(activity, getString(R.string.text_error_gas_value_check), Toast.LENGTH_SHORT).show();
                }
                return;
            }

            try {
                // A lone "." is not valid BigDecimal input, so it is read as "0.", which is valid
                // and equals zero. A comma is read as the decimal separator.
                String value = amountEditView.getText().toString().equals(".") ? "0." : normalizeDecimal(amountEditView.getText().toString());
                BigDecimal bigDecimal = new BigDecimal(value);
                // With no typed fee, the default fee text (the hint) is added to the amount. For
                // example, an amount of 1.5 and a hint of 0.000021 give 1.500021.
                if (TextUtils.isEmpty(fee)) {
                    if (defaultGasPriceText.contains(",")) {
                        String normalizedText = defaultGasPriceText.replace(",", ".");
                        BigDecimal feeDecimal = new BigDecimal(normalizedText);
                        totalAmount = String.valueOf(bigDecimal.add(feeDecimal));
                    } else {
                        BigDecimal feeDecimal = new BigDecimal(defaultGasPriceText);
                        totalAmount = String.valueOf(bigDecimal.add(feeDecimal));
                    }
                } else {
                    if (fee.contains(",")) {
                        String normalizedFee = fee.replace(",", ".");
                        BigDecimal feeDecimal = new BigDecimal(normalizedFee);
                        totalAmount = String.valueOf(bigDecimal.add(feeDecimal));
                    } else {
                        // A lone "." fee is rewritten to "0.0" in the field itself, so
                        // signTransaction later sees a zero fee and rejects it.
                        if (fee.equals(".")) {
                            fee = "0.0";
                        }
                        BigDecimal feeDecimal = new BigDecimal(fee);
                        totalAmount = String.valueOf(bigDecimal.add(feeDecimal));
                    }
                }

                sendAmountView.setText(totalAmount);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Formats a double for display, or returns null if formatting throws.
     */
    private String formatAmount(double amount) {
        try {
            // Remove scientific notation
            NumberFormat amountFormat = NumberFormat.getInstance(Locale.US);
            amountFormat.setGroupingUsed(false);
            amountFormat.setMaximumIntegerDigits(999);
            amountFormat.setMaximumFractionDigits(18);

            return amountFormat.format(amount);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private void applyGasPrice(GasPriceData gasPriceData) {
        // With a null response or an empty result, gasPrice and defaultGasPriceText stay as they
        // were, and totals remain blocked if they were never set.
        if (gasPriceData == null) return;

        String result = gasPriceData.getResult();
        if (TextUtils.isEmpty(result)) return;

        // The result is a hex quantity string, decoded here into a BigInteger.
        gasPrice = Numeric.decodeQuantity(result);
        // The hint is the fee of a 21000-gas transfer at the decoded gas price, in MIB (10^18
        // jaden), formatted without an exponent. For example, a gas price of 10^9 gives the hint
        // "0.000021". This text is also the fallback fee that updateTotalAmount adds to the amount.
        defaultGasPriceText = formatAmount(21000 * gasPrice.doubleValue() / 1e18);

        MibLog.d("mDefaultGasPrice = " + gasPrice);

        // The hint shows the default fee. The fee field's text stays empty, so fee stays empty and
        // this default is what gets used.
        feeEditView.setHint(defaultGasPriceText);
    }

    /**
     * Implemented by the host activity. onFinish closes the send screen after a successful send,
     * after sending to one's own address, after the blocked dialog, and from the hide icon.
     */
    public interface OnSendFragmentListener {
        void onFinish();

        void onQrCodeScanScreen();
    }

    private void showBlockedDialog() {
        // Clearing both fields fires their watchers, which clear the total and disable the next
        // button.
        if (addressEditView != null && amountEditView != null) {
            addressEditView.setText("");
            amountEditView.setText("");

            // Fetches the gas price, nonce and balance again, so fresh values are ready if the
            // screen stays open.
            loadGasPrice();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(activity.getResources().getString(R.string.text_title_block_wallet_address));
        builder.setMessage(activity.getResources().getString(R.string.text_message_block_wallet_address));
        // Confirming the dialog closes the send screen through the listener.
        builder.setPositiveButton(activity.getResources().getString(R.string.text_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onFinish();
                }
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 is the code used by the scan icon. On denial nothing happens, and the
        // next tap asks again.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startQrScan();
            }
        }

    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = activity;
        // Below Android M, the listener is bound here. The Context overload also binds it and
        // throws if the host does not implement the interface.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(activity);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
        // Attaching fails at once if the host cannot receive onFinish callbacks.
        if (context instanceof OnSendFragmentListener) {
            this.listener = (OnSendFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnSendFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Network callbacks that arrive after detach then skip onFinish instead of calling into a
        // detached host.
        if (listener != null) {
            listener = null;
        }
    }

    protected void onAttachToContext(Context context) {
        if (context instanceof OnSendFragmentListener) {
            this.listener = (OnSendFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnSendFragmentListener");
        }
    }

    /**
     * First step of the start-up chain. Every failure callback is empty, so on failure the hint
     * stays blank and totals stay blocked.
     */
    private void loadGasPrice() {
         MibManager mibManager = MibManager.getInstance();

         if (mibManager != null) {
             mibManager.getGas(requestQueue, new MibManager.RequestListener() {
                 @Override
                 public void onSuccess(Object result) {
                     handleGasPrice((GasPriceData) result);
                 }

                 @Override
                 public void onFail(ResponseErrorData error) {

                 }

                 @Override
                 public void onFail(SignUpErrorData error) {

                 }

                 @Override
                 public void onFail(String error) {

                 }

                 public void handleGasPrice(GasPriceData result) {
                     if(result == null) {
                         return;
                     }

                     // True asks loadNonce to go on to the balance and gas price, rather than to
                     // sign.
                     loadNonce(result, true);
                 }
             });
         }
    }

    private void loadBalance(final GasPriceData gasPriceData) {
        final String address = Util.aceDecode(SharedPreferencesUtil.getUserWalletAddress(activity));
        if (TextUtils.isEmpty(address)) return;

        MibManager mibManager = MibManager.getInstance();

        if (mibManager != null) {
            // Looks up the balance of the stored own address.
            mibManager.getSendBalance(requestQueue, new MibManager.RequestListener() {
                @Override
                public void onSuccess(Object result) {
                    handleBalance((String) result);
                }

                @Override
                public void onFail(ResponseErrorData error) {

                }

                @Override
                public void onFail(SignUpErrorData error) {

                }

                @Override
                public void onFail(String error) {

                }

                public void handleBalance(final String result) {
                    if (TextUtils.isEmpty(result)) return;

                    balance = result;

                    // The gas price is applied only after a non-empty balance arrives, so a failed
                    // balance call also leaves the fee hint unset.
                    applyGasPrice(gasPriceData);
                }
            }, address);
        }
    }

    private void sendRawTransaction(String rawTransaction) {
        if (TextUtils.isEmpty(rawTransaction)) return;

        MibManager mibManager = MibManager.getInstance();

        if (mibManager != null) {
            mibManager.sendRawTransaction(requestQueue, new MibManager.RequestListener() {
                @Override
                public void onSuccess(Object result) {
                    handleSendSuccess((String) result);
                }

                @Override
                public void onFail(ResponseErrorData error) {

                }

                @Override
                public void onFail(SignUpErrorData error) {

                }

                @Override
                public void onFail(String error) {
                    // The server's error text is shown as is.
                    if (activity != null && isAdded()) {
                        Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                    }

                    // An error naming common.Address marks the recipient as bad and shows the
                    // address-failure view. Both branches disable the button until a field is
                    // edited again.
                    if (error.contains("common.Address")) {
                        nextButton.setEnabled(false);
                        nextButton.setBackgroundResource(R.color.color_bg_disable_d1d4db);

                        addressFailView.setVisibility(View.VISIBLE);
                    } else {
                        nextButton.setEnabled(false);
                        nextButton.setBackgroundResource(R.color.color_bg_disable_d1d4db);
                    }

                }

                // An empty result counts as no success, and the screen stays open.
                public void handleSendSuccess(final String result) {
                    if (TextUtils.isEmpty(result)) return;

                    if (activity != null && isAdded()) {
                        Toast.makeText(activity, activity.getResources().getString(R.string.text_message_success_send), Toast.LENGTH_SHORT).show();
                    }

                    if (listener != null) {
                        listener.onFinish();
                    }
                }
            }, rawTransaction);
        }
    }

    /**
     * Fetches the nonce of the stored own address. nonceWithBalance picks the next step: true
     * loads the balance and gas price, false signs and sends at once.
     */
    private void loadNonce(final GasPriceData gasPriceData, final boolean nonceWithBalance) {
        final String address = Util.aceDecode(SharedPreferencesUtil.getUserWalletAddress(activity));
        if (TextUtils.isEmpty(address)) return;

        MibManager mibManager = MibManager.getInstance();

        if (mibManager != null) {
            mibManager.getNonce(requestQueue, new MibManager.RequestListener() {
                @Override
                public void onSuccess(Object result) {
                    handleNonce((NonceData) result);
                }

                @Override
                public void onFail(ResponseErrorData error) {

                }

                @Override
                public void onFail(SignUpErrorData error) {

                }

                @Override
                public void onFail(String error) {

                }

                public void handleNonce(NonceData nonceData) {
                    if (nonceData == null) return;

                    // The nonce is stored as decimal text, which signTransaction turns back into a
                    // BigInteger.
                    nonce = String.valueOf(nonceData.getAddressNonce());
                    if(nonceWithBalance) {
                        loadBalance(gasPriceData);
                    } else {
                        signTransaction();
                    }
                }
            }, address);
        }
    }

    /**
     * Checks the stored own wallet address with the server, not the typed recipient, before any
     * send is signed.
     */
    private void checkBlockAddress() {
        final String address = Util.aceDecode(SharedPreferencesUtil.getUserWalletAddress(activity));
        if (TextUtils.isEmpty(address)) return;

        MibManager mibManager = MibManager.getInstance();

        if (mibManager != null) {
            mibManager.getBlockAddress(requestQueue, new MibManager.RequestListener() {
                @Override
                public void onSuccess(Object result) {
                    handleBlockResult((Integer) result);
                }

                @Override
                public void onFail(ResponseErrorData error) {

                }

                @Override
                public void onFail(SignUpErrorData error) {

                }

                @Override
                public void onFail(String error) {

                }

                public void handleBlockResult(Integer result) {
                    // A negative result stops the send quietly, and the button stays enabled.
                    if (result < 0) {
                        return;
                    }

                    // Zero means not blocked. The button is disabled so a second tap cannot start
                    // another send while this one is signed and sent, and any positive value shows
                    // the blocked dialog.
                    if (result == 0) {
                        nextButton.setEnabled(false);
                        loadNonce(gasPriceData, false);
                    } else {
                        showBlockedDialog();
                    }
                }
            }, address);
        }
    }
}
