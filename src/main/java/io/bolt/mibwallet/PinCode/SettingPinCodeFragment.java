/*
 * Runs a five-digit PIN screen whose behaviour depends on the argument bundle and on whether a PIN
 * is stored. The modes are: checking the stored PIN, setting or resetting a PIN by entering it
 * twice, or unlocking after login or a paused activity. Digits go into one numeric EditText. A
 * TextWatcher fills five dot images and, once five digits are present, posts a Handler message 500
 * ms later. That message reads the field again and moves the flow on through verifyCurrentPinCode,
 * confirmNewPinCode, loginWithPinCode or checkPinCodeInput. The PIN is kept through
 * SharedPreferencesUtil, passed through Util.aceEncode when saved and Util.aceDecode when read,
 * and results reach the host activity through OnSettingPinCodeFragmentListener.
 */
package io.bolt.mibwallet.PinCode;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import io.bolt.mibwallet.R;
import io.bolt.mibwallet.Base.MibFragment;
import io.bolt.mibwallet.CustomDialog.ForgotPinCodePopup;
import io.bolt.mibwallet.Data.LoginSessionData;
import io.bolt.mibwallet.Data.LoginSuccessUserData;
import io.bolt.mibwallet.Data.TransactionData;
import io.bolt.mibwallet.Data.UserWorkerData;
import io.bolt.mibwallet.Utils.SharedPreferencesUtil;
import io.bolt.mibwallet.Utils.Util;

import java.util.ArrayList;

/**
 * The arguments bundle fixes the mode for the fragment's lifetime, while the mutable fields below
 * track progress through one or two five-digit entries and are changed from delayed Handler
 * callbacks.
 */
public class SettingPinCodeFragment extends MibFragment {

    private static final String TAG = "SettingPinCodeFragment";

    /**
     * The host activity must implement this; onAttach throws a RuntimeException otherwise. Every
     * callback made from this fragment is guarded by a null check on listener, so none is made
     * after onDetach.
     */
    public interface OnSettingPinCodeFragmentListener {

        void onSettingPinCodeScreen();
        /**
         * Sent when the forgot-PIN popup reports success in login mode, passing the login data
         * from the arguments and isSuccess as true.
         */
        void onLoginResetPinCode(LoginSessionData loginSessionData, LoginSuccessUserData loginSuccessUserData, ArrayList<UserWorkerData>userWorkerList, String workerName, ArrayList<TransactionData>walletTransactionList, boolean isSuccess);
        /**
         * Sent after a new PIN is saved in reset mode outside login mode.
         */
        void onResetPinCode();
        /**
         * Receives isChecked() after a new PIN is confirmed, or isEnabled() after the stored PIN
         * is matched; the fragment's removal has already been committed and the back stack popped.
         */
        void onPinCodeChecked(boolean isEnabledPinCode);
        /**
         * Sent when login mode ends, either because the entry matched the stored PIN or because a
         * new PIN was saved during a reset in login mode.
         */
        void onShowMainScreen(LoginSessionData loginSessionData, LoginSuccessUserData loginSuccessUserData, ArrayList<UserWorkerData>userWorkerList, String workerName, ArrayList<TransactionData>walletTransactionList);
        void onBack();
    }

    /**
     * Set in onAttach and used as the Context for preferences, resources, toasts and the input
     * method service.
     */
    private Activity activity = null;

    private View rootView = null;

    private EditText pinEditText = null;
    /**
     * One dot per digit: index i is filled when the field holds more than i characters. The length
     * 5 matches the five-digit checks used throughout.
     */
    private ImageView[] pinImageViews = new ImageView[5];

    private TextView messageTextView = null;
    private TextView forgotPinCodeTextView = null;

    /**
     * First of the two entries for a new PIN; reset to null when the second entry does not match
     * it.
     */
    private String firstPinCode = null;
    /**
     * Confirmation entry, compared with firstPinCode in confirmNewPinCode.
     */
    private String secondPinCode = null;
    private String storedPinCode = null;

    /**
     * True once the first new-PIN entry has been captured, so the next five digits are treated as
     * the confirmation.
     */
    private boolean firstInputDone = false;
    /**
     * Set together with secondPinCode when the confirmation entry is captured.
     */
    private boolean secondInputDone = false;

    /**
     * Becomes true after the current PIN is verified or the forgot-PIN popup succeeds. In reset
     * mode this makes the next five digits count as a new PIN instead of a check of the current
     * one.
     */
    private boolean newPinCodeMode = false;
    /**
     * Set only when the forgot-PIN popup succeeds in pause-activity mode. It switches that mode
     * from checking the stored PIN to choosing a new one, and lets confirmNewPinCode save it.
     */
    private boolean pauseForgotConfirmed = false;

    /**
     * The host activity cast in onAttach and cleared in onDetach.
     */
    private OnSettingPinCodeFragmentListener listener = null;

    /**
     * Factory for settings and pause flows. isChecked selects choosing a new PIN twice, isReset
     * the reset flow, and isEnabledPinCode is handed back through onPinCodeChecked after a
     * successful check. isPauseActivity hides the back button and shows the forgot-PIN link. Login
     * keys are left unset, so their getters give false or null.
     */
    public static SettingPinCodeFragment newInstance(boolean isChecked, boolean isReset, boolean isEnabledPinCode, boolean isPauseActivity) {
        SettingPinCodeFragment fragment = new SettingPinCodeFragment();
        Bundle args = new Bundle();
        args.putBoolean("arg_is_checked", isChecked);
        args.putBoolean("arg_is_reset", isReset);
        args.putBoolean("arg_is_enabled", isEnabledPinCode);
        args.putBoolean("arg_is_pause_activity", isPauseActivity);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Factory for login flows. The session, user, worker and transaction data are stored only so
     * they can be passed back through the listener. arg_is_success is not put, so isSuccess()
     * reads false.
     */
    public static SettingPinCodeFragment newInstance(boolean isPinCodeLogin, LoginSessionData loginSessionData, LoginSuccessUserData loginSuccessUserData, ArrayList<UserWorkerData>userWorkerList, ArrayList<TransactionData>walletTransactionList, String workerName, boolean isReset) {
        SettingPinCodeFragment fragment = new SettingPinCodeFragment();
        Bundle args = new Bundle();
        args.putBoolean("arg_is_pin_code_login", isPinCodeLogin);
        args.putSerializable("arg_login_session_data", loginSessionData);
        args.putSerializable("arg_login_success_user_data", loginSuccessUserData);
        args.putSerializable("arg_user_worker_data", userWorkerList);
        args.putSerializable("arg_wallet_transaction_list_data", walletTransactionList);
        args.putString("arg_worker_name", workerName);
        args.putBoolean("arg_is_reset", isReset);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the previous factory plus isSuccess, which hides the forgot-PIN link in reset mode.
     */
    public static SettingPinCodeFragment newInstance(boolean isPinCodeLogin, LoginSessionData loginSessionData, LoginSuccessUserData loginSuccessUserData, ArrayList<UserWorkerData>userWorkerList, ArrayList<TransactionData>walletTransactionList, String workerName, boolean isReset, boolean isSuccess) {
        SettingPinCodeFragment fragment = new SettingPinCodeFragment();
        Bundle args = new Bundle();
        args.putBoolean("arg_is_pin_code_login", isPinCodeLogin);
        args.putSerializable("arg_login_session_data", loginSessionData);
        args.putSerializable("arg_login_success_user_data", loginSuccessUserData);
        args.putSerializable("arg_user_worker_data", userWorkerList);
        args.putSerializable("arg_wallet_transaction_list_data", walletTransactionList);
        args.putString("arg_worker_name", workerName);
        args.putBoolean("arg_is_reset", isReset);
        args.putBoolean("arg_is_success", isSuccess);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each boolean getter falls back to false when no arguments were set, and Bundle.getBoolean
     * also gives false for a key that the chosen factory did not put.
     */
    private boolean isChecked() {
        Bundle args = getArguments();
        if (args != null) {
            return args.getBoolean("arg_is_checked");
        } else {
            return false;
        }
    }
    private boolean isReset() {
        Bundle args = getArguments();
        if (args != null) {
            return args.getBoolean("arg_is_reset");
        } else {
            return false;
        }
    }
    private boolean isEnabled() {
        Bundle args = getArguments();
        if (args != null) {
            return args.getBoolean("arg_is_enabled");
        } else {
            return false;
        }
    }
    private boolean isPinCodeLogin() {
        Bundle args = getArguments();
        if (args != null) {
            return args.getBoolean("arg_is_pin_code_login");
        } else {
            return false;
        }
    }

    private boolean isSuccess() {
        Bundle args = getArguments();
        if (args != null) {
            return args.getBoolean("arg_is_success");
        } else {
            return false;
        }
    }
    private boolean isPauseActivity() {
        Bundle args = getArguments();
        if (args != null) {
            return args.getBoolean("arg_is_pause_activity");
        } else {
            return false;
        }
    }

    /**
     * The Serializable getters cast back to the types the login factories stored, and they return
     * null when there are no arguments or the key is missing.
     */
    private LoginSessionData getLoginSessionData() {
        Bundle args = getArguments();
        if (args != null) {
            return (LoginSessionData)args.getSerializable("arg_login_session_data");
        } else {
            return null;
        }
    }

    private LoginSuccessUserData getLoginSuccessUserData() {
        Bundle args = getArguments();
        if (args != null) {
            return (LoginSuccessUserData) args.getSerializable("arg_login_success_user_data");
        } else {
            return null;
        }
    }

    private ArrayList<TransactionData> getWalletTransactionList() {
        Bundle args = getArguments();
        if (args != null) {
            return (ArrayList<TransactionData>) args.getSerializable("arg_wallet_transaction_list_data");
        } else {
            return null;
        }
    }

    private ArrayList<UserWorkerData> getUserWorkerList() {
        Bundle args = getArguments();
        if (args != null) {
            return (ArrayList<UserWorkerData>)args.getSerializable("arg_user_worker_data");
        } else {
            return null;
        }
    }

    private String getWorkerName() {
        Bundle args = getArguments();
        if (args != null) {
            return args.getString("arg_worker_name");
        } else {
            return null;
        }
    }

    /**
     * Runs after onAttach, so activity is already set when setStatusBar receives it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(activity, R.drawable.bg_tit_01_1);
        statusBarVisibility(true);
    }

    /**
     * rootView must be assigned before initViews, which returns early when it is null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.mib_fragment_setting_pin_code, container, false);
        initViews();
        return rootView;
    }

    private void initViews() {
        if (rootView == null) {
            return;
        }
        // The back button is hidden in login and pause-activity modes. Otherwise it finishes the
        // whole host activity rather than popping only this fragment.
        ImageView backImageView = (ImageView)rootView.findViewById(R.id.mib_fragment_setting_pin_code_back_image_view);
        if (backImageView != null) {
            if (isPinCodeLogin()) {
                backImageView.setVisibility(View.INVISIBLE);
            } else if(isPauseActivity()){
                backImageView.setVisibility(View.INVISIBLE);
            }else{
                backImageView.setVisibility(View.VISIBLE);
                backImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.finish();
                    }
                });
            }
        }
        // The title shows the app name for login; otherwise it shows the setting title when
        // resetting and the plain PIN title when not.
        TextView titleTextView = (TextView) rootView.findViewById(R.id.mib_fragment_setting_pin_code_title_text_view);
        if (titleTextView != null) {
            if (isPinCodeLogin()) {
                titleTextView.setText(R.string.app_name);
            } else {
                if (isReset()) {
                    titleTextView.setText(activity.getResources().getString(R.string.text_setting_pin_code));
                } else {
                    titleTextView.setText(activity.getResources().getString(R.string.text_pin_code));
                }
            }
        }

        messageTextView = (TextView) rootView.findViewById(R.id.mib_fragment_setting_pin_code_message_text_view);
        if (messageTextView != null) {
            // In reset mode the prompt asks for the current PIN only when one is stored and this
            // is not login mode. With no stored PIN, or in login mode, it asks for a new PIN
            // straight away.
            if (!newPinCodeMode && isReset()) {
                String storedPinCode = Util.aceDecode(SharedPreferencesUtil.getPinCodeNumber(activity));
                if (TextUtils.isEmpty(storedPinCode)) {
                    messageTextView.setText(R.string.text_new_input_pin_number);
                } else {
                    if (isPinCodeLogin()) {
                        messageTextView.setText(R.string.text_new_input_pin_number);
                    } else {
                        messageTextView.setText(R.string.text_input_current_pin_number);
                    }
                }
            } else {
                // Outside reset, the layout's own message stays unless no PIN is stored.
                String storedPinCode = Util.aceDecode(SharedPreferencesUtil.getPinCodeNumber(activity));
                if (TextUtils.isEmpty(storedPinCode)) {
                    messageTextView.setText(R.string.text_new_input_pin_number);
                }
            }
        }

        // The order of these lookups must match the digit positions filled by the loops in
        // afterTextChanged.
        pinImageViews[0] = (ImageView)rootView.findViewById(R.id.mib_fragment_setting_pin_code_first_number_image_view);
        pinImageViews[1] = (ImageView)rootView.findViewById(R.id.mib_fragment_setting_pin_code_second_number_image_view);
        pinImageViews[2] = (ImageView)rootView.findViewById(R.id.mib_fragment_setting_pin_code_third_number_image_view);
        pinImageViews[3] = (ImageView)rootView.findViewById(R.id.mib_fragment_setting_pin_code_fourth_number_image_view);
        pinImageViews[4] = (ImageView)rootView.findViewById(R.id.mib_fragment_setting_pin_code_fifth_number_image_view);

        pinEditText = (EditText)rootView.findViewById(R.id.mib_fragment_setting_pin_code_edit_text);

        if (pinImageViews != null && pinEditText != null && messageTextView != null) {
            if (!isChecked()) {
                // In checked mode a new PIN is being chosen, so the stored one is not read.
                storedPinCode = Util.aceDecode(SharedPreferencesUtil.getPinCodeNumber(activity));
            }
            // Focus is requested now and again when the delayed keyboard request runs.
            pinEditText.requestFocus();
            pinEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
            pinEditText.setFocusableInTouchMode(true);
            // The keyboard request is posted 200 ms later, so it runs after onCreateView has
            // returned the view.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pinEditText.requestFocus();
                    InputMethodManager ime = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    ime.showSoftInput(pinEditText, 0);
                }
            }, 200);
            pinEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                // Runs on every edit, including the setText("") calls that clear the field; those
                // leave length 0, so only the dots are redrawn. Each branch redraws the dots, then
                // acts once the field holds five digits, after a 500 ms Handler delay so the fifth
                // filled dot is shown before the field changes. The delayed callbacks read the
                // field when they run, not when they were posted.
                @Override
                public void afterTextChanged(Editable s) {
                    if (isReset()) {
                        // Example: with three digits, dots 0 to 2 get icon_pincode_02 and dots 3
                        // and 4 get icon_pincode_01. The field must hold at most five characters,
                        // as pinImageViews has five slots.
                        for (int i = 0; i < pinEditText.length(); i++) {
                            pinImageViews[i].setImageResource(R.drawable.icon_pincode_02);
                        }
                        for (int i = pinEditText.length(); i < 5; i++) {
                            pinImageViews[i].setImageResource(R.drawable.icon_pincode_01);
                        }

                        if (5 == pinEditText.length()) {
                            // Checking the current PIN comes first only while not in new-PIN mode
                            // and a raw stored value exists in preferences.
                            if (!newPinCodeMode && !TextUtils.isEmpty(SharedPreferencesUtil.getPinCodeNumber(activity))) {
                                if (!firstInputDone) {
                                    Handler handler = new Handler(){
                                        @Override        public void handleMessage(Message msg){
                                            super.handleMessage(msg);
                                            // Login mode does not check the current PIN and takes
                                            // this entry as the first copy of a new one.
                                            if (isPinCodeLogin()) {
                                                if (!firstInputDone) {
                                                    firstPinCode = pinEditText.getText().toString();
                                                    pinEditText.setText("");
                                                    messageTextView.setText(R.string.text_input_re_pin_number);
                                                    firstInputDone = true;
                                                }
                                            } else {
                                                // On a match verifyCurrentPinCode sets
                                                // newPinCodeMode, so the next five digits take the
                                                // new-PIN path below.
                                                verifyCurrentPinCode();
                                            }
                                        }
                                    };

                                    handler.sendEmptyMessageDelayed(0, 500);
                                }
                            } else {
                                // New-PIN path, used when no PIN is stored or the current one was
                                // verified or bypassed through the forgot-PIN popup.
                                if (!firstInputDone) {
                                    Handler handler = new Handler(){
                                        @Override        public void handleMessage(Message msg){
                                            super.handleMessage(msg);
                                            firstPinCode = pinEditText.getText().toString();
                                            pinEditText.setText("");
                                            messageTextView.setText(R.string.text_input_re_pin_number);
                                            firstInputDone = true;
                                        }
                                    };

                                    handler.sendEmptyMessageDelayed(0, 500);
                                }
                            }
                        }
                        // When this same fifth digit has just posted the first capture,
                        // firstInputDone is still false here because that capture runs 500 ms
                        // later. The confirmation fires only on the next five digits. Example:
                        // 12345 becomes firstPinCode and the field clears, then 12345 again
                        // becomes secondPinCode and reaches confirmNewPinCode.
                        if (firstInputDone && 5 == pinEditText.length()) {
                            Handler handler = new Handler(){
                                @Override        public void handleMessage(Message msg){
                                    super.handleMessage(msg);
                                    secondPinCode = pinEditText.getText().toString();
                                    secondInputDone = true;
                                    confirmNewPinCode();
                                }
                            };

                            handler.sendEmptyMessageDelayed(0, 500);
                        }
                    } else if (isChecked()) {
                        // Checked mode chooses a new PIN by entering it twice, without checking
                        // any stored one; its capture and confirmation steps mirror the reset
                        // path.
                        for (int i = 0; i < pinEditText.length(); i++) {
                            pinImageViews[i].setImageResource(R.drawable.icon_pincode_02);
                        }
                        for (int i = pinEditText.length(); i < 5; i++) {
                            pinImageViews[i].setImageResource(R.drawable.icon_pincode_01);
                        }
                        if (5 == pinEditText.length() && !firstInputDone) {
                            Handler handler = new Handler(){
                                @Override        public void handleMessage(Message msg){
                                    super.handleMessage(msg);
                                    firstPinCode = pinEditText.getText().toString();
                                    pinEditText.setText("");
                                    messageTextView.setText(R.string.text_input_re_pin_number);
                                    firstInputDone = true;
                                }
                            };

                            handler.sendEmptyMessageDelayed(0, 500);
                        }
                        if (firstInputDone && 5 == pinEditText.length()) {
                            Handler handler = new Handler(){
                                @Override        public void handleMessage(Message msg){
                                    super.handleMessage(msg);
                                    secondPinCode = pinEditText.getText().toString();
                                    secondInputDone = true;
                                    confirmNewPinCode();
                                }
                            };

                            handler.sendEmptyMessageDelayed(0, 500);
                        }
                    } else {
                        // The remaining modes check an entry against the stored PIN: login,
                        // pause-activity and plain check.
                        for (int i = 0; i < pinEditText.length(); i++) {
                            pinImageViews[i].setImageResource(R.drawable.icon_pincode_02);
                        }
                        for (int i = pinEditText.length(); i < 5; i++) {
                            pinImageViews[i].setImageResource(R.drawable.icon_pincode_01);
                        }
                        if (5 == pinEditText.length()) {
                            Handler handler = new Handler(){
                                @Override        public void handleMessage(Message msg){
                                    super.handleMessage(msg);
                                    String pinCodeInput = pinEditText.getText().toString();
                                    if (!TextUtils.isEmpty(pinCodeInput)) {
                                        if (isPinCodeLogin()) {
                                            loginWithPinCode(pinCodeInput);
                                        } else if(isPauseActivity()){
                                            // After a forgot-PIN success in pause-activity mode,
                                            // each five-digit entry passes this outer delay first.
                                            // The first entry is captured directly. The second
                                            // posts confirmNewPinCode another 500 ms later, so
                                            // confirmation lands about a second after the fifth
                                            // digit.
                                            if(pauseForgotConfirmed){
                                                if (firstInputDone) {
                                                    // The field is read again here because it may have
                                                    // changed during the delay.
                                                    if (5 == pinEditText.length()) {
                                                        Handler handler = new Handler(){
                                                            @Override        public void handleMessage(Message msg){
                                                                super.handleMessage(msg);
                                                                secondPinCode = pinEditText.getText().toString();
                                                                secondInputDone = true;
                                                                confirmNewPinCode();
                                                            }
                                                        };
                                                        handler.sendEmptyMessageDelayed(0, 500);
                                                    }
                                                } else {
                                                    firstPinCode = pinEditText.getText().toString();
                                                    pinEditText.setText("");
                                                    messageTextView.setText(R.string.text_input_re_pin_number);
                                                    firstInputDone = true;
                                                }
                                            }else{
                                                // Without a forgot-PIN success, pause-activity mode
                                                // unlocks against the stored PIN like the plain
                                                // check.
                                                checkPinCodeInput(pinCodeInput);
                                            }
                                        } else {
                                            checkPinCodeInput(pinCodeInput);
                                        }
                                    }
                                }
                            };

                            handler.sendEmptyMessageDelayed(0, 500);
                        }
                    }
                }
            });
        }

        // The forgot-PIN link shows in login and pause-activity modes when not resetting. In reset
        // mode it is hidden when isSuccess is set and otherwise shown only when a PIN is stored.
        forgotPinCodeTextView = (TextView) rootView.findViewById(R.id.mib_fragment_setting_forgot_pin_code_text_view);
        if (forgotPinCodeTextView != null) {
            if (!isReset()) {
                if (isPinCodeLogin()) {
                    forgotPinCodeTextView.setVisibility(View.VISIBLE);
                } else if(isPauseActivity()) {
                    forgotPinCodeTextView.setVisibility(View.VISIBLE);
                } else {
                    forgotPinCodeTextView.setVisibility(View.GONE);
                }
            } else {
                if (isSuccess()) {
                    forgotPinCodeTextView.setVisibility(View.GONE);
                } else {
                    String currentPinCode = Util.aceDecode(SharedPreferencesUtil.getPinCodeNumber(activity));
                    if (TextUtils.isEmpty(currentPinCode)) {
                        forgotPinCodeTextView.setVisibility(View.GONE);
                    } else {
                        forgotPinCodeTextView.setVisibility(View.VISIBLE);
                    }
                }
            }
            forgotPinCodeTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks do nothing once the listener is gone, such as after onDetach.
                    if (listener != null) {
                        final ForgotPinCodePopup popup = new ForgotPinCodePopup(activity);
                        popup.setOnForgotPinCodePopupListener(new ForgotPinCodePopup.OnForgotPinCodePopupListener() {
                            @Override
                            public void onSuccessPassword() {
                                // In login mode the reset is handed to the host with the login
                                // data, and this fragment's state is left as it is.
                                if (isPinCodeLogin()) {
                                    if (listener != null) {
                                        listener.onLoginResetPinCode(getLoginSessionData(), getLoginSuccessUserData(), getUserWorkerList(), getWorkerName(), getWalletTransactionList(), true);
                                    }
                                } else {
                                    // Elsewhere the screen switches in place to new-PIN entry and
                                    // hides the link, so it cannot be tapped again.
                                    messageTextView.setText(R.string.text_new_input_pin_number);
                                    newPinCodeMode = true;
                                    forgotPinCodeTextView.setVisibility(View.GONE);

                                    if(isPauseActivity()){
                                        pauseForgotConfirmed = true;
                                    }

                                    // The keyboard is requested again 100 ms later, which is after
                                    // popup.dismiss() below has run.
                                    Handler handler = new Handler(){
                                        @Override        public void handleMessage(Message msg){
                                            super.handleMessage(msg);
                                            InputMethodManager ime = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                            ime.showSoftInput(pinEditText, 0);
                                        }
                                    };
                                    handler.sendEmptyMessageDelayed(0, 100);

                                }
                                // The popup is dismissed on both paths.
                                popup.dismiss();
                            }
                        });
                        popup.show();
                    }
                }
            });
        } else {
            forgotPinCodeTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Compares the current field with the decoded stored PIN and returns without changes when
     * either is empty. The dots are reset first because the field is cleared on both outcomes. A
     * match enters new-PIN mode and hides the forgot-PIN link. A mismatch shows a toast and leaves
     * the screen waiting for another try.
     */
    private void verifyCurrentPinCode() {
        String firstInput = pinEditText.getText().toString();
        String currentPinCode = Util.aceDecode(SharedPreferencesUtil.getPinCodeNumber(activity));
        if (TextUtils.isEmpty(firstInput) || TextUtils.isEmpty(currentPinCode)) {
            return;
        }
        for (int i = 0; i < 5; i++) {
            pinImageViews[i].setImageResource(R.drawable.icon_pincode_01);
        }
        if (firstInput.equals(currentPinCode)) {
            pinEditText.setText("");
            if (isPinCodeLogin()) {
                messageTextView.setText(R.string.text_input_pin_number);
            } else {
                messageTextView.setText(R.string.text_new_input_pin_number);
            }
            newPinCodeMode = true;
            forgotPinCodeTextView.setVisibility(View.GONE);
        } else {
            pinEditText.setText("");
            // The toast is shown only while the fragment is still added to its activity.
            if (activity != null && isAdded()) {
                Toast.makeText(activity, activity.getResources().getString(R.string.text_error_not_match_pin_code), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Ends a two-entry new-PIN flow and returns without changes if either copy is empty. On a
     * match it saves the PIN and reports through the listener; with no listener nothing is saved
     * or reported. On a mismatch it restarts from the first entry.
     */
    private void confirmNewPinCode() {
        if (TextUtils.isEmpty(firstPinCode) || TextUtils.isEmpty(secondPinCode)) {
            return;
        }
        if (firstPinCode.equals(secondPinCode)) { //일치함.
            if (listener != null) {
                if (isReset()) {
                    // Reset mode always saves the new PIN, encoded with Util.aceEncode, before
                    // telling the host.
                    SharedPreferencesUtil.setPinCodeNumber(activity, Util.aceEncode(firstPinCode));
                    // PIN CODE 설정 후 로그인
                    if (isPinCodeLogin() && isReset()) {
                        // In login mode a reset finishes the login by sending the host straight to
                        // the main screen.
                        listener.onShowMainScreen(getLoginSessionData(), getLoginSuccessUserData(), getUserWorkerList(), getWorkerName(), getWalletTransactionList());
                    } else {
                        listener.onResetPinCode();
                    }
                } else {
                    // Outside reset, the PIN is saved only in checked mode or after a forgot-PIN
                    // success in pause-activity mode.
                    if (isChecked() || pauseForgotConfirmed) {
                        SharedPreferencesUtil.setPinCodeNumber(activity, Util.aceEncode(firstPinCode));
                    }
                    // The removal is committed and the back stack popped before the host is told.
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    fragmentManager.beginTransaction().remove(this).commit();
                    fragmentManager.popBackStack();

                    // Reports true when reached from the checked flow and false from the
                    // pause-activity flow, since that flow runs only when isChecked() is false.
                    listener.onPinCodeChecked(isChecked());
                }
            }
        } else { //일치하지 않음.
            if (activity != null && isAdded()) {
                Toast.makeText(activity, activity.getResources().getString(R.string.text_error_not_match_pin_code), Toast.LENGTH_SHORT).show();
            }
            // Clearing firstPinCode and firstInputDone makes the next five digits count as a fresh
            // first entry.
            firstPinCode = null;
            pinEditText.setText("");
            messageTextView.setText(R.string.text_new_input_pin_number);
            firstInputDone = false;
        }
    }

    /**
     * Login unlock. A match sends the host to the main screen with the login data from the
     * arguments. A mismatch resets the dots and the field and shows a toast. If no PIN is stored,
     * nothing changes and the digits stay in the field.
     */
    private void loginWithPinCode(String pinCodeInput) {
        if (TextUtils.isEmpty(pinCodeInput)) {
            return;
        }
        String storedPinCode = Util.aceDecode(SharedPreferencesUtil.getPinCodeNumber(activity));
        if (!TextUtils.isEmpty(storedPinCode)) {
            if (pinCodeInput.equals(storedPinCode)) {
                if (listener != null) {
                    listener.onShowMainScreen(getLoginSessionData(), getLoginSuccessUserData(), getUserWorkerList(), getWorkerName(), getWalletTransactionList());
                }
            } else {
                for (int i = 0; i < 5; i++) {
                    pinImageViews[i].setImageResource(R.drawable.icon_pincode_01);
                }
                pinEditText.setText("");
                if (activity != null && isAdded()) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.text_error_not_match_pin_code), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Unlock check for settings and pause modes. A match commits the fragment's removal, pops the
     * back stack and reports isEnabled() to the host. A mismatch waits another 500 ms before
     * clearing the dots and the field, so a wrong entry stays on screen about a second after the
     * fifth digit.
     */
    private void checkPinCodeInput(String pinCodeInput) {
        if (TextUtils.isEmpty(pinCodeInput)) {
            return;
        }
        String currentPinCode = Util.aceDecode(SharedPreferencesUtil.getPinCodeNumber(activity));
        if (currentPinCode.equals(pinCodeInput)) {
            if (listener != null) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                fragmentManager.beginTransaction().remove(this).commit();
                fragmentManager.popBackStack();

                listener.onPinCodeChecked(isEnabled());
            }
        } else {
            Handler handler = new Handler(){
                @Override        public void handleMessage(Message msg){
                    super.handleMessage(msg);
                    for (int i = 0; i < 5; i++) {
                        pinImageViews[i].setImageResource(R.drawable.icon_pincode_01);
                    }
                    pinEditText.setText("");
                    if (activity != null && isAdded()) {
                        Toast.makeText(activity, activity.getResources().getString(R.string.text_error_not_match_pin_code), Toast.LENGTH_SHORT).show();
                    }
                }
            };
            handler.sendEmptyMessageDelayed(0, 500);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Records the activity. On API levels below 23 it also binds the listener through
     * onAttachToContext, which applies the same interface check as onAttach(Context). It is final,
     * so subclasses cannot override it.
     */
    @Override
    public final void onAttach(Activity act) {
        super.onAttach(act);
        activity = act;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(activity);
        }
    }

    /**
     * Called when a fragment is first attached to its context.
     * {@link #onCreate(Bundle)} will be called after this.
     */
    @Override
    public void onAttach(Context context) {
        // activity is set only when the context is an Activity, while the interface check throws
        // for any host that does not implement OnSettingPinCodeFragmentListener.
        super.onAttach(context);

        if (context instanceof Activity){
            activity = (Activity) context;
        }
        if (!(context instanceof OnSettingPinCodeFragmentListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnSettingPinCodeFragmentListener");
        }
        listener = (OnSettingPinCodeFragmentListener) context;
    }

    /**
     * Clearing the listener makes the guards above skip host callbacks that arrive after detach,
     * such as delayed Handler messages or popup results.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (listener != null ) {
            listener = null;
        }
    }

    /**
     * Interface check used from the Activity overload; it throws rather than leaving listener
     * null.
     */
    protected void onAttachToContext(Context context) {
        if (!(context instanceof OnSettingPinCodeFragmentListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnSettingPinCodeFragmentListener");
        }
        listener = (OnSettingPinCodeFragmentListener) context;
    }
}
