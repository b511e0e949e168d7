/*
 * Fills a detail screen from one TransactionData held in the fragment arguments: amount, direction
 * colour, status icon, addresses, fee, hashes, time, and a QR code for the transaction's
 * block-explorer page. Direction is decided by comparing the sender with the wallet address stored
 * in SharedPreferences. Tapping the hash asks the host, through OnTransactDetailFragmentListener,
 * to open the explorer page, and the copy button puts that page's URL on the clipboard. The host
 * is bound in onAttach and must implement the listener. activity and clipboardManager have to be
 * set before initViews runs.
 */
package io.bolt.mibwallet.TransactionDetail;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import io.bolt.mibwallet.Base.MibFragment;
import io.bolt.mibwallet.Data.TransactionData;
import io.bolt.mibwallet.R;
import io.bolt.mibwallet.Utils.BarcodeEncoder;
import io.bolt.mibwallet.Utils.SharedPreferencesUtil;
import io.bolt.mibwallet.Utils.Util;

import java.util.Hashtable;

public class TransactDetailFragment extends MibFragment {

    private View rootView = null;
    /**
     * Set in onAttach. onCreate, initViews and showQrCode read it for resources, preferences and
     * the display, so all of them rely on attach having run first.
     */
    private Activity activity = null;

    private TextView amountTextView = null;
    private TextView fromTextView = null;
    private TextView toTextView = null;
    private TextView gasFeeTextView = null;
    private TextView txHashTextView = null;
    private TextView blockHashTextView = null;
    private TextView timeTextView = null;
    private ImageView copyUrlImageView = null;
    private ImageView qrCodeImageView = null;

    private ClipboardManager clipboardManager = null;
    private ClipData clipData = null;
    private OnTransactDetailFragmentListener listener = null;

    /**
     * The "arg_transaction_data" key must match getTransactionData. TransactionData is stored as
     * Serializable in the arguments, so the fragment gets it back after recreation.
     */
    public static TransactDetailFragment newInstance(TransactionData transactionData) {
        final TransactDetailFragment fragment = new TransactDetailFragment();
        final Bundle bundle = new Bundle();
        bundle.putSerializable("arg_transaction_data", transactionData);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Reads the argument again on every call. Returns null when there are no arguments or nothing
     * under the key.
     */
    private TransactionData getTransactionData() {
        final Bundle args = getArguments();
        if (args != null) {
            return (TransactionData) args.getSerializable("arg_transaction_data");
        }

        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity is already set here because onAttach runs before onCreate.
        setStatusBar(activity, R.drawable.bg_tit_01_1);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.mib_fragment_transaction_detail, container, false);
        // Fetched before initViews because the copy handler uses it.
        clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);

        initViews();

        return rootView;
    }

    private void initViews() {
        // With no view or no transaction data, nothing is filled or bound, the QR code included,
        // so the layout defaults stay.
        if (rootView == null || getTransactionData() == null) return;

        final ImageView backImageView = (ImageView) rootView.findViewById(R.id.mib_fragment_transaction_detail_back_image_view);
        if (backImageView != null) {
            backImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onBack();
                    }
                }
            });
        }

        // Example: if the stored address equals getFrom(), the user sent the transaction and
        // isIncoming stays false. Any other sender, including null, makes it true.
        boolean isIncoming = false;
        // The stored address goes through Util.aceDecode before the comparison. The comparison is
        // an exact, case-sensitive equals.
        final String walletAddress = Util.aceDecode(SharedPreferencesUtil.getUserWalletAddress(activity));
        if (!walletAddress.equals(getTransactionData().getFrom())) {
            isIncoming = true;
        }

        amountTextView = (TextView) rootView.findViewById(R.id.mib_fragment_transaction_detail_amount_text_view);

        TextView mibTextView = (TextView) rootView.findViewById(R.id.mib_fragment_transaction_detail_mib_text_view);

        if ((amountTextView != null || mibTextView != null) && !TextUtils.isEmpty(getTransactionData().getValue())) {
            String coinValue = Util.mibConvert(getTransactionData().getValue());
            // Incoming amounts use color_text_1d7bf4 and outgoing ones color_text_df000a. The same
            // colour is set on the amount and on mibTextView.
            int textColor = isIncoming ? activity.getResources().getColor(R.color.color_text_1d7bf4) : activity.getResources().getColor(R.color.color_text_df000a);
            amountTextView.setTextColor(textColor);
            amountTextView.setText(coinValue);
            mibTextView.setTextColor(textColor);
        }

        ImageView statusImageView = (ImageView) rootView.findViewById(R.id.mib_fragment_transaction_detail_status_image_view);
        if (statusImageView != null) {

            // Status 1 shows the completed icon; any other value shows the pending icon.
            statusImageView.setImageResource(getTransactionData().getStatue() == 1 ? R.drawable.iocn_completed : R.drawable.iocn_pending);
        }

        fromTextView = (TextView) rootView.findViewById(R.id.mib_fragment_transaction_detail_from_text_view);
        if (fromTextView != null) {
            if (!TextUtils.isEmpty(getTransactionData().getFrom())) {
                fromTextView.setText(getTransactionData().getFrom());
            }
        }

        toTextView = (TextView) rootView.findViewById(R.id.mib_fragment_transaction_detail_to_text_view);
        if (toTextView != null) {
            if (!TextUtils.isEmpty(getTransactionData().getTo())) {
                toTextView.setText(getTransactionData().getTo());
            }
        }

        gasFeeTextView = (TextView) rootView.findViewById(R.id.mib_fragment_transaction_detail_gas_fee_text_view);
        if (gasFeeTextView != null) {
            if (!TextUtils.isEmpty(getTransactionData().getFee())) {
                // The fee string is shown as stored, with " MIB" appended. Unlike the amount, it
                // does not go through Util.mibConvert.
                gasFeeTextView.setText(getTransactionData().getFee() + " MIB");
            }
        }

        txHashTextView = (TextView) rootView.findViewById(R.id.mib_fragment_transaction_detail_tx_hash_text_view);
        if (txHashTextView != null) {
            if (!TextUtils.isEmpty(getTransactionData().getHash())) {
                txHashTextView.setText(getTransactionData().getHash());
            }

            // The click handler is set even when the hash is empty; the check inside it turns such
            // a tap into a no-op.
            txHashTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null && !TextUtils.isEmpty(getTransactionData().getHash())) {
                        // The host opens the explorer page for this hash.
                        listener.onShowScanSite(getTransactionData().getHash());
                    }
                }
            });
        }

        blockHashTextView = (TextView) rootView.findViewById(R.id.mib_fragment_transaction_detail_block_hash_text_view);
        if (blockHashTextView != null) {
            if (!TextUtils.isEmpty(getTransactionData().getBlockHash())) {
                blockHashTextView.setText(getTransactionData().getBlockHash());
            }
        }

        timeTextView = (TextView) rootView.findViewById(R.id.mib_fragment_transaction_detail_transaction_time_text_view);
        if (timeTextView != null) {
            if (!TextUtils.isEmpty(getTransactionData().getTimestamp())) {
                // The timestamp string is turned into a Date and then into display text through
                // the Util helpers.
                timeTextView.setText(Util.dateToTimeString(Util.convertTimeStampToDate(getTransactionData().getTimestamp())));
            }
        }

        qrCodeImageView = (ImageView) rootView.findViewById(R.id.mib_fragment_transaction_detail_transaction_qr_code_image_view);
        copyUrlImageView = (ImageView) rootView.findViewById(R.id.mib_fragment_transaction_detail_transaction_url_copy_image_view);

        if (copyUrlImageView != null) {
            copyUrlImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (TextUtils.isEmpty(getTransactionData().getHash())) return;

                    String url = "https://www.explorer.example/tx/" + getTransactionData().getHash();
                    // "label" is only the clip's description; the URL is the copied text.
                    clipData = ClipData.newPlainText("label", url);
                    clipboardManager.setPrimaryClip(clipData);

                    // The toast is skipped if the fragment was detached between the tap and this
                    // point.
                    if (activity != null && isAdded()) {
                        Toast.makeText(activity, "URL COPY", Toast.LENGTH_SHORT).show();
                    }

                }
            });
        }

        // Built last, after qrCodeImageView has been looked up.
        showQrCode();
    }

    /**
     * Encodes the explorer URL as a QR code sized by screen width. An empty hash leaves no code
     * shown.
     */
    private void showQrCode() {
        if (TextUtils.isEmpty(getTransactionData().getHash())) return;

        String url = "https://www.explorer.example/tx/" + getTransactionData().getHash();

        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {
            Hashtable hints = new Hashtable();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // MARGIN 0 leaves out the quiet zone, so the matrix holds only the code itself.
            hints.put(EncodeHintType.MARGIN, 0);
            BitMatrix bitMatrix;

            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            if (display == null) return;

            display.getSize(size);

            // The screen width picks the bitmap size: up to 720 pixels gives 240, exactly 1080
            // gives 240, exactly 1440 gives 400, and any other width gives 560. Example: a
            // 1200-pixel-wide screen fails the first four tests and gets 560 by 560.
            if (size.x <= 500) {
                // 320  x 480
                bitMatrix = multiFormatWriter.encode(url, BarcodeFormat.QR_CODE, 240, 240, hints);
            } else if (size.x <= 720) {
                // 480  x 800
                bitMatrix = multiFormatWriter.encode(url, BarcodeFormat.QR_CODE, 240, 240, hints);
            } else if (size.x == 1080) {
                // 1080 x 1920
                bitMatrix = multiFormatWriter.encode(url, BarcodeFormat.QR_CODE, 240, 240, hints);
            } else if (size.x == 1440) {
                // 1440 x 2560
                bitMatrix = multiFormatWriter.encode(url, BarcodeFormat.QR_CODE, 400, 400, hints);
            } else {
                bitMatrix = multiFormatWriter.encode(url, BarcodeFormat.QR_CODE, 560, 560, hints);
            }

            // The bitmap is set only when BarcodeEncoder returns one.
            Bitmap bitmap = new BarcodeEncoder().createBitmap(bitMatrix);
            if (bitmap != null) {
                qrCodeImageView.setImageBitmap(bitmap);
            }
        } catch (WriterException e) {
            // If encoding fails, the error is printed and the image view keeps its earlier
            // content.
            e.printStackTrace();
        }
    }

    /**
     * Final, so subclasses cannot change it. Below API level M the listener is bound here through
     * onAttachToContext. From M on, onAttach(Context) binds it, and the version check avoids
     * binding it twice.
     */
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = activity;

        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            onAttachToContext(activity);
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        if(context instanceof Activity){
            activity =(Activity) context;
        }

        // Throws when the host cannot take the back and explorer callbacks, so the fragment
        // refuses to attach to such a host.
        if (!(context instanceof OnTransactDetailFragmentListener))
        {
            throw new RuntimeException(context.toString() + " must implement OnTransactDetailFragmentListener");
        }
        listener = (OnTransactDetailFragmentListener)context;
    }

    /**
     * Once the listener is cleared, a later back tap or hash tap does nothing.
     */
    @Override
    public void onDetach()
    {
        super.onDetach();

        if(listener != null) {
            listener = null;
        }
    }

    /**
     * The check used on the pre-M attach path, with the same contract and exception as
     * onAttach(Context).
     */
    protected void onAttachToContext(Context context){

        if (!(context instanceof OnTransactDetailFragmentListener))
        {
            throw new RuntimeException(context.toString() + " must implement OnTransactDetailFragmentListener");
        }
        listener = (OnTransactDetailFragmentListener)context;
    }

    /**
     * The callbacks the host must implement. TransactDetailActivity handles them by finishing and
     * by opening the explorer page in a browser.
     */
    public interface OnTransactDetailFragmentListener {
        void onBack();
        void onShowScanSite(String txHash);
    }
}
