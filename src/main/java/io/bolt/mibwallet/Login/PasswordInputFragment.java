/*
 * Collects the password for a user ID handed over by the previous screen. On Next it runs a chain
 * of network calls, each started from the success callback of the one before: login, user data,
 * user workers, incomes, then address transactions. Intermediate results are written to shared
 * preferences and to static MAPP fields before the last step hands everything to the host activity
 * through OnPasswordInputFragmentListener. A loading popup opened on Next is dismissed on login,
 * user-data and worker failures and in saveLoginResult, while a progress dialog covers only the
 * final transaction request. The host must implement the listener interface, or attaching throws.
 */
package io.bolt.mibwallet.Login;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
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
import io.bolt.mibwallet.CustomDialog.CustomPopup;
import io.bolt.mibwallet.CustomDialog.ProgressDialog;
import io.bolt.mibwallet.Data.IncomesData;
import io.bolt.mibwallet.Data.LoginSessionData;
import io.bolt.mibwallet.Data.LoginSuccessUserData;
import io.bolt.mibwallet.Data.ResponseErrorData;
import io.bolt.mibwallet.Data.SignUpErrorData;
import io.bolt.mibwallet.Data.TransactionData;
import io.bolt.mibwallet.Data.UserWorkerData;
import io.bolt.mibwallet.R;
import io.bolt.mibwallet.Utils.MAPP;
import io.bolt.mibwallet.Utils.MibManager;
import io.bolt.mibwallet.Utils.SharedPreferencesUtil;
import io.bolt.mibwallet.Utils.Util;

import java.util.ArrayList;

public class PasswordInputFragment extends MibFragment {

    /**
     * Implemented by the host activity; onShowMainScreen receives the session, user, worker list
     * and worker name held in MAPP, together with the incomes and transactions from the last two
     * requests.
     */
    public interface OnPasswordInputFragmentListener {
        void onBack();
        void onResetPasswordScreen();
        void onShowMainScreen(LoginSessionData loginSession, LoginSuccessUserData userData, ArrayList<UserWorkerData> workerList, String workerName, ArrayList<IncomesData> incomesList, ArrayList<TransactionData> txList);
    }

    private View rootView = null;
    private EditText passwordEditText = null;
    private TextView nextTextView = null;
    private ImageView iconImageView = null;

    /**
     * Loading popup created in onNextClicked and dismissed later by callbacks of the request
     * chain; it is null until Next is first pressed.
     */
    private CustomPopup popup = null;

    /**
     * Set by the password watcher; updateNextButton combines it with the user ID length.
     */
    private boolean passwordValid = false;
    /**
     * Captured in onAttach and used as the Context for preferences, popups, toasts and the Volley
     * queue.
     */
    private Activity hostActivity = null;

    /**
     * A single Volley queue created in onCreate and shared by every request in the login chain.
     */
    private RequestQueue requestQueue = null;
    private ProgressDialog progressDialog = null;

    private OnPasswordInputFragmentListener listener = null;

    /**
     * The user ID from the previous screen is the only argument; updateNextButton and the login
     * request both read it.
     */
    public static PasswordInputFragment newInstance(String userId) {
        PasswordInputFragment fragment = new PasswordInputFragment();
        Bundle arg = new Bundle();
        // The key is read back by getUserId exactly as spelled here.
        arg.putString("arg_uer_id", userId);
        fragment.setArguments(arg);
        return fragment;
    }

    /**
     * Returns null when the fragment has no arguments bundle.
     */
    private String getUserId() {
        Bundle arg = getArguments();
        if(arg != null) {
            return arg.getString("arg_uer_id");
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // hostActivity is already set here because onAttach runs before onCreate in the fragment
        // lifecycle.
        requestQueue = Volley.newRequestQueue(hostActivity);
        progressDialog = new ProgressDialog(hostActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.mib_fragment_password_input, container, false);
        hideKeyboard(hostActivity);
        initViews();
        return rootView;
    }

    /**
     * Wires the back arrow, title, password watcher, forgot-ID link and Next button, skipping any
     * view missing from the layout.
     */
    private void initViews() {
        if(rootView == null) {
            return;
        }
        ImageView imageView = (ImageView) rootView.findViewById(R.id.mib_layout_title_back_image_view);
        if(imageView != null) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) {
                        listener.onBack();
                    }
                }
            });
        }
        TextView textView = (TextView) rootView.findViewById(R.id.mib_layout_title_text_view);
        if(textView != null) {
            textView.setText(getString(R.string.text_input_password));
        }

        iconImageView = (ImageView) rootView.findViewById(R.id.mib_fragment_password_input_icon_image_view);
        passwordEditText = (EditText) rootView.findViewById(R.id.mib_fragment_password_input_password_edit_text_view);
        // The watcher needs both views, so it is not added when either one is missing.
        if(passwordEditText != null && iconImageView != null) {
            passwordEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
                @Override
                public void afterTextChanged(Editable s) {
                    // Validation uses the trimmed text; each edit refreshes the certify icon and
                    // re-evaluates the Next button.
                    String password = passwordEditText.getText().toString().trim();
                    if(Util.textValidate(password)) {
                        passwordValid = true;
                        iconImageView.setImageResource(R.drawable.icon_certify_01);
                    } else {
                        passwordValid = false;
                        iconImageView.setImageResource(R.drawable.icon_certify_02);
                    }
                    updateNextButton();
                }
            });
        }

        TextView forgetIdTextView = (TextView) rootView.findViewById(R.id.mib_fragment_user_login_forget_id_text_view);
        if(forgetIdTextView != null) {
            forgetIdTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String title = getString(R.string.text_popup_title_forget_id);
                    String message = getString(R.string.text_popup_message_forget_id);
                    if(!TextUtils.isEmpty(title) && !TextUtils.isEmpty(message)) {
                        // This popup only acts through onResetPassword, which asks the host to
                        // show the reset screen; an email reported through onSuccessEmail is
                        // ignored.
                        CustomPopup popup = new CustomPopup(hostActivity, CustomPopup.CUSTOM_POPUP_RESET_PASSWORD, title, message);
                        popup.setOnCustomPopupListener(new CustomPopup.OnCustomPopupListener() {
                            @Override
                            public void onSuccessEmail(String email) {
                                if(TextUtils.isEmpty(email)) {
                                    return;
                                }
                            }
                            @Override
                            public void onResetPassword() {
                                if(listener != null) {
                                    listener.onResetPasswordScreen();
                                }
                            }
                        });
                        popup.show();
                    }
                }
            });
        }
        nextTextView = (TextView) rootView.findViewById(R.id.mib_fragment_user_login_next_text_view);
        if(nextTextView != null) {
            // Next starts disabled until updateNextButton sees both a long enough user ID and a
            // valid password.
            nextTextView.setEnabled(false);
            nextTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNextClicked();
                }
            });
        }
    }

    /**
     * The session, user, workers and worker name come from MAPP, which saveLoginResult fills
     * before this point is reached.
     */
    private void showMainScreen(ArrayList<IncomesData> incomesListData, ArrayList<TransactionData> transactionDataList) {
        if(listener != null) {
            listener.onShowMainScreen(MAPP.LOGIN_SESSION_DATA, MAPP.LOGIN_SUCCESS_USER_DATA, MAPP.USER_WORKER_LIST_DATA, MAPP.WORKER_NAME, incomesListData, transactionDataList);
        }
    }

    private void updateNextButton() {
        String userId = getUserId();
        // Requires a user ID of at least five characters plus a valid password: an id of "abcd" (4
        // characters) keeps Next disabled whatever the password, while "abcde" enables it once
        // Util.textValidate accepts the password.
        if(userId.length() >= 5 && passwordValid) {
            nextTextView.setEnabled(true);
            nextTextView.setBackgroundResource(R.color.color_bg_enable_1d83f5);
        } else {
            nextTextView.setEnabled(false);
            nextTextView.setBackgroundResource(R.color.color_bg_disable_d1d4db);
        }
    }

    private void onNextClicked() {
        // The popup is shown first; the request below starts only if user ID, password and device
        // ID are all non-empty.
        popup = new CustomPopup(hostActivity, CustomPopup.CUSTOM_POPUP_CONNECT_LOADING, this.getString(R.string.app_name), "");
        if(popup != null) {
            popup.setOnCustomPopupListener(new CustomPopup.OnCustomPopupListener() {
                @Override
                public void onResetPassword() {}
                @Override
                public void onSuccessEmail(String email) {}
            });
            popup.show();
        }

        String userId = getUserId();
        // The password is sent as typed, without the trim applied during validation.
        String password = passwordEditText.getText().toString();
        // The ANDROID_ID value goes with the login request, and saveLoginResult later matches it
        // against each worker's device ID.
        String deviceId = Settings.Secure.getString(hostActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        if(!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(deviceId)) {
            requestLogin(userId, password, deviceId);
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
        // On API levels below M the listener check runs from here; the Context overload below
        // performs the same check and assignment.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(activity);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            hostActivity = (Activity) context;
        }
        // Attaching to a host that does not implement the listener fails at once with a
        // RuntimeException.
        if(!(context instanceof OnPasswordInputFragmentListener)) {
            throw new RuntimeException(context.toString() + " must implement OnPasswordInputFragmentListener");
        } else {
            listener = (OnPasswordInputFragmentListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if(listener != null) {
            // With the listener cleared, button clicks and chain callbacks that arrive after
            // detach do not reach the old host.
            listener = null;
        }
    }

    /**
     * Listener check shared with the pre-M attach path.
     */
    protected void onAttachToContext(Context context) {
        if(!(context instanceof OnPasswordInputFragmentListener)) {
            throw new RuntimeException(context.toString() + " must implement OnPasswordInputFragmentListener");
        } else {
            listener = (OnPasswordInputFragmentListener) context;
        }
    }

    /**
     * Second step of the chain: a non-null session moves on to loading user data.
     */
    private void handleLoginSession(LoginSessionData loginSession) {
        if(loginSession == null) {
            return;
        }

        loadUserData(loginSession);
    }

    /**
     * Third step: with both session and user data present, the worker list is requested.
     */
    private void handleUserData(LoginSessionData loginSession, LoginSuccessUserData userData) {
        if(loginSession == null || userData == null) {
            return;
        }

        loadUserWorkers(loginSession, userData);
    }

    private void saveLoginResult(LoginSessionData loginSession, LoginSuccessUserData userData, ArrayList<UserWorkerData> workerList) {
        if(loginSession == null || userData == null || workerList == null) {
            return;
        }

        // Stays null when no worker's device ID equals this device's ANDROID_ID.
        String workerName = null;
        String deviceId = Settings.Secure.getString(hostActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        for(int i=0; i<workerList.size(); i++) {
            UserWorkerData data = workerList.get(i);
            // The loop does not stop at a match, so the last matching worker wins; its name has
            // dots replaced by underscores, so "rig.01" becomes "rig_01".
            if(data.getDeviceID().equals(deviceId)) {
                workerName = workerList.get(i).getName().replace(".", "_");
            }
        }
        if(popup != null || popup.isShowing()) {
            popup.dismiss();
        }

        // Login ID, email and the access token with a "Bearer " prefix are stored through
        // Util.aceEncode. loadIncomesData reads the token back from preferences, so this write
        // must happen before that call.
        SharedPreferencesUtil.setLoginID(hostActivity, Util.aceEncode(userData.getLoginID()));
        SharedPreferencesUtil.setEmail(hostActivity, Util.aceEncode(userData.getEmail()));
        SharedPreferencesUtil.setAccessToken(hostActivity, Util.aceEncode("Bearer " + loginSession.getAccessToken()));

        // These static fields are what showMainScreen passes on to the host.
        MAPP.LOGIN_SESSION_DATA = loginSession;
        MAPP.LOGIN_SUCCESS_USER_DATA = userData;
        MAPP.USER_WORKER_LIST_DATA = workerList;
        MAPP.WORKER_NAME = workerName;

        loadIncomesData();
    }

    /**
     * Incomes move on to the transaction request and are carried along to the final step.
     */
    private void handleIncomes(ArrayList<IncomesData> incomesListData) {
        if(incomesListData == null) {
            return;
        }
        getAddressTxs(incomesListData);
    }

    private void handleTransactions(ArrayList<TransactionData> transactionDataList, ArrayList<IncomesData> incomesListData) {
        if(transactionDataList == null || incomesListData == null) {
            return;
        }

        // Only the incomes are stored in MAPP here; the transactions go straight to the host.
        MAPP.USER_INCOMES_LIST_DATA = incomesListData;
        showMainScreen(incomesListData, transactionDataList);
    }

    private void requestLogin(final String userId, final String password, final String deviceId) {
        if(TextUtils.isEmpty(userId) || TextUtils.isEmpty(password) || TextUtils.isEmpty(deviceId)) {
            return;
        }
        // Repeats the emptiness checks from onNextClicked and returns silently on any empty input.
        MibManager manager = MibManager.getInstance();
        if(manager != null) {
            manager.getLogin(requestQueue, new MibManager.RequestListener() {
                @Override
                public void onSuccess(Object data) {
                    onLoginSession((LoginSessionData) data);
                }

                public void onLoginSession(LoginSessionData loginSession) {
                    if(loginSession == null) {
                        return;
                    }
                    // The password is persisted only after the server returns a non-null session.
                    SharedPreferencesUtil.setPassword(hostActivity, Util.aceEncode(password));
                    handleLoginSession(loginSession);
                }
                @Override
                public void onFail(ResponseErrorData errorData) {
                    if(popup != null || popup.isShowing()) {
                        popup.dismiss();
                    }
                    if(errorData == null) {
                        return;
                    }
                    // Error number -100 selects a different toast message from every other error
                    // number.
                    if(errorData.getErrorNumber() == -100) {
                        Toast.makeText(hostActivity, getString(R.string.text_error_message_many_users), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(hostActivity, getString(R.string.text_error_message_checked_login_id), Toast.LENGTH_SHORT).show();
                    }
                }
                @Override
                public void onFail(SignUpErrorData errorData) {}
                @Override
                public void onFail(String message) {}
            }, userId, password, deviceId);
        }
    }

    /**
     * Requests user data with the session; a null result stops the chain silently, and the failure
     * callbacks below only dismiss the loading popup.
     */
    private void loadUserData(final LoginSessionData loginSession) {
        if(loginSession == null) {
            return;
        }
        MibManager manager = MibManager.getInstance();
        if(manager != null) {
            manager.getUserData(requestQueue, new MibManager.RequestListener() {
                @Override
                public void onSuccess(Object data) {
                    onUserData((LoginSuccessUserData) data);
                }

                public void onUserData(LoginSuccessUserData userData) {
                    if(userData == null) {
                        return;
                    }
                    handleUserData(loginSession, userData);
                }
                @Override
                public void onFail(String message) {
                    if(popup != null || popup.isShowing()) {
                        popup.dismiss();
                    }
                }

                @Override
                public void onFail(ResponseErrorData errorData) {
                    if(popup != null || popup.isShowing()) {
                        popup.dismiss();
                    }
                }

                @Override
                public void onFail(SignUpErrorData errorData) {}
            }, loginSession);
        }
    }

    /**
     * Fetches the account's workers; success with a non-null list continues to saveLoginResult.
     */
    private void loadUserWorkers(final LoginSessionData loginSession, final LoginSuccessUserData userData) {
        if(loginSession == null || userData == null) {
            return;
        }
        MibManager manager = MibManager.getInstance();
        if(manager != null) {
            manager.getUserWorkerData(requestQueue, new MibManager.RequestListener() {
                @Override
                public void onSuccess(Object data) {
                    onUserWorkers((ArrayList<UserWorkerData>) data);
                }

                public void onUserWorkers(ArrayList<UserWorkerData> workerDataList) {
                    if(workerDataList == null) {
                        return;
                    }
                    saveLoginResult(loginSession, userData, workerDataList);
                }
                @Override
                public void onFail(String message) {
                    if(popup != null || popup.isShowing()) {
                        popup.dismiss();
                    }
                }

                @Override
                public void onFail(ResponseErrorData errorData) {
                    if(popup != null || popup.isShowing()) {
                        popup.dismiss();
                    }
                }

                @Override
                public void onFail(SignUpErrorData errorData) {}
            }, loginSession);
        }
    }

    private void loadIncomesData() {
        // Reads back the token that saveLoginResult stored; if it decodes to empty, the chain ends
        // without a request.
        String accessToken = Util.aceDecode(SharedPreferencesUtil.getAccessToken(hostActivity));
        if(TextUtils.isEmpty(accessToken)) {
            return;
        }
        MibManager manager = MibManager.getInstance();
        if(manager != null) {
            manager.getIncomesData(requestQueue, new MibManager.RequestListener() {
                @Override
                public void onSuccess(Object data) {
                    onIncomes((ArrayList<IncomesData>) data);
                }

                public void onIncomes(ArrayList<IncomesData> incomesListData) {
                    if(incomesListData == null) {
                        return;
                    }
                    handleIncomes(incomesListData);
                }

                // A failed incomes request ends the chain without any message.
                @Override
                public void onFail(String message) {

                }

                @Override
                public void onFail(ResponseErrorData errorData) {

                }

                @Override
                public void onFail(SignUpErrorData errorData) {

                }
            }, accessToken);
        }
    }

    /**
     * Final request: fetches transactions for the wallet address stored in preferences, passing
     * "1" as the last argument. An empty address returns before the progress dialog is shown;
     * otherwise the dialog stays up until the success callback or a String or ResponseErrorData
     * failure hides it.
     */
    public void getAddressTxs(final ArrayList<IncomesData> incomesListData) {
        String address = Util.aceDecode(SharedPreferencesUtil.getUserWalletAddress(hostActivity));
        if(TextUtils.isEmpty(address)) {
            return;
        }
        MibManager manager = MibManager.getInstance();
        if(manager != null) {
            progressDialog.showProgressDialog();

            manager.getAddressTxs(requestQueue, new MibManager.RequestListener() {
                @Override
                public void onSuccess(Object data) {
                    onTransactions((ArrayList<TransactionData>) data);
                }

                public void onTransactions(ArrayList<TransactionData> transactionDataList) {
                    // The dialog is hidden before the null check, so a null list still clears it.
                    progressDialog.hideProgressDialog();
                    if(transactionDataList == null) {
                        return;
                    }
                    // Reaching this call completes the chain and hands control to the host.
                    handleTransactions(transactionDataList, incomesListData);
                }
                @Override
                public void onFail(String message) {
                    progressDialog.hideProgressDialog();
                }

                @Override
                public void onFail(ResponseErrorData errorData) {
                    progressDialog.hideProgressDialog();
                }

                @Override
                public void onFail(SignUpErrorData errorData) {}
            }, address, "1");
        }
    }
}
