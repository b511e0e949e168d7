/*
 * Asks for the wallet password and checks it by decrypting the stored keystore file with web3j
 * before reporting success. initViews shows the stored keystore file name and wallet address and
 * wires the confirm button, which starts UnlockKeystoreTask with the typed password. The task
 * shows the shared progressDialog and loads the credentials off the UI thread. It then hides the
 * progress dialog and either toasts a mismatch or calls
 * OnForgotPinCodePopupListener.onSuccessPassword.
 */
package io.bolt.mibwallet.CustomDialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import io.bolt.mibwallet.Data.LoginSessionData;
import io.bolt.mibwallet.Data.LoginSuccessUserData;
import io.bolt.mibwallet.Data.TransactionData;
import io.bolt.mibwallet.Data.UserWorkerData;
import io.bolt.mibwallet.R;
import io.bolt.mibwallet.Utils.SharedPreferencesUtil;
import io.bolt.mibwallet.Utils.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.web3j.crypto.CipherException;
import org.web3j.crypto.Credentials;
import org.web3j.crypto.WalletUtils;

public class ForgotPinCodePopup extends Dialog {
    private Context context = null;
    private TextView cancelTextView = null;
    private TextView keyStoreTextView = null;

    private EditText passwordEditText = null;

    private LoginSessionData sessionData = null;
    private LoginSuccessUserData userData = null;

    private ArrayList<UserWorkerData> userWorkers = null;
    private ArrayList<TransactionData> transactions = null;
    private String walletAddress = null;

    private ProgressDialog progressDialog = null;

    private OnForgotPinCodePopupListener listener = null;

    public ForgotPinCodePopup(Context context) {
        super(context);
        this.context = context;
    }

    public ForgotPinCodePopup(Context context, LoginSessionData sessionData, LoginSuccessUserData userData, ArrayList<UserWorkerData> userWorkers, ArrayList<TransactionData> transactions, String walletAddress) {
        super(context);
        this.context = context;
        this.sessionData = sessionData;
        this.userData = userData;
        this.userWorkers = userWorkers;
        this.transactions = transactions;
        this.walletAddress = walletAddress;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        WindowManager manager = (WindowManager)context.getApplicationContext().getSystemService(context.getApplicationContext().WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        int screenWidth = display.getWidth();
        double sizeRatio = 0.9;

        layoutParams.width = (int)(screenWidth * sizeRatio);

        getWindow().setAttributes(layoutParams);

        // Created up front so UnlockKeystoreTask can reuse one instance; the task still creates
        // one if this field is null.
        progressDialog = new ProgressDialog(context);

        setContentView(R.layout.mib_dialog_forgot_pin_code);

        initViews();
    }

    private void initViews() {

        passwordEditText = findViewById(R.id.mib_dialog_forgot_pin_code_email_edit_text);

        keyStoreTextView = findViewById(R.id.mib_dialog_forgot_pin_code_select_keystore_text_view);
        if(keyStoreTextView != null){
            // Both values come from shared preferences through Util.aceDecode. This local
            // walletAddress shadows the field and holds the decoded stored value.
            String keyStoreFileName = Util.aceDecode(SharedPreferencesUtil.getUserWalletKeyStoreFileName(this.context));
            String walletAddress = Util.aceDecode(SharedPreferencesUtil.getUserWalletAddress(this.context));
            // The label is filled only when both values are non-empty; otherwise it keeps the text
            // from its layout.
            if(!TextUtils.isEmpty(keyStoreFileName) && !TextUtils.isEmpty(walletAddress)){
                // The label reads: the file name, a blank line, the address caption, then the
                // address on its own line.
                keyStoreTextView.setText(keyStoreFileName + "\n\n" + context.getString(R.string.text_my_wallet_address) + "\n" + walletAddress);
            }

        }

        passwordEditText = findViewById(R.id.mib_dialog_forgot_pin_code_email_edit_text);
        if (passwordEditText != null) {
            // Spaces are blocked through Util.blankSpaceFilter and input is capped at 20
            // characters, so a pasted 25-character text is cut to 20.
            passwordEditText.setFilters(new InputFilter[] {Util.blankSpaceFilter, new InputFilter.LengthFilter(20)});
        }
        cancelTextView = findViewById(R.id.mib_dialog_forgot_pin_code_cancel_text_view);
        if (cancelTextView != null) {
            cancelTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        TextView confirmTextView = findViewById(R.id.mib_dialog_forgot_pin_code_confirm_text_view);
        if (confirmTextView != null) {
            confirmTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Empty input is rejected on the UI thread before any task starts, so the
                    // keystore is decrypted only for a non-empty password.
                    if (TextUtils.isEmpty(passwordEditText.getText().toString())) {
                        Toast.makeText(context, context.getString(R.string.text_error_message_empty_password), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // A new task is made on each tap, because an AsyncTask instance can execute
                    // only once.
                    new UnlockKeystoreTask().execute(passwordEditText.getText().toString());

                }
            });
        }
    }

    public void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);
    }

    public void setOnForgotPinCodePopupListener(OnForgotPinCodePopupListener listener) {
        this.listener = listener;
    }

    public interface OnForgotPinCodePopupListener {
        void onSuccessPassword();
    }

    /**
     * onPreExecute shows the progress message on the UI thread, doInBackground calls
     * verifyPassword, and onPostExecute hands its result to onPasswordVerified. A non-null result
     * means the password decrypted the keystore.
     */
    private class UnlockKeystoreTask extends AsyncTask<String, Void, String> {
        private String password = null;

        @Override
        protected String doInBackground(String... params) {
            return verifyPassword(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onPasswordVerified(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(progressDialog == null){
                progressDialog = new ProgressDialog(context);
            }
            progressDialog.showProgressDialog(context.getString(R.string.text_message_unlock_keystore));
        }

        /**
         * Returns the stored wallet address when WalletUtils.loadCredentials decrypts the keystore
         * at the stored path with this password, and null otherwise. A wrong password comes out as
         * CipherException and an unreadable file as IOException. Both return null, as does an
         * empty stored address.
         */
        protected String verifyPassword(String... params) {
            this.password = params[0];
            // The path is read fresh from shared preferences on each run, not taken from any
            // constructor value.
            File keyStoreFile = new File(Util.aceDecode(SharedPreferencesUtil.getUserWalletKeyStoreFilePath(context)));
            try {
                Credentials credentials = WalletUtils.loadCredentials(password, keyStoreFile);
                if (credentials != null) {
                    String  address = Util.aceDecode(SharedPreferencesUtil.getUserWalletAddress(context));
                    if(!TextUtils.isEmpty(address)){
                        return address;
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }
            } catch (IOException e) {
                if(progressDialog == null){
                    progressDialog = new ProgressDialog(context);
                }
                progressDialog.hideProgressDialog();
                e.printStackTrace();
                return null;
            } catch (CipherException e) {
                if(progressDialog == null){
                    progressDialog = new ProgressDialog(context);
                }
                progressDialog.hideProgressDialog();
                return null;
            }
        }

        /**
         * Runs on the UI thread and hides the progress dialog first, so the toast or the
         * listener's next step is not covered. Only an empty or null result counts as a mismatch.
         * The address is not passed on, since onSuccessPassword takes no arguments, and the popup
         * does not dismiss itself on success.
         */
        protected void onPasswordVerified(String address) {
            if(progressDialog == null){
                progressDialog = new ProgressDialog(context);
            }
            progressDialog.hideProgressDialog();
            if (TextUtils.isEmpty(address)) {
                Toast.makeText(context, context.getString(R.string.text_message_passwords_do_not_match), Toast.LENGTH_SHORT).show();
                return;
            } else {
                if(listener != null){
                    listener.onSuccessPassword();
                }
            }
        }
    }

}
