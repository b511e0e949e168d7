/*
 * Creates a password-encrypted Ethereum keystore file with web3j in external storage, then unlocks
 * it and uses its address to sign up and load the account before handing off to the main screen. A
 * click on the download view runs CreateKeystoreTask, and on success a countdown enables the
 * complete view. A click on the complete view runs UnlockKeystoreTask, whose address starts a
 * chain of MibManager requests on one Volley queue: sign-up, user data, worker list, saving login
 * data, then address transactions, each callback calling the next step. The create task sets
 * keystoreFilePath and keystoreFileName for the unlock task to read, and every step shares
 * progressDialog, recreating it whenever onStop has cleared it.
 */
package io.bolt.mibwallet.SaveKeyStore;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import io.bolt.mibwallet.R;
import io.bolt.mibwallet.Base.MibFragment;
import io.bolt.mibwallet.CustomDialog.ProgressDialog;
import io.bolt.mibwallet.Data.LoginSessionData;
import io.bolt.mibwallet.Data.LoginSuccessUserData;
import io.bolt.mibwallet.Data.ResponseErrorData;
import io.bolt.mibwallet.Data.SignUpErrorData;
import io.bolt.mibwallet.Data.TransactionData;
import io.bolt.mibwallet.Data.UserWorkerData;
import io.bolt.mibwallet.Data.WalletDBData;
import io.bolt.mibwallet.SQLDB.DbOpenHelper;
import io.bolt.mibwallet.Utils.MAPP;
import io.bolt.mibwallet.Utils.MibLog;
import io.bolt.mibwallet.Utils.MibManager;
import io.bolt.mibwallet.Utils.SharedPreferencesUtil;
import io.bolt.mibwallet.Utils.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.ArrayList;

import org.web3j.crypto.CipherException;
import org.web3j.crypto.Credentials;
import org.web3j.crypto.WalletUtils;

/**
 * Save keystore file Fragment
 */
public class SaveKeystoreFragment extends MibFragment{

    /**
     * Bundle keys that newInstance writes and the three getters read back, so both sides must use
     * the same constants.
     */
    private static final String ARG_KEY_USER_ID = "arg_uer_id";
    private static final String ARG_KEY_USER_EMAIL = "arg_uer_email";
    private static final String ARG_KEY_USER_PASSWORD = "arg_uer_password";

    private Activity activity = null;
    private View rootView = null;
    private View completeView = null;
    private TextView downloadTextView = null;
    private TextView countTextView = null;
    /**
     * Absolute path of the renamed keystore file, written by CreateKeystoreTask on its background
     * thread and read by UnlockKeystoreTask; it stays null until a creation succeeds.
     */
    private String keystoreFilePath = null;
    /**
     * Set in saveLoginData from the worker entry matching this device, or from the login id when
     * none matches, and then copied to MAPP.WORKER_NAME.
     */
    private String workerName = null;
    private String keystoreFileName = null;

    /**
     * Value shown on the first countdown tick; each onTick displays it and then decrements it, so
     * the label reads 5, then 4, 3 and so on, and nothing resets it.
     */
    private int remainingSeconds = 5;

    private ProgressDialog progressDialog = null;
    private RequestQueue requestQueue = null;

    /**
     * Null until startCountdown runs after a successful creation; onDestroy cancels and clears it.
     */
    private CountDownTimer countDownTimer = null;
    private OnSaveKeystoreFragmentListener listener = null;
    private DbOpenHelper dbHelper;


    /**
     * Puts the login id, email and password into the fragment arguments so they survive recreation
     * of the fragment, and the getters below read them back by the same keys.
     */
    public static SaveKeystoreFragment newInstance(String id, String email, String password) {
        SaveKeystoreFragment fragment = new SaveKeystoreFragment();
        Bundle args = new Bundle();
        args.putString(ARG_KEY_USER_ID, id);
        args.putString(ARG_KEY_USER_EMAIL, email);
        args.putString(ARG_KEY_USER_PASSWORD, password);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Like the two getters below, returns null when no arguments were set or the key is absent;
     * the keystore tasks, signInWithWallet and saveLoginData test these values with
     * TextUtils.isEmpty before using them.
     */
    private String getUserId() { //로그인계정의 아이디
        String id = null;
        Bundle args = getArguments();
        if (args != null) {
            id = args.getString(ARG_KEY_USER_ID);
        }

        return id;
    }

    private String getUserEmail() { //로그인메일
        String email = null;
        Bundle args = getArguments();
        if (args != null) {
            email = args.getString(ARG_KEY_USER_EMAIL);
        }

        return email;
    }

    private String getUserPassword() { //로그인패스워드
        String password = null;
        Bundle args = getArguments();
        if (args != null) {
            password = args.getString(ARG_KEY_USER_PASSWORD);
        }

        return password;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Uses the activity that onAttach has already stored, since attachment comes before
        // onCreate; the database helper is opened here so that saveLoginData can insert a wallet
        // row later.
        super.onCreate(savedInstanceState);
        setStatusBar(activity, R.drawable.bg_tit_01_1);
        statusBarVisibility(true);

        progressDialog = new ProgressDialog(activity);
        requestQueue = Volley.newRequestQueue(activity);
        dbHelper = new DbOpenHelper(activity);
        dbHelper.open();
        dbHelper.create();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews reads rootView, so the inflated layout must be assigned before it is called.
        rootView = inflater.inflate(R.layout.mib_fragment_save_keystore, container, false);
        initViews();
        return rootView;
    }

    /**
     * Each lookup is null-checked, so a layout that lacks a view simply leaves that view unwired.
     */
    private void initViews() {
        if (rootView == null) {
            return;
        }

        ImageView backPreviousView = (ImageView) rootView.findViewById(R.id.mib_layout_title_back_image_view);
        if (backPreviousView != null) {
            backPreviousView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onBack();
                    }
                }
            });
        }

        TextView titleTextView = (TextView) rootView.findViewById(R.id.mib_layout_title_text_view);
        if (titleTextView != null) {
            titleTextView.setText(R.string.text_title_save_keystore_file);
        }

        downloadTextView = (TextView) rootView.findViewById(R.id.mib_fragment_save_keystore_download_text_view);
        if (downloadTextView != null) {
            downloadTextView.setEnabled(true);
            downloadTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each click starts a new task with the password from the arguments; the
                    // download view stays enabled until a creation succeeds.
                    new CreateKeystoreTask().execute(new String[]{getUserPassword()});


                }
            });
        }

        countTextView = (TextView) rootView.findViewById(R.id.mib_fragment_save_keystore_count_text_view);

        completeView = rootView.findViewById(R.id.mib_fragment_save_keystore_complete_view);
        if (completeView != null) {
            completeView.setEnabled(false); // It should be enabled when keystore file is created.
            completeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Decrypts the file at keystoreFilePath with the same password; this view only
                    // becomes enabled when the countdown started by a successful creation
                    // finishes.
                    new UnlockKeystoreTask().execute(new String[]{getUserPassword()});
                }
            });
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps the activity for dialogs, toasts and preferences; below API level M the listener
        // check runs through onAttachToContext, and on newer versions onAttach(Context) performs
        // it.
        this.activity = activity;

        // Backward compatibility, onAttach is called deprecated.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(activity);
        }
    }

    /**
     * to supports deprecated version API level of Android.
     * @param context
     */
    @Override
    public void onAttach(Context context) {
        // Throws RuntimeException unless the host implements OnSaveKeystoreFragmentListener, so
        // this fragment can only be attached to such a host.
        super.onAttach(context);

        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }

        if (context instanceof OnSaveKeystoreFragmentListener) {
            listener = (OnSaveKeystoreFragmentListener) context;

        } else {
            throw new RuntimeException(context.toString() + " must implement OnSaveKeystoreFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With the listener cleared, back presses and a late network result that reaches
        // showMainScreen are both ignored after detach.
        if (listener != null) {
            listener = null;
        }
    }

    /**
     * Deprecated in API version 23.
     * @param context
     */
    protected void onAttachToContext(Context context) {
        if (context instanceof OnSaveKeystoreFragmentListener) {
            listener = (OnSaveKeystoreFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnSaveKeystoreFragmentListener");
        }
    }

    @Override
    public void onStop() {
        // Dismissing and dropping the dialog here is why every step below recreates progressDialog
        // when it is null, and why onStart builds a new one.
        super.onStop();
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
    public void onDestroy() {
        super.onDestroy();
        // countDownTimer is still null when no keystore was created, so cancel can throw a
        // NullPointerException; the catch absorbs it and the field is cleared in either case.
        try {
            countDownTimer.cancel();
        } catch (Exception e) {
            // nothing to do...
        }
        countDownTimer = null;

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * The host gets onBack from the title back button and, at the end of the request chain,
     * onShowMainScreen with the MAPP session, user, worker list and worker name plus the fetched
     * transactions.
     */
    public interface OnSaveKeystoreFragmentListener {
        public void onBack();
        public void onShowMainScreen(LoginSessionData sessionData, LoginSuccessUserData userData, ArrayList<UserWorkerData> workerList, String workerName, ArrayList<TransactionData> txs);
    }

    /**
     * Raw AsyncTask: execute receives a String[] as its varargs array, so the cast to String[] in
     * doInBackground holds, and the Boolean result reaches onKeystoreCreated on the UI thread.
     */
    private class CreateKeystoreTask extends AsyncTask {

        private String password = null;

        @Override
        protected Object doInBackground(Object[] objects) {
            return createKeystore((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            onKeystoreCreated((Boolean) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
            }
            if (!activity.isFinishing()) {
                progressDialog.showProgressDialog(getString(R.string.text_message_create_keystore));
            }
        }

        /**
         * Returns false for an empty password. Otherwise it makes sure the MIB folder exists, has
         * web3j write a new wallet file encrypted with the password, and renames that file with a
         * MIB- prefix. Only after a successful rename does it decrypt the file to read its
         * address, record the path and name, and return true. Any web3j or IO exception falls
         * through to the end and returns false.
         */
        protected Boolean createKeystore(String... args) {
            password = args[0];
            if (TextUtils.isEmpty(password)) {
                return false;
            }

            String folderName = "/MIB";
            // Example: with an external storage root of /storage/emulated/0, dir becomes
            // /storage/emulated/0/MIB.
            String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + folderName;
            String[] walletInfo = new String[2];
            try {
                File file = new File(dir);
                if (!file.exists()) {
                    file.mkdir();
                }

                // web3j returns just the generated file name, not a full path, which is why dir is
                // joined to it below; the light variant uses web3j's lighter scrypt parameters.
                String keystoreFile = WalletUtils.generateLightNewWalletFile(password, new File(String.valueOf(file)));

                File from = new File(dir, keystoreFile);
                // Example: a generated name abc.json becomes MIB-abc.json in the same folder.
                String toFileName = "MIB" + "-" + keystoreFile;

                File to = new File(dir, toFileName);
                if (from.renameTo(to)) {
                    MibLog.d("change file name");
                    walletInfo[0] = file + "/" + toFileName;
                    keystoreFileName = toFileName;
                    // Decrypting the new file with the same password yields its address; a
                    // CipherException or IOException here makes the task return false, though the
                    // renamed file remains on disk.
                    Credentials credentials = WalletUtils.loadCredentials(password, walletInfo[0]);
                    walletInfo[1] = credentials.getAddress();

                    keystoreFilePath = walletInfo[0];

                } else {
                    MibLog.e("########## Failed Change File Name ##########");
                    return false;
                }

                return true;

            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchProviderException e) {
                e.printStackTrace();
            } catch (InvalidAlgorithmParameterException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (CipherException e) {
                e.printStackTrace();
            }



            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
            }
            if (!activity.isFinishing()) {
                progressDialog.hideProgressDialog();
            }
            return false;
        }

        /**
         * Hides the dialog and, on true, disables the download view, shows a success toast and
         * starts the countdown; on false nothing is shown and the download view stays enabled for
         * another attempt.
         */
        protected void onKeystoreCreated(Boolean result) {
            super.onPostExecute(result);

            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
            }
            if (!activity.isFinishing()) {
                progressDialog.hideProgressDialog();
            }

            if (result) {
                downloadTextView.setEnabled(false);
                if (activity != null && isAdded()) {
                    Toast.makeText(activity, getString(R.string.text_toast_message_success_keystore_download), Toast.LENGTH_SHORT).show();
                }
                // keep the complete button disabled until the countdown finishes
                startCountdown();
                // startCountdown only builds the timer, so start must follow it for any tick to
                // happen.
                countDownTimer.start();

            }
        }
    }

    /**
     * Same structure as CreateKeystoreTask, except the result is the unlocked address as a String,
     * or null on any failure.
     */
    private class UnlockKeystoreTask extends AsyncTask {

        private String password = null;

        @Override
        protected Object doInBackground(Object[] objects) {
            return unlockKeystore((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            onKeystoreUnlocked((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
            }
            if (!activity.isFinishing()) {
                progressDialog.showProgressDialog(getString(R.string.text_message_unlock_keystore));
            }
        }

        /**
         * Returns null for an empty password. A wrong password makes loadCredentials throw
         * CipherException, which also ends in null. On success it passes the address, the whole
         * file text, the path and the name through Util.aceEncode into SharedPreferences. It then
         * reads the address back and decodes it, so the caller receives the stored value.
         */
        protected String unlockKeystore(String... args) {
            password = args[0];

            if (TextUtils.isEmpty(password)) {
                return null;
            }

            // keystoreFilePath is set only by a successful creation, and the complete view that
            // starts this task is enabled only after that creation's countdown.
            File file = new File(keystoreFilePath);
            try {
                Credentials credentials = WalletUtils.loadCredentials(password, file);
                if (credentials != null) {
                    String address = credentials.getAddress();

                    // Save keystore and address
                    SharedPreferencesUtil.setUserWalletAddress(activity, Util.aceEncode(address));
                    // Stores the full file contents as read by readKeystoreFile, not just where
                    // the file lives.
                    SharedPreferencesUtil.setUserWalletKeyStore(activity, Util.aceEncode(readKeystoreFile(keystoreFilePath)));
                    SharedPreferencesUtil.setUserWalletKeyStoreFilePath(activity, Util.aceEncode(keystoreFilePath));
                    SharedPreferencesUtil.setUserWalletKeyStoreFileName(activity, Util.aceEncode(keystoreFileName));

                    String userWalletAddress = Util.aceDecode(SharedPreferencesUtil.getUserWalletAddress(activity));
                    if (TextUtils.isEmpty(userWalletAddress)) {
                        return null;
                    }

                    return userWalletAddress;
                }
            } catch (IOException e) {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(activity);
                }
                if (!activity.isFinishing()) {
                    progressDialog.hideProgressDialog();
                }
                e.printStackTrace();
            } catch (CipherException e) {
                e.printStackTrace();
            }

            return null;
        }


        /**
         * Any empty result, whether from a wrong password, an empty password or an IO failure,
         * shows the password-mismatch toast; otherwise the address starts the sign-up chain.
         */
        protected void onKeystoreUnlocked(String address) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
            }
            if (!activity.isFinishing()) {
                progressDialog.hideProgressDialog();
            }

            if (TextUtils.isEmpty(address)) {
                if (activity != null && isAdded()) {
                    Toast.makeText(activity, getString(R.string.text_error_password_not_match), Toast.LENGTH_SHORT).show();
                }
                return;
            }

            // Sign up with the new wallet address
            signInWithWallet(address);
        }
    }

    /**
     * Returns null for an empty path. Otherwise it reads the file in 1024-byte chunks into a
     * ByteArrayOutputStream and turns the bytes into a String with the platform default charset.
     * On IOException it returns the empty String it started with. Each stream is closed in its own
     * try, so a failure to close one still lets the other close.
     */
    private String readKeystoreFile(final String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }

        String storeFile = new String();
        FileInputStream inputStream = null;
        ByteArrayOutputStream output = null;

        try {
            File file = new File(filePath);
            inputStream = new FileInputStream(file);
            output = new ByteArrayOutputStream();

            int len = 0;
            byte[] buffer = new byte[1024];
            while ((len = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }

            byte[] destBuffer = output.toByteArray();
            storeFile = new String(destBuffer);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return storeFile;
    }

    /**
     * The timer runs for 6000 ms with a 1000 ms interval, so ticks come about once a second
     * starting at remainingSeconds. onFinish enables the complete view, gives it the enabled
     * background colour and hides the count label.
     */
    private void startCountdown() {
        countDownTimer = new CountDownTimer(6000, 1000) {
            @Override
            public void onTick(long l) {
                countTextView.setText(String.valueOf(remainingSeconds));
                --remainingSeconds;
            }

            @Override
            public void onFinish() {
                completeView.setEnabled(true);
                completeView.setBackgroundResource(R.color.color_bg_enable_1d83f5);
                countTextView.setVisibility(View.GONE);
            }
        };
    }

    /**
     * Reads session, user, worker list and worker name from the MAPP statics, which saveLoginData
     * fills before the transactions request that leads here.
     */
    private void showMainScreen(ArrayList<TransactionData> txList) {
        if (listener != null) {
            listener.onShowMainScreen(MAPP.LOGIN_SESSION_DATA, MAPP.LOGIN_SUCCESS_USER_DATA, MAPP.USER_WORKER_LIST_DATA, MAPP.WORKER_NAME, txList);
        }
    }

    /**
     * Replaces the current dialog message with the user-info one, then requests user data with the
     * new session.
     */
    private void handleLoginSession(LoginSessionData data) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        if (!activity.isFinishing()) {
            progressDialog.hideProgressDialog();
            progressDialog.showProgressDialog(getString(R.string.text_dialog_message_user_info));
        }

        if (data == null) {
            return;
        }

        fetchUserData(data);
    }

    /**
     * Switches the dialog to the worker-info message, then requests the worker list with both the
     * session and the user data.
     */
    private void handleUserData(LoginSessionData sessionData, LoginSuccessUserData userData) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        if (!activity.isFinishing()) {
            progressDialog.hideProgressDialog();
            progressDialog.showProgressDialog(getString(R.string.text_dialog_message_worker_info));
        }

        if (sessionData == null || userData == null) {
            return;
        }

        fetchWorkerData(sessionData, userData);
    }

    /**
     * Chooses the worker name, stores the login id, password, email and bearer token through
     * Util.aceEncode, and sets the language only when none is stored yet. It copies everything to
     * the MAPP statics and, in multi-wallet mode, inserts the main wallet row. Finally it requests
     * the address transactions.
     */
    private void saveLoginData(LoginSessionData sessionData, LoginSuccessUserData userData, ArrayList<UserWorkerData> dataList) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        if (!activity.isFinishing()) {
            progressDialog.hideProgressDialog();
        }

        if (sessionData == null || userData == null || dataList == null) {
            return;
        }

        // get user worker name.
        String id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        // There is no break, so when several entries share this device's ANDROID_ID the last one
        // wins; dots become underscores, e.g. rig.01 becomes rig_01.
        for (int i = 0; i < dataList.size(); i ++) {
            if (dataList.get(i).getDeviceID().equals(id)) {
                workerName = dataList.get(i).getName().replace(".", "_");
            }
        }

        if (TextUtils.isEmpty(workerName)) {
            workerName = userData.getLoginID();
        }

        // store user data to shared preference.
        SharedPreferencesUtil.setLoginID(activity, Util.aceEncode(userData.getLoginID()));

        // The password is saved only when non-empty, so an existing stored password is left in
        // place otherwise.
        if (!TextUtils.isEmpty(getUserPassword()))  {
            SharedPreferencesUtil.setPassword(activity, Util.aceEncode(getUserPassword()));
        }

        SharedPreferencesUtil.setEmail(activity, Util.aceEncode(userData.getEmail()));
        // Example: access token t1 is stored as the encoded form of "Bearer t1", the form used in
        // an Authorization header.
        SharedPreferencesUtil.setAccessToken(activity, Util.aceEncode("Bearer " + sessionData.getAccessToken()));

        if (TextUtils.isEmpty(SharedPreferencesUtil.getLanguage(activity))) {
            // Example: on a device with a Korean locale this stores "ko"; a language already saved
            // is kept.
            String currentDefaultLanguage = activity.getResources().getConfiguration().locale.getLanguage();
            SharedPreferencesUtil.setLanguage(activity, currentDefaultLanguage);
        }
        // store data to application statics variables.
        MAPP.LOGIN_SESSION_DATA = sessionData;
        MAPP.LOGIN_SUCCESS_USER_DATA = userData;
        MAPP.USER_WORKER_LIST_DATA = dataList;
        MAPP.WORKER_NAME = workerName;

        // Builds the main wallet row with index 0, the name Main Wallet, an empty balance and all
        // flags 0. Its address, file name, password and path are copied as SharedPreferencesUtil
        // returns them, without the Util.aceDecode used elsewhere in this class.
        if(MAPP.mIsMultiWallet && dbHelper != null) {
            WalletDBData walletDBData = new WalletDBData();
            walletDBData.setIndex(0);

            walletDBData.setWalletAddress(SharedPreferencesUtil.getUserWalletAddress(activity));
            walletDBData.setWalletName("Main Wallet");
            walletDBData.setBalance("");

            walletDBData.setKeyStore(SharedPreferencesUtil.getUserWalletKeyStoreFileName(activity));
            walletDBData.setKeystorePassword(SharedPreferencesUtil.getPassword(activity));
            walletDBData.setKeystoreFilePath(SharedPreferencesUtil.getUserWalletKeyStoreFilePath(activity));

            walletDBData.setIsMain(0);
            walletDBData.setIsSelect(0);
            walletDBData.setIsKeyStore(0);

            dbHelper.insertColumn(walletDBData);

        }

        // Last request of the chain; its success goes through showTransactions to showMainScreen.
        getAddressTxs();




    }

    /**
     * A null list ends the chain here, so the main screen is shown only when a transaction list
     * arrives.
     */
    private void showTransactions(ArrayList<TransactionData> txList) {
        if (txList == null) {
            return;
        }

        showMainScreen(txList);

    }

    /**
     * Returns silently unless the login id, email, ANDROID_ID and new address are all non-empty.
     * The address actually sent is the one read back and decoded from SharedPreferences, not the
     * argument. Success continues to handleLoginSession, and each failure callback only hides the
     * dialog.
     */
    private void signInWithWallet(String newWalletAddress) {
        String uuid = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(getUserId()) || TextUtils.isEmpty(getUserEmail()) || TextUtils.isEmpty(uuid) || TextUtils.isEmpty(newWalletAddress)) {
            return;
        }

        MibManager manager = MibManager.getInstance();
        if (manager != null) {
            String userWalletAddress = Util.aceDecode(SharedPreferencesUtil.getUserWalletAddress(activity));
            if (TextUtils.isEmpty(userWalletAddress)) {
                return;
            }

            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
            }
            if (!activity.isFinishing()) {
                progressDialog.showProgressDialog(getString(R.string.text_dialog_message_loading));
            }

            // The response is cast to LoginSessionData; loginSessionReceived hides the loading
            // dialog before handleLoginSession shows the next message.
            manager.getNewSignUp(requestQueue, new MibManager.RequestListener() {
                @Override
                public void onSuccess(Object response) {
                    loginSessionReceived((LoginSessionData) response);
                }

                @Override
                public void onFail(String errorMessage) {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(activity);
                    }
                    if (!activity.isFinishing()) {
                        progressDialog.hideProgressDialog();
                    }
                }

                @Override
                public void onFail(ResponseErrorData response) {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(activity);
                    }
                    if (!activity.isFinishing()) {
                        progressDialog.hideProgressDialog();
                    }
                }

                @Override
                public void onFail(SignUpErrorData response) {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(activity);
                    }
                    if (!activity.isFinishing()) {
                        progressDialog.hideProgressDialog();
                    }
                }

                public void loginSessionReceived(LoginSessionData data) {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(activity);
                    }
                    if (!activity.isFinishing()) {
                        progressDialog.hideProgressDialog();
                    }

                    if (data == null) {
                        return;
                    }

                    handleLoginSession(data);
                }
            }, getUserId(), getUserEmail(), uuid, userWalletAddress);
        }
    }

    /**
     * Requests the user's data with the session and passes it, together with the captured session,
     * to handleUserData. Only the String failure callback hides the dialog; the two typed failure
     * callbacks are empty.
     */
    private void fetchUserData(final LoginSessionData sessionData) {
        if (sessionData == null) {
            return;
        }

        MibManager manager = MibManager.getInstance();
        if (manager != null) {
            manager.getUserData(requestQueue, new MibManager.RequestListener() {
                @Override
                public void onSuccess(Object response) {
                    userDataReceived((LoginSuccessUserData) response);
                }

                @Override
                public void onFail(String errorMessage) {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(activity);
                    }
                    if (!activity.isFinishing()) {
                        progressDialog.hideProgressDialog();
                    }
                }

                @Override
                public void onFail(ResponseErrorData response) {

                }

                @Override
                public void onFail(SignUpErrorData response) {

                }

                public void userDataReceived(LoginSuccessUserData data) {
                    if (data == null) {
                        return;
                    }

                    handleUserData(sessionData, data);
                }
            }, sessionData);
        }
    }

    /**
     * Shows the worker-info dialog and requests the worker list. When the list arrives, the dialog
     * is hidden, shown again and hidden once more by saveLoginData. A null list stops the chain
     * with the dialog hidden.
     */
    private void fetchWorkerData(final LoginSessionData sessionData, final LoginSuccessUserData userData) {
        if (sessionData == null || userData == null) {
            return;
        }

        MibManager manager = MibManager.getInstance();
        if (manager != null) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
            }
            if (!activity.isFinishing()) {
                progressDialog.showProgressDialog(getString(R.string.text_dialog_message_worker_info));
            }

            manager.getUserWorkerData(requestQueue, new MibManager.RequestListener() {
                @Override
                public void onSuccess(Object response) {
                    workerListReceived((ArrayList<UserWorkerData>) response);
                }

                @Override
                public void onFail(String errorMessage) {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(activity);
                    }
                    if (!activity.isFinishing()) {
                        progressDialog.hideProgressDialog();
                    }
                }

                @Override
                public void onFail(ResponseErrorData response) {

                }

                @Override
                public void onFail(SignUpErrorData response) {

                }

                public void workerListReceived(ArrayList<UserWorkerData> dataList) {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(activity);
                    }
                    if (!activity.isFinishing()) {
                        progressDialog.hideProgressDialog();
                    }

                    if (dataList == null) {
                        return;
                    }

                    if (!activity.isFinishing()) {
                        progressDialog.showProgressDialog(getString(R.string.text_dialog_message_worker_info));
                    }

                    saveLoginData(sessionData, userData, dataList);
                }
            }, sessionData);
        }
    }

    /**
     * Reads and decodes the stored wallet address and returns when it is empty. Otherwise it shows
     * a plain progress dialog and requests transactions for that address, passing the literal "1"
     * as the last argument. A received list hides the dialog and goes to showTransactions.
     */
    public void getAddressTxs() {
        String userWalletAddress = Util.aceDecode(SharedPreferencesUtil.getUserWalletAddress(activity));
        if (TextUtils.isEmpty(userWalletAddress)) {
            return;
        }

        MibManager manager = MibManager.getInstance();

        if (manager != null) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
            }
            if (!activity.isFinishing()) {
                progressDialog.showProgressDialog();
            }
            manager.getAddressTxs(requestQueue, new MibManager.RequestListener() {
                @Override
                public void onSuccess(Object response) {
                    transactionsReceived((ArrayList<TransactionData>) response);
                }

                @Override
                public void onFail(String errorMessage) {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(activity);
                    }
                    if (!activity.isFinishing()) {
                        progressDialog.hideProgressDialog();
                    }
                }

                @Override
                public void onFail(ResponseErrorData response) {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(activity);
                    }
                    if (!activity.isFinishing()) {
                        progressDialog.hideProgressDialog();
                    }
                }

                @Override
                public void onFail(SignUpErrorData response) {

                }

                public void transactionsReceived(ArrayList<TransactionData> txList) {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(activity);
                    }
                    if (!activity.isFinishing()) {
                        progressDialog.hideProgressDialog();
                    }

                    if (txList == null) {
                        return;
                    }

                    showTransactions(txList);
                }
            }, userWalletAddress, "1");
        }


    }

}
