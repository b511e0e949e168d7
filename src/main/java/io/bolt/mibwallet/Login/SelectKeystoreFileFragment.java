/*
 * Imports an existing wallet from a keystore file and then logs the user in, or falls back to an
 * import-only session. The user picks a file in CustomFileManagerDialog and types its password.
 * KeystoreUnlockTask then checks the password with web3j off the main thread and stores the wallet
 * details in SharedPreferencesUtil. From the unlocked address a chain of MibManager requests runs,
 * each callback starting the next: user information, new login, user data, worker list, save, then
 * address transactions. The chain ends by handing results to the host through
 * OnSelectKeystoreFileFragmentListener. State travels between steps through SharedPreferencesUtil,
 * the static fields on MAPP and the keystoreFilePath field.
 */
package io.bolt.mibwallet.Login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import io.bolt.mibwallet.Base.MibFragment;
import io.bolt.mibwallet.CustomDialog.CustomFileManagerDialog;
import io.bolt.mibwallet.CustomDialog.CustomPopup;
import io.bolt.mibwallet.CustomDialog.ProgressDialog;
import io.bolt.mibwallet.Data.IncomesData;
import io.bolt.mibwallet.Data.LoginSessionData;
import io.bolt.mibwallet.Data.LoginSuccessUserData;
import io.bolt.mibwallet.Data.ResponseErrorData;
import io.bolt.mibwallet.Data.SignUpErrorData;
import io.bolt.mibwallet.Data.TransactionData;
import io.bolt.mibwallet.Data.UserInformationData;
import io.bolt.mibwallet.Data.UserWorkerData;
import io.bolt.mibwallet.Data.WalletDBData;
import io.bolt.mibwallet.Network.NetworkUtil;
import io.bolt.mibwallet.R;
import io.bolt.mibwallet.SQLDB.DbOpenHelper;
import io.bolt.mibwallet.Utils.MAPP;
import io.bolt.mibwallet.Utils.MibManager;
import io.bolt.mibwallet.Utils.SharedPreferencesUtil;
import io.bolt.mibwallet.Utils.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.web3j.crypto.CipherException;
import org.web3j.crypto.Credentials;
import org.web3j.crypto.WalletUtils;

/**
 * The host activity must implement the listener interface, or attaching throws. A single Volley
 * queue, created in onCreate, carries every network request this fragment makes.
 */
public class SelectKeystoreFileFragment extends MibFragment {

    /**
     * The host must implement these callbacks; the fragment finishes either by leaving (onBack) or
     * by handing over the wallet and session data it has gathered.
     */
    public interface OnSelectKeystoreFileFragmentListener {
        void onBack();
        /**
         * Called at the end of the import-only path, after the user-information request failed
         * with a string error, with the unlocked address and its transaction list.
         */
        void onImportLogin(String userAddress, ArrayList<TransactionData> txData);
        /**
         * Called at the end of the full login path from showMainScreen; the session, user, worker
         * and name arguments come from the MAPP fields written in saveLoginData.
         */
        void onShowMainScreen(LoginSessionData sessionData, LoginSuccessUserData userData, ArrayList<UserWorkerData> userWorkerData, String workerName, ArrayList<TransactionData> txData);
        void onShowMainScreen(LoginSessionData sessionData, LoginSuccessUserData userData, ArrayList<UserWorkerData> userWorkerData, String workerName, ArrayList<IncomesData> incomesData, ArrayList<TransactionData> txData);
    }

    // Arguments
    private static final String ARG_USER_ID = "arg_uer_id";

    // Fragment
    private Activity activity = null;

    // Layout
    private View rootView = null;
    /**
     * Container for the password input; kept hidden until a keystore file has been picked.
     */
    private View passwordView = null;
    private TextView selectFileTextView = null;
    private TextView messageTextView = null;
    private TextView fileNameTextView = null;
    private TextView loginTextView = null;
    private TextView passwordFailTextView = null;
    private ImageView passwordStatusIcon = null;
    private EditText passwordEditText = null;
    /**
     * Absolute path of the chosen keystore; set only by the file dialog callback and read by
     * KeystoreUnlockTask, readKeystoreFile and the stored preferences, so unlocking depends on a
     * file having been picked first.
     */
    private String keystoreFilePath = null;

    // CustomFileManagerDialog
    private CustomFileManagerDialog fileManagerDialog = null;

    // ProgressDialog
    private ProgressDialog progressDialog = null;

    // Popup
    private CustomPopup popup = null;

    // Wallet db
    private DbOpenHelper dbHelper = null;

    // RequestQueue
    private RequestQueue requestQueue = null;

    // Listener
    private OnSelectKeystoreFileFragmentListener listener = null;

    /**
     * Stores the id under ARG_USER_ID in the arguments Bundle so it survives fragment re-creation;
     * nothing shown here reads it back.
     */
    public static SelectKeystoreFileFragment newInstance(String userId) {
        SelectKeystoreFileFragment fragment = new SelectKeystoreFileFragment();
        Bundle args = new Bundle();
        args.putString(ARG_USER_ID, userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // activity is already assigned here because onAttach runs before onCreate in the fragment
        // lifecycle.
        setStatusBar(activity, R.drawable.bg_tit_01_1);
        statusBarVisibility(true);

        // Created eagerly, but onStop and onDestroy null it, so every later use checks for null
        // and re-creates it first.
        progressDialog = new ProgressDialog(activity);
        // The queue is handed to every MibManager call below, so it must exist before the login
        // button can start a request.
        requestQueue = Volley.newRequestQueue(activity);
        // The wallet database is only opened in multi-wallet mode; both places that insert a
        // wallet row check dbHelper for null for the same reason.
        if (MAPP.mIsMultiWallet) {
            // create or open wallet db file
            dbHelper = new DbOpenHelper(activity);
            dbHelper.open();
            dbHelper.create();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view references are looked up once in initViews; every handler afterwards uses the
        // cached fields.
        rootView = inflater.inflate(R.layout.mib_fragment_select_keystore_file, container, false);
        initViews();
        return rootView;
    }

    /**
     * Wires the back arrow, file picker, password field and login button. The click handlers read
     * fields that are assigned further down this method, which works because they only run after
     * initViews has returned.
     */
    private void initViews() {
        if (null == rootView) {
            return;
        }

        ImageView backImageView = rootView.findViewById(R.id.mib_layout_title_back_image_view);
        if (null != backImageView) {
            backImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onBack();
                    }
                }
            });
        }

        TextView titleTextView = rootView.findViewById(R.id.mib_layout_title_text_view);
        if (null != titleTextView) {
            titleTextView.setText(R.string.text_title_select_keystore_file);
        }

        selectFileTextView = rootView.findViewById(R.id.mib_fragment_select_keystore_file_text_view);
        if (null != selectFileTextView) {
            selectFileTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new dialog is built on each tap, so its listener always writes into this
                    // fragment's current views.
                    fileManagerDialog = new CustomFileManagerDialog(activity);
                    if (null != fileManagerDialog) {
                        fileManagerDialog.setOnCustomFileManagerDialogSelectListener(new CustomFileManagerDialog.CustomFileManagerDialogSelectListener() {
                            @Override
                            public void onSelectKeyStore(String fileName, String filePath) {
                                // Clearing the text fires the TextWatcher, which makes the status
                                // icon visible and disables the login button. The icon is
                                // therefore hidden on the next line, after the clear, so a new
                                // file never starts with the old password or a stale icon.
                                passwordEditText.setText("");
                                passwordStatusIcon.setVisibility(View.INVISIBLE);
                                // An empty selection returns after the reset, so the previously
                                // picked path stays in keystoreFilePath while the password is
                                // cleared.
                                if (TextUtils.isEmpty(fileName) && TextUtils.isEmpty(filePath)) {
                                    return;
                                }
                                // The password panel and message are revealed only once a real
                                // file name or path has been chosen.
                                passwordView.setVisibility(View.VISIBLE);
                                messageTextView.setVisibility(View.VISIBLE);
                                fileNameTextView.setText(fileName);
                                // This path is the only input to the unlock task; changing the
                                // selection here changes which file WalletUtils decrypts.
                                keystoreFilePath = filePath;
                            }
                        });
                        fileManagerDialog.show();
                    }
                }
            });
        }

        messageTextView = rootView.findViewById(R.id.mib_fragment_select_keystore_file_message_text_view);
        fileNameTextView = rootView.findViewById(R.id.mib_fragment_select_keystore_file_name_text_view);
        passwordView = rootView.findViewById(R.id.mib_fragment_select_keystore_input_password_view);
        passwordEditText = rootView.findViewById(R.id.mib_fragment_select_keystore_input_password_edit_text);
        passwordFailTextView = rootView.findViewById(R.id.mib_fragment_select_keystore_input_password_fail_text_view);
        passwordStatusIcon = rootView.findViewById(R.id.mib_fragment_select_keystore_input_password_status_icon_image_view);
        if (null != passwordEditText) {
            // Blank characters are rejected by Util.blankSpaceFilter and the length is capped at
            // 20. Together with the length > 7 check in updateLoginButtonState, this means the
            // button only enables for passwords of 8 to 20 characters.
            passwordEditText.setFilters(new InputFilter[]{
                    Util.blankSpaceFilter,
                    new InputFilter.LengthFilter(20)
            });

            passwordEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
                @Override
                public void afterTextChanged(Editable s) {
                    // The icon always becomes visible after an edit; Util.textValidate on the
                    // trimmed text only chooses between the two certify images.
                    if (Util.textValidate(passwordEditText.getText().toString().trim())) {
                        passwordStatusIcon.setVisibility(View.VISIBLE);
                        passwordStatusIcon.setImageResource(R.drawable.icon_certify_01);
                    }else {
                        passwordStatusIcon.setVisibility(View.VISIBLE);
                        passwordStatusIcon.setImageResource(R.drawable.icon_certify_02);
                    }
                    // Re-evaluated on every edit, including the programmatic clear done when a new
                    // file is picked.
                    updateLoginButtonState();
                }
            });
        }

        loginTextView = rootView.findViewById(R.id.mib_fragment_select_keystore_file_login_text_view);
        if (null != loginTextView) {
            // Disabled at start, so login cannot be tapped until updateLoginButtonState sees a
            // password long enough.
            loginTextView.setEnabled(false);
            loginTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The untrimmed text is used as the keystore password, so it must match
                    // exactly what decrypts the file.
                    final String keystorePassword = passwordEditText.getText().toString();
                    if (TextUtils.isEmpty(keystorePassword)) {
                        return;
                    }

                    // Without a connection the unlock is never attempted and
                    // disConnectNetworkDialog is shown instead, because every step after the
                    // unlock needs the network.
                    if (NetworkUtil.isNetworkConnected(activity)) {
                        // Check progress dialog
                        if (null == progressDialog) {
                            progressDialog = new ProgressDialog(activity);
                        }
                        if (!activity.isFinishing()) {
                            progressDialog.showProgressDialog(getString(R.string.text_message_unlock_keystore));
                        }
                        KeystoreUnlockTask keystoreUnlockTask = new KeystoreUnlockTask();
                        // With the raw AsyncTask, this String[] becomes the varargs array itself,
                        // which is what lets doInBackground cast params back to String[].
                        keystoreUnlockTask.execute(new String[]{keystorePassword});

                    } else {
                        disConnectNetworkDialog(false);
                    }
                }
            });
        }
    }

    /**
     * Enables login only for a non-empty password longer than 7 characters. For example,
     * "abcdefgh" (8 characters) enables the button and "abcdefg" (7 characters) disables it; the
     * background colour changes together with the enabled state.
     */
    private void updateLoginButtonState() {
        final String keystorePassword = passwordEditText.getText().toString();
        if (!TextUtils.isEmpty(keystorePassword)) {
            if (keystorePassword.length() > 7) {
                loginTextView.setBackgroundResource(R.color.color_bg_enable_1d83f5);
                loginTextView.setEnabled(true);
            }else {
                loginTextView.setBackgroundResource(R.color.color_bg_disable_d1d4db);
                loginTextView.setEnabled(false);
            }
        }else {
            loginTextView.setBackgroundResource(R.color.color_bg_disable_d1d4db);
            loginTextView.setEnabled(false);
        }
    }

    /**
     * Passes the MAPP session fields written in saveLoginData to the host. It does nothing if the
     * fragment has been detached, since onDetach clears listener.
     */
    private void showMainScreen(ArrayList<TransactionData> txData) {
        if (null != listener) {
            listener.onShowMainScreen(MAPP.LOGIN_SESSION_DATA, MAPP.LOGIN_SUCCESS_USER_DATA, MAPP.USER_WORKER_LIST_DATA, MAPP.WORKER_NAME, txData);
        }
    }

    /**
     * Reads the keystore file at keystoreFilePath into a String, using the platform default
     * charset. An IOException is only printed, and the method then returns the empty string it
     * started with.
     */
    private String readKeystoreFile(String filePath) {
        String keystoreJson = new String();
        FileInputStream inputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            File keystoreFile = new File(keystoreFilePath);
            inputStream = new FileInputStream(keystoreFile);
            byteArrayOutputStream = new ByteArrayOutputStream();
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];
            int len = 0;
            // read returns -1 at end of file; each pass appends exactly len bytes, so a final
            // partial chunk of the 1024-byte buffer is not padded.
            while ((len = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, len);
            }
            byte[] data = byteArrayOutputStream.toByteArray();
            keystoreJson = new String(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                byteArrayOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return  keystoreJson;
    }

    /**
     * Covers the older Activity-based attach callback; it stores the activity and applies the same
     * listener check as onAttach(Context).
     */
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;

        // Below API 23 the listener is attached here
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(activity);
        }
    }

    /**
     * Fails fast with RuntimeException when the host does not implement the listener, so every
     * later listener call can assume the right type.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }

        if (!(context instanceof OnSelectKeystoreFileFragmentListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnSelectKeystoreFileFragmentListener");
        }
        listener = (OnSelectKeystoreFileFragmentListener) context;
    }

    /**
     * Dropping the listener means network callbacks that arrive after detach skip the host calls
     * guarded by null checks, such as in showMainScreen and handleWalletList.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (null != listener) {
            listener = null;
        }
    }

    protected void onAttachToContext(Context context) {
        if (!(context instanceof OnSelectKeystoreFileFragmentListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnSelectKeystoreFileFragmentListener");
        }
        listener = (OnSelectKeystoreFileFragmentListener) context;
    }

    /**
     * Dismissed and nulled when the fragment stops so no dialog stays attached to a hidden window;
     * this is why every other use re-creates it when null.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (null != progressDialog) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Repeats the onStop cleanup in case the dialog was re-created after the last stop.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != progressDialog) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Rebuilds the dialog cleared in onStop so it is ready when the fragment becomes visible
     * again.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (null == progressDialog) {
            progressDialog = new ProgressDialog(activity);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides any soft keyboard left open when the screen returns to the foreground.
        hideKeyboard(activity);
    }

    /**
     * Unlocks the chosen keystore in the background and hands the result to onUnlockResult on the
     * main thread. A non-empty result is the wallet address; null means the unlock did not
     * succeed.
     */
    private class KeystoreUnlockTask extends AsyncTask {
        /**
         * Copied from the first execute argument so the background step keeps the password it was
         * started with.
         */
        private String keystorePassword = null;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Check progress dialog
            if (null == progressDialog) {
                progressDialog = new ProgressDialog(activity);
            }
            if (!activity.isFinishing()) {
                progressDialog.showProgressDialog(getString(R.string.text_message_unlock_keystore));
            }
        }

        @Override
        @SuppressLint("WrongThread")
        protected Object doInBackground(Object[] params) {
            // params arrives as the String[] passed to execute, so the cast holds; the String
            // result comes back as Object to onPostExecute.
            return unlockWallet((String[]) params);
        }

        @SuppressLint("WrongThread")
        protected String unlockWallet(String... params) {
            this.keystorePassword = params[0];
            File keystoreFile = new File(keystoreFilePath);
            try {
                // loadCredentials throws CipherException when the password does not decrypt the
                // file, which leads to the null return below.
                Credentials credentials = WalletUtils.loadCredentials(keystorePassword, keystoreFile);
                if (null != credentials) {
                    // The address must be stored before it is read back in the next step, since
                    // the returned value comes from preferences rather than straight from
                    // credentials.
                    SharedPreferencesUtil.setUserWalletAddress(activity, Util.aceEncode(credentials.getAddress()));
                    SharedPreferencesUtil.setUserWalletKeyStore(activity, Util.aceEncode(readKeystoreFile(keystoreFilePath)));
                    SharedPreferencesUtil.setUserWalletKeyStoreFilePath(activity, Util.aceEncode(keystoreFilePath));
                    SharedPreferencesUtil.setUserWalletKeyStoreFileName(activity, Util.aceEncode(fileNameTextView.getText().toString()));
                    // Reading back through aceDecode makes the returned address the exact stored
                    // value that later steps, such as fetchAddressTransactions, decode again.
                    String walletAddress = Util.aceDecode(SharedPreferencesUtil.getUserWalletAddress(activity));
                    if (!TextUtils.isEmpty(walletAddress)) {
                        return walletAddress;
                    }
                }
            } catch (IOException e) {
                // Check progress dialog
                if (null == progressDialog) {
                    progressDialog = new ProgressDialog(activity);
                }
                if (!activity.isFinishing()) {
                    progressDialog.hideProgressDialog();
                }
                // An I/O failure returns null just like a wrong password, so onUnlockResult
                // reports it with the same mismatch message.
                e.printStackTrace();
                return null;

            } catch (CipherException e) {
                // Check progress dialog
                if (null == progressDialog) {
                    progressDialog = new ProgressDialog(activity);
                }
                if (!activity.isFinishing()) {
                    progressDialog.hideProgressDialog();
                }
                return null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object object) {
            onUnlockResult((String) object);
        }

        /**
         * Always hides the progress dialog first. An empty or null address shows the
         * password-mismatch toast and inline error and stops. Any other address starts the server
         * lookup in fetchUserInformation.
         */
        protected void onUnlockResult(String address) {
            // Check progress dialog
            if (null == progressDialog) {
                progressDialog = new ProgressDialog(activity);
            }
            if (!activity.isFinishing()) {
                progressDialog.hideProgressDialog();
            }


            // TextUtils.isEmpty is also true for null, so every failure path of unlockWallet lands
            // here.
            if (TextUtils.isEmpty(address)) {
                // show toast
                if (null != activity && isAdded()) {
                    Toast.makeText(activity, getString(R.string.text_message_passwords_do_not_match), Toast.LENGTH_SHORT).show();
                }
                passwordFailTextView.setVisibility(View.VISIBLE);
                return;
            }
            // Starts the network chain that decides between a full login and an import-only
            // session.
            fetchUserInformation(address);
        }
    }

    /**
     * Step after a new login succeeds: continues to fetch the user's profile with the session,
     * ignoring a null session.
     */
    private void handleLoginSession(LoginSessionData loginSessionData) {
        if (null == loginSessionData) {
            return;
        }
        fetchUserData(loginSessionData);
    }

    /**
     * Continues to the worker list only when both the session and the user data are present.
     */
    private void handleLoginUser(LoginSessionData loginSessionData, LoginSuccessUserData loginSuccessUserData) {
        if (null == loginSessionData || null == loginSuccessUserData) {
            return;
        }
        fetchUserWorkers(loginSessionData, loginSuccessUserData);
    }

    /**
     * Final step of the full login. It picks the worker name for this device, stores login id,
     * email, bearer token and non-empty password, fills the MAPP session fields and, in
     * multi-wallet mode, inserts the wallet row. It then requests transactions. A null worker
     * list, from a failed worker request, leaves workerName null.
     */
    private void saveLoginData(LoginSessionData loginSessionData, LoginSuccessUserData loginSuccessUserData, ArrayList<UserWorkerData> userWorkerDataList) {
        if (null == loginSessionData || null == loginSuccessUserData) {
            return;
        }

        // worker name
        String workerName = null;
        // ANDROID_ID identifies this device; it is matched against each worker's device id below.
        String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Every entry is checked and a later match overwrites an earlier one, so with duplicates
        // the last matching worker wins.
        if (null != userWorkerDataList) {
            for (int i = 0; i < userWorkerDataList.size(); i++) {
                String wokerDeviceId = userWorkerDataList.get(i).getDeviceID();
                if (wokerDeviceId.equals(deviceId)) {
                    // Dots become underscores, so a worker named "rig.01" is stored as "rig_01".
                    workerName = userWorkerDataList.get(i).getName().replace(".", "_");
                }
            }
        }

        SharedPreferencesUtil.setLoginID(activity, Util.aceEncode(loginSuccessUserData.getLoginID()));

        // Read from the field at save time, so this is the password that unlocked the keystore
        // unless the user edited it during the requests.
        final String keystorePassword = passwordEditText.getText().toString();
        if (!TextUtils.isEmpty(keystorePassword)) {
            SharedPreferencesUtil.setPassword(activity, Util.aceEncode(keystorePassword));
        }
        SharedPreferencesUtil.setEmail(activity, Util.aceEncode(loginSuccessUserData.getEmail()));
        // The stored value already carries the "Bearer " prefix used by HTTP Authorization
        // headers, so readers must not add it again.
        SharedPreferencesUtil.setAccessToken(activity, Util.aceEncode("Bearer " + loginSessionData.getAccessToken()));

        // set language
        if (TextUtils.isEmpty(SharedPreferencesUtil.getLanguage(activity))) {
            String mLanguage = activity.getResources().getConfiguration().locale.getLanguage();
            SharedPreferencesUtil.setLanguage(activity, mLanguage);
        }

        // showMainScreen reads these MAPP fields, so they must be set before
        // fetchAddressTransactions can reach it.
        MAPP.LOGIN_SESSION_DATA = loginSessionData;
        MAPP.LOGIN_SUCCESS_USER_DATA = loginSuccessUserData;
        MAPP.USER_WORKER_LIST_DATA = userWorkerDataList;
        MAPP.WORKER_NAME = workerName;
        // The row is built from values just written to preferences (still encoded), so it must
        // come after the preference writes above.
        if (MAPP.mIsMultiWallet) {
            if (null != dbHelper) {
                WalletDBData walletDBData = new WalletDBData();
                walletDBData.setIndex(0);
                walletDBData.setWalletAddress(SharedPreferencesUtil.getUserWalletAddress(activity));
                walletDBData.setWalletName("Main Wallet");
                walletDBData.setBalance("");
                walletDBData.setKeyStore(SharedPreferencesUtil.getUserWalletKeyStoreFileName(activity));
                walletDBData.setKeystorePassword(SharedPreferencesUtil.getPassword(activity));
                walletDBData.setKeystoreFilePath(SharedPreferencesUtil.getUserWalletKeyStoreFilePath(activity));
                walletDBData.setIsMain(0);
                walletDBData.setIsKeyStore(0);
                walletDBData.setIsSelect(0);
                dbHelper.insertColumn(walletDBData);
            }
        }
        // request address tx
        fetchAddressTransactions();
    }

    /**
     * Last step for both paths: a null list stops here. The import flag set in
     * fetchUserInformation picks between onImportLogin and the main screen, and both branches
     * publish the list to MAPP.USER_WALLET_LIST_DATA.
     */
    private void handleWalletList(ArrayList<TransactionData> walletTxData) {
        if (null == walletTxData) {
            return;
        }

        // true is written when the user-information request failed with a string error, false when
        // it succeeded.
        if (SharedPreferencesUtil.getIsUserLoginImport(activity)) {
            if (null != listener) {
                // set wallet list data
                MAPP.USER_WALLET_LIST_DATA = walletTxData;
                // import login
                String userWalletAddress = Util.aceDecode(SharedPreferencesUtil.getUserWalletAddress(activity));
                // The address is taken from preferences, where both unlockWallet and the import
                // fallback stored it.
                listener.onImportLogin(userWalletAddress, walletTxData);
            }
        }else {
            // set wallet list data
            MAPP.USER_WALLET_LIST_DATA = walletTxData;
            // show main screen
            showMainScreen(walletTxData);
        }
    }

    /**
     * Asks the server for a new login session tied to the user id, wallet address and this device.
     * Empty inputs return silently, with no toast and no further step.
     */
    private void requestNewLogin(UserInformationData userInformationData, String userAddress) {
        String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        // All four values are required by getNewLogin; an empty ANDROID_ID also aborts.
        if (TextUtils.isEmpty(userInformationData.getId())
                || TextUtils.isEmpty(userInformationData.getEmail())
                || TextUtils.isEmpty(deviceId)
                || TextUtils.isEmpty(userAddress)) {
            return;
        }

        MibManager manager = MibManager.getInstance();
        if (null == manager) {
            return;
        }

        // On success the chain continues through handleLoginSession; failures only show a toast.
        manager.getNewLogin(requestQueue,
                new MibManager.RequestListener() {
                    @Override
                    public void onSuccess(Object o) {
                        onLoginSessionReceived((LoginSessionData) o);
                    }

                    // A null session ends the chain without any message.
                    public void onLoginSessionReceived(LoginSessionData loginSessionData) {
                        if (null == loginSessionData) {
                            return;
                        }
                        handleLoginSession(loginSessionData);
                    }

                    @Override
                    public void onFail(String error) {
                        if (null != activity && isAdded()) {
                            Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFail(ResponseErrorData responseErrorData) {
                        if (null == responseErrorData) {
                            return;
                        }

                        // Error number -100 picks the many-users message; any other error number
                        // shows the login-id message.
                        if (responseErrorData.getErrorNumber() == -100) {
                            if (null != activity && isAdded()) {
                                Toast.makeText(activity, getString(R.string.text_error_message_many_users), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (null != activity && isAdded()) {
                                Toast.makeText(activity, getString(R.string.text_error_message_checked_login_id), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    // This failure type is ignored, so the chain stops without feedback.
                    @Override
                    public void onFail(SignUpErrorData signUpErrorData) {

                    }
                },
                userInformationData.getId(),
                userAddress,
                deviceId);
    }

    /**
     * Fetches the profile for the session and passes both to handleLoginUser. String errors show a
     * toast; the other failure types end the chain silently.
     */
    private void fetchUserData(LoginSessionData loginSessionData) {
        if (null == loginSessionData) {
            return;
        }

        MibManager mibManager = MibManager.getInstance();
        if (null != mibManager) {
            mibManager.getUserData(requestQueue,
                    new MibManager.RequestListener() {
                        @Override
                        public void onSuccess(Object o) {
                            onUserDataReceived((LoginSuccessUserData) o);
                        }

                        public void onUserDataReceived(LoginSuccessUserData loginSuccessUserData) {
                            if (null == loginSuccessUserData) {
                                return;
                            }
                            // The session captured from the outer call is paired with the received
                            // user data for the next step.
                            handleLoginUser(loginSessionData, loginSuccessUserData);
                        }

                        @Override
                        public void onFail(String error) {
                            if (null != activity && isAdded()) {
                                Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFail(ResponseErrorData responseErrorData) {

                        }

                        @Override
                        public void onFail(SignUpErrorData signUpErrorData) {

                        }
                    },
                    loginSessionData);
        }
    }

    /**
     * Fetches the worker list. Unlike the earlier steps, string and response errors still continue
     * to saveLoginData with a null list, so login is not blocked by missing worker data.
     */
    private void fetchUserWorkers(LoginSessionData loginSessionData, LoginSuccessUserData loginSuccessUserData) {
        if (null == loginSessionData || null == loginSuccessUserData) {
            return;
        }

        MibManager mibManager = MibManager.getInstance();
        if (null != mibManager) {
            mibManager.getUserWorkerData(requestQueue,
                    new MibManager.RequestListener() {
                        @Override
                        public void onSuccess(Object o) {
                            onWorkerListReceived((ArrayList<UserWorkerData>) o);
                        }

                        // A null list on success stops the chain, whereas a failure continues with
                        // null; only the failure branches reach saveLoginData without workers.
                        public void onWorkerListReceived(ArrayList<UserWorkerData> userWorkerDataList) {
                            if (null == userWorkerDataList) {
                                return;
                            }
                            saveLoginData(loginSessionData, loginSuccessUserData, userWorkerDataList);
                        }

                        // Proceeds without workers, which leaves MAPP.WORKER_NAME null.
                        @Override
                        public void onFail(String error) {
                            saveLoginData(loginSessionData, loginSuccessUserData, null);
                        }

                        @Override
                        public void onFail(ResponseErrorData responseErrorData) {
                            saveLoginData(loginSessionData, loginSuccessUserData, null);
                        }

                        // Ignored; the login chain ends here without saving.
                        @Override
                        public void onFail(SignUpErrorData signUpErrorData) {
                        }
                    },
                    loginSessionData);
        }
    }

    /**
     * Loads the transaction list for the stored wallet address and passes it to handleWalletList.
     * It returns at once if no address is stored, without showing the dialog.
     */
    private void fetchAddressTransactions() {
        // request address tx data
        String userWalletAddress = Util.aceDecode(SharedPreferencesUtil.getUserWalletAddress(activity));
        // The address comes from preferences, so both unlockWallet and the import fallback must
        // store it before this is called.
        if (TextUtils.isEmpty(userWalletAddress)) {
            return;
        }

        MibManager mibManager = MibManager.getInstance();
        // The progress dialog is shown only when the request is really sent and is hidden in every
        // callback that handles a result.
        if (null != mibManager) {
            // Check progress dialog
            if (null == progressDialog) {
                progressDialog = new ProgressDialog(activity);
            }
            if (!activity.isFinishing()) {
                progressDialog.showProgressDialog();
            }

            // The last argument is passed to getAddressTxs as given.
            mibManager.getAddressTxs(requestQueue,
                    new MibManager.RequestListener() {
                        @Override
                        public void onSuccess(Object o) {
                            onTransactionsReceived((ArrayList<TransactionData>) o);
                        }

                        // Hides the dialog before the null check, so a null list still clears the
                        // spinner but ends the flow.
                        public void onTransactionsReceived(ArrayList<TransactionData> txData) {
                            // Check progress dialog
                            if (null == progressDialog) {
                                progressDialog = new ProgressDialog(activity);
                            }
                            if (!activity.isFinishing()) {
                                progressDialog.hideProgressDialog();
                            }
                            if (null == txData) {
                                return;
                            }

                            handleWalletList(txData);
                        }

                        // A string error only hides the dialog; the user stays on this screen.
                        @Override
                        public void onFail(String error) {
                            // Check progress dialog
                            if (null == progressDialog) {
                                progressDialog = new ProgressDialog(activity);
                            }
                            if (!activity.isFinishing()) {
                                progressDialog.hideProgressDialog();
                            }
                        }

                        @Override
                        public void onFail(ResponseErrorData responseErrorData) {
                            // Check progress dialog
                            if (null == progressDialog) {
                                progressDialog = new ProgressDialog(activity);
                            }
                            if (!activity.isFinishing()) {
                                progressDialog.hideProgressDialog();
                            }
                            progressDialog.hideProgressDialog();
                        }

                        // Ignored; the dialog is left as it was.
                        @Override
                        public void onFail(SignUpErrorData signUpErrorData) {

                        }
                    },
                    userWalletAddress,
                    "1");
        }
    }

    /**
     * Looks up the server account for the unlocked address. If it is found, the flow goes to
     * requestNewLogin as a full login. If the request fails with a string error, the wallet is set
     * up as an import-only login.
     */
    private void fetchUserInformation(final String address) {
        if (TextUtils.isEmpty(address)) {
            return;
        }

        // request user info
        MibManager manager = MibManager.getInstance();
        if (null == manager) {
            return;
        }

        // Each callback chooses a branch; the address captured here is reused in both.
        manager.getUserInformation(requestQueue, new MibManager.RequestListener() {
                    @Override
                    public void onSuccess(Object o) {
                        onUserInformationReceived((UserInformationData) o);
                    }

                    // A null result ends the flow with the dialog already hidden by
                    // onUnlockResult.
                    public void onUserInformationReceived(UserInformationData userInformationData) {
                        if (null == userInformationData) {
                            return;
                        }

                        // set user login
                        SharedPreferencesUtil.setIsUserLoginImport(activity, false);
                        // Clears the import flag so handleWalletList later shows the main screen
                        // instead of onImportLogin.
                        requestNewLogin(userInformationData, address);
                    }

                    @Override
                    public void onFail(String error) {
                        // An empty field stops the fallback; the password is needed for the
                        // preference and database rows below.
                        String keystorePassword = passwordEditText.getText().toString();
                        if (TextUtils.isEmpty(keystorePassword)) {
                            return;
                        }

                        // set import login
                        SharedPreferencesUtil.setIsUserLoginImport(activity, true);
                        // The address stored by unlockWallet is written again here from the value
                        // passed along the chain.
                        SharedPreferencesUtil.setPassword(activity, Util.aceEncode(keystorePassword));
                        SharedPreferencesUtil.setUserWalletAddress(activity, Util.aceEncode(address));
                        // Builds the same wallet row as saveLoginData, but without any login
                        // session.
                        if (MAPP.mIsMultiWallet) {
                            if (null != dbHelper) {
                                WalletDBData walletDBData = new WalletDBData();
                                walletDBData.setIndex(0);
                                walletDBData.setWalletAddress(SharedPreferencesUtil.getUserWalletAddress(activity));
                                walletDBData.setWalletName("Main Wallet");
                                walletDBData.setBalance("");
                                walletDBData.setKeyStore(SharedPreferencesUtil.getUserWalletKeyStoreFileName(activity));
                                walletDBData.setKeystorePassword(SharedPreferencesUtil.getPassword(activity));
                                walletDBData.setKeystoreFilePath(SharedPreferencesUtil.getUserWalletKeyStoreFilePath(activity));
                                walletDBData.setIsMain(0);
                                walletDBData.setIsKeyStore(0);
                                walletDBData.setIsSelect(0);
                                dbHelper.insertColumn(walletDBData);
                            }
                        }
                        // Goes straight to transactions; with the import flag true,
                        // handleWalletList then calls onImportLogin.
                        fetchAddressTransactions();
                    }

                    // This failure type does nothing, so the flow stops with no message.
                    @Override
                    public void onFail(ResponseErrorData responseErrorData) {

                    }

                    @Override
                    public void onFail(SignUpErrorData signUpErrorData) {

                    }
                },
                address);
    }
}
