/*
 * Runs fingerprint authentication in one of three modes chosen by the fragment arguments: login,
 * pause lock, or a settings flow that turns fingerprint login on or off. setupViews sets the texts
 * and the back and PIN controls for the mode, then gives FingerPrintUtil a callback that updates
 * those same view fields and reports the outcome to the host activity through the listener
 * interface. The failure and help callbacks share remainingAttempts, which counts down from 4
 * before control passes to PIN entry or onFail. onCreate builds the FingerPrintUtil, onPause drops
 * it and sets paused, and onResume builds a new one and reruns setupViews so a fresh callback is
 * registered.
 */
package io.bolt.mibwallet.FingerPrint;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import io.bolt.mibwallet.Base.MibFragment;
import io.bolt.mibwallet.CustomDialog.FingerPrintAuthPopup;
import io.bolt.mibwallet.Data.TransactionData;
import io.bolt.mibwallet.R;
import io.bolt.mibwallet.Utils.FingerPrintUtil;
import io.bolt.mibwallet.Utils.SharedPreferencesUtil;

import java.util.ArrayList;

public class RegisterFingerPrintLoginFragment extends MibFragment
{
    private static final String TAG = "RegisterFingerPrintLoginFragment";

    private View rootView = null;
    private ImageView fingerPrintImageView = null;
    private TextView successTitleText = null;
    private TextView messageText = null;
    private TextView successText = null;
    private TextView pinCodeText = null;
    /**
     * Decremented once per failure or help event, and only while above zero and attached. Starting
     * at 4, the toasts show 4, 3, 2 and 1, and the fifth event takes the fallback branch. Only the
     * initializer sets it, so a rerun of setupViews on resume does not restore it.
     */
    private int remainingAttempts = 4;
    /**
     * Set by onPause and cleared by onResume, so the first resume after creation does not rebuild
     * the views a second time.
     */
    private boolean paused = false;
    /**
     * Host activity captured in onAttach, which runs before onCreate. It is the context for
     * FingerPrintUtil, toasts, preferences and the popup.
     */
    private Activity activity = null;
    /**
     * The host activity, cleared in onDetach so the null checks skip callbacks that arrive after
     * detach.
     */
    private OnRegisterFingerPrintLoginFragmentListener listener = null;
    private FingerPrintUtil fingerPrintUtil = null;

    /**
     * The host activity must implement this interface, because onAttach throws a RuntimeException
     * otherwise.
     */
    public interface OnRegisterFingerPrintLoginFragmentListener
    {
        void onShowMainScreen(ArrayList<TransactionData> transactionList);

        void onFail();

        void onBack(boolean isChecked);

        void onShowPinCodeLoginScreen();

        void onShowPinCodeLoginScreen(ArrayList<TransactionData> transactionList);
    }

    /**
     * Settings mode: isChecked is the fingerprint-login value written to preferences once the
     * confirmation popup reports success.
     */
    public static RegisterFingerPrintLoginFragment newInstance(boolean isChecked)
    {
        RegisterFingerPrintLoginFragment fragment = new RegisterFingerPrintLoginFragment();
        Bundle args = new Bundle();
        args.putBoolean("arg_is_checked", isChecked);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Pause-lock mode: a successful scan finishes the host activity, and the back button is
     * hidden.
     */
    public static RegisterFingerPrintLoginFragment newInstance(boolean isChecked, boolean isPauseActivity)
    {
        RegisterFingerPrintLoginFragment fragment = new RegisterFingerPrintLoginFragment();
        Bundle args = new Bundle();
        args.putBoolean("arg_is_checked", isChecked);
        args.putBoolean("arg_is_pause_activity", isPauseActivity);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Login mode: the transaction list is serialized into the arguments and passed on unchanged to
     * the main screen or to the PIN screen.
     */
    public static RegisterFingerPrintLoginFragment newInstance(boolean isFingerPrintLogin, ArrayList<TransactionData> transactionList)
    {
        RegisterFingerPrintLoginFragment fragment = new RegisterFingerPrintLoginFragment();
        Bundle args = new Bundle();
        args.putBoolean("arg_is_finger_print_login", isFingerPrintLogin);
        args.putSerializable("arg_transaction_list_data", transactionList);
        fragment.setArguments(args);
        return fragment;
    }

    // get values from parent Activity or Fragment
    private boolean isChecked()
    {
        // A missing key or missing arguments both give false, so a fragment built without this
        // flag acts as the unchecked settings case.
        boolean isChecked = false;
        Bundle args = getArguments();
        if(args != null)
        {
            isChecked = args.getBoolean("arg_is_checked");
        }
        return isChecked;
    }

    private boolean isFingerPrintLogin()
    {
        boolean isFingerPrintLogin = false;
        Bundle args = getArguments();
        if(args != null)
        {
            isFingerPrintLogin = args.getBoolean("arg_is_finger_print_login");
        }
        return isFingerPrintLogin;
    }

    private ArrayList<TransactionData> getTransactionList()
    {
        // Stays null unless the login factory supplied the list, so listeners in the other modes
        // can receive null.
        ArrayList<TransactionData> list = null;
        Bundle args = getArguments();
        if(args != null)
        {
            list = (ArrayList<TransactionData>) args.getSerializable("arg_transaction_list_data");
        }
        return list;
    }

    private boolean isPauseActivity()
    {
        boolean isPause = false;
        Bundle args = getArguments();
        if(args != null)
        {
            isPause = args.getBoolean("arg_is_pause_activity");
        }
        return isPause;
    }

    @Override
    @RequiresApi(Build.VERSION_CODES.M)
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // activity is already set here because onAttach runs before onCreate.
        setStatusBar(activity, R.drawable.bg_tit_01_1);
        statusBarVisibility(true);

        // Built once here. onStart builds another only if this reference was cleared in between.
        fingerPrintUtil = new FingerPrintUtil(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.mib_fragment_setting_finger_print_login, container, false);

        // Needs both rootView and fingerPrintUtil, which is why onCreate must create the util
        // first.
        setupViews();

        return rootView;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void setupViews()
    {
        // Guards reruns from onResume in case the view was never inflated.
        if(rootView == null)
        {
            return;
        }

        ImageView imageView = rootView.findViewById(R.id.mib_fragment_setting_finger_print_login_back_image_view);
        if(imageView != null)
        {
            // Only settings mode shows a back button. It reports the currently stored preference
            // rather than the argument, so going back leaves the setting unchanged.
            if(isFingerPrintLogin())
            {
                imageView.setVisibility(View.INVISIBLE);
            }
            else if(isPauseActivity())
            {
                imageView.setVisibility(View.INVISIBLE);
            }
            else
            {
                imageView.setVisibility(View.VISIBLE);
                imageView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (listener != null)
                        {
                            boolean isChecked = SharedPreferencesUtil.getFingerPrintLogin(activity);

                            listener.onBack(isChecked);
                        }
                    }
                });
            }
        }

        TextView textView = rootView.findViewById(R.id.mib_fragment_setting_finger_print_login_title_text_view);
        if(textView != null)
        {
            // With isChecked true in settings mode, no branch matches, so the title keeps the text
            // from the layout.
            if(isFingerPrintLogin())
            {
                textView.setText(R.string.app_name);
            }
            else if(!isChecked())
            {
                textView.setText(R.string.text_fingerprint_authentication);
            }
        }

        successTitleText = rootView.findViewById(R.id.mib_fragment_setting_finger_print_success_title_text_view);
        messageText = rootView.findViewById(R.id.mib_fragment_setting_finger_print_message_text_view);
        // Mode precedence is login first, then unchecked, then checked. Pause mode is not tested
        // here, so it takes the unchecked or checked texts according to its isChecked argument.
        if(successTitleText != null && messageText != null)
        {
            if(isFingerPrintLogin())
            {
                successTitleText.setText(R.string.text_fingerprint_authentication);
                messageText.setText(R.string.text_message_mib_use_finger_print_auth);
            }
            else if(!isChecked())
            {
                successTitleText.setText(R.string.text_title_message_use_finger_print);
                messageText.setText(R.string.text_message_unlock_finger_print);
            }
            else
            {
                successTitleText.setText(R.string.text_register_finger_print);
                messageText.setText(R.string.text_message_finger_print_login);
            }
        }

        fingerPrintImageView = rootView.findViewById(R.id.mib_fragment_setting_finger_print_image_view);
        successText = rootView.findViewById(R.id.mib_fragment_setting_finger_print_success_text_view);
        if(successText != null)
        {
            // Hidden in login mode until a scan succeeds, then made visible in the success
            // handler.
            successText.setVisibility(isFingerPrintLogin() ? View.GONE : View.VISIBLE);
            if(!isFingerPrintLogin() && !isChecked())
            {
                successText.setText(R.string.text_message_3_finger_print_login);
            }
        }

        // The callback writes to successTitleText, messageText, fingerPrintImageView, successText
        // and pinCodeText. Each is looked up in this method before authentication results normally
        // arrive.
        fingerPrintUtil.initialize(new FingerprintManager.AuthenticationCallback()
        {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result)
            {
                super.onAuthenticationSucceeded(result);
                // Login mode shows the success image and text, then waits 500 ms before handing
                // off, so the success state is visible before the main screen replaces it.
                if(isFingerPrintLogin())
                {
                    successTitleText.setText(R.string.text_title_message_use_finger_print);
                    messageText.setVisibility(View.INVISIBLE);
                    fingerPrintImageView.setImageResource(R.drawable.img_finger_02);
                    successText.setVisibility(View.VISIBLE);
                    successText.setText(R.string.text_message_success_finger_print_login);

                    new Handler()
                    {
                        @Override
                        public void handleMessage(Message msg)
                        {
                            super.handleMessage(msg);
                            if (listener != null)
                            {
                                // Re-checks listener because the fragment may detach during the
                                // 500 ms delay.
                                listener.onShowMainScreen(getTransactionList());
                            }
                        }
                    }.sendEmptyMessageDelayed(0, 500);
                }
                else if(isPauseActivity())
                {
                    // In pause mode, success just closes the host activity and nothing is
                    // persisted.
                    activity.finish();
                }
                else
                {
                    boolean isChecked = isChecked();

                    // Both settings branches show the same success image and text. Only the title
                    // differs, and the unchecked case also hides the message.
                    if(isChecked)
                    {
                        successTitleText.setText(R.string.text_use_finger_print_login);
                        messageText.setText(R.string.text_message_use_finger_print_login);
                        fingerPrintImageView.setImageResource(R.drawable.img_finger_02);
                        successText.setText(R.string.text_message_success_finger_print_login);
                    }
                    else
                    {
                        successTitleText.setText(R.string.text_message_unlogin_finger_print);
                        messageText.setVisibility(View.INVISIBLE);
                        fingerPrintImageView.setImageResource(R.drawable.img_finger_02);
                        successText.setText(R.string.text_message_success_finger_print_login);
                    }

                    // The popup cannot be cancelled, so its onSuccess is the only exit. The
                    // preference is written and onBack is sent only after that confirmation, not
                    // on the scan itself.
                    final FingerPrintAuthPopup popup = new FingerPrintAuthPopup(activity, isChecked());
                    popup.setOnFingerPrintAuthPopupListener(new FingerPrintAuthPopup.OnFingerPrintAuthPopupListener()
                    {
                        @Override
                        public void onSuccess()
                        {
                            boolean isChecked = isChecked();
                            SharedPreferencesUtil.setFingerPrintLogin(activity, isChecked);
                            if (listener != null)
                            {
                                listener.onBack(isChecked);
                            }

                            popup.dismiss();
                        }
                    });
                    popup.setCancelable(false);
                    popup.show();
                }
            }

            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString)
            {
                super.onAuthenticationError(errMsgId, errString);
                // Cancellation errors are ignored. Any other error shows the error title in red
                // and toasts the system message, but only while attempts remain; once the count
                // reaches zero the error changes nothing on screen.
                if(errMsgId != FingerprintManager.FINGERPRINT_ERROR_CANCELED)
                {
                    if(remainingAttempts > 0)
                    {
                        successTitleText.setText(R.string.text_error_finger_print_authentication_count_exceeded);
                        // An eight-digit hex colour in ARGB order, with the leading FF making it
                        // fully opaque.
                        successTitleText.setTextColor(Color.parseColor("#FFD22424"));
                        messageText.setVisibility(View.INVISIBLE);

                        if(activity != null && isAdded())
                        {
                            Toast.makeText(activity, errString, Toast.LENGTH_SHORT).show();
                        }
                        if(isFingerPrintLogin())
                        {
                            // Only login mode reveals the PIN link here. Pause mode gives the link
                            // a click handler but keeps it hidden.
                            pinCodeText.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onAuthenticationFailed()
            {
                super.onAuthenticationFailed();
                // A rejected finger uses one attempt.
                handleAuthenticationFailed();
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString)
            {
                super.onAuthenticationHelp(helpMsgId, helpString);
                // Help events, such as a partial or dirty scan, also use an attempt, so they count
                // toward the same limit as rejected fingers.
                handleAuthenticationFailed();
            }
        });

        pinCodeText = (TextView) rootView.findViewById(R.id.mib_fragment_setting_finger_print_input_pin_code_text_view);
        if(pinCodeText != null)
        {
            if(isFingerPrintLogin())
            {
                pinCodeText.setVisibility(View.GONE);

                pinCodeText.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (listener != null)
                        {
                            listener.onShowPinCodeLoginScreen(getTransactionList());
                        }
                    }
                });
            }
            else if(isPauseActivity())
            {
                pinCodeText.setVisibility(View.GONE);

                pinCodeText.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (listener != null)
                        {
                            listener.onShowPinCodeLoginScreen();
                        }
                    }
                });
            }
            else
            {
                pinCodeText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shared by the failed and help callbacks. It spends one attempt with a toast and a blink, and
     * after the last one it ends fingerprint entry according to the mode.
     */
    private void handleAuthenticationFailed()
    {
        if(remainingAttempts > 0) // 4번 지문 인식시도 횟수
        {
            if(activity != null && isAdded())
            {
                // The toast shows the count before the decrement, so the first failure shows 4 and
                // the last shows 1.
                Toast.makeText(activity, String.format(activity.getResources().getString(R.string.text_error_register_finger_print), remainingAttempts), Toast.LENGTH_SHORT).show();
                remainingAttempts--;//차감

                startBlinkAnimation();
            }
        }
        else
        {
            // Without a listener, an exhausted count does nothing, and later failures keep landing
            // here.
            if (listener != null)
            {
                if(fingerPrintUtil != null)
                {
                    // Dropping the util reference stops onResume's rebuild from depending on it.
                    // onStart will build a new one if the fragment restarts.
                    fingerPrintUtil = null;
                }

                // Login and pause modes fall back to PIN entry: the login PIN screen, or the pause
                // lock that returns to the screen left. Settings mode reports onFail instead.
                if(isFingerPrintLogin() || isPauseActivity())
                {
                    if(listener != null)
                    {
                        if(isPauseActivity()) listener.onShowPinCodeLoginScreen();
                        else listener.onShowPinCodeLoginScreen(getTransactionList());
                    }
                }
                else
                {
                    // Settings mode has no PIN fallback, so the host decides what a failed
                    // registration means.
                    listener.onFail();
                }
            }
        }
    }

    private void startBlinkAnimation()
    {
        // Loaded each time it is needed. A null animation or image view simply skips the blink.
        Animation alphaAnimation = AnimationUtils.loadAnimation(activity, R.anim.animation_blink);
        if(alphaAnimation != null && fingerPrintImageView != null)
        {
            fingerPrintImageView.startAnimation(alphaAnimation);
        }
    }

    /**
     * Platforms below API 23 call only this overload, so the listener is bound here through
     * onAttachToContext. Newer platforms bind it in onAttach(Context).
     */
    @Override
    public final void onAttach(Activity activity)
    {
        super.onAttach(activity);
        this.activity = activity;

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            onAttachToContext(activity);
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // Keeps activity set even on paths where only the Context overload is called.
        if(context instanceof Activity)
        {
            this.activity = (Activity)context;
        }

        if (context instanceof OnRegisterFingerPrintLoginFragmentListener)
        {
            listener = (OnRegisterFingerPrintLoginFragmentListener) context;
        }
        else
        {
            // Fails attach immediately, so every later callback can assume the host implements the
            // interface.
            throw new RuntimeException(context.toString() + " must implement OnRegisterFingerPrintLoginFragmentListener");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Callbacks still pending after this point, such as the delayed login handoff, find a null
        // listener and do nothing.
        if(listener != null)
        {
            listener = null;
        }
    }

    /**
     * The pre-API 23 twin of the listener check in onAttach(Context), with the same
     * RuntimeException on a mismatch.
     */
    protected void onAttachToContext(Context context)
    {
        if (context instanceof OnRegisterFingerPrintLoginFragmentListener)
        {
            listener = (OnRegisterFingerPrintLoginFragmentListener) context;
        }
        else
        {
            throw new RuntimeException(context.toString() + " must implement OnRegisterFingerPrintLoginFragmentListener");
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Tells onResume to rebuild the util and rerun setupViews.
        paused = true;

        // Dropping the reference here means the resumed fragment registers its callback on a new
        // FingerPrintUtil.
        if(fingerPrintUtil != null)
        {
            fingerPrintUtil = null;
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Also cleared here, for the case where the fragment is destroyed without passing through
        // onPause first.
        if(fingerPrintUtil != null)
        {
            fingerPrintUtil = null;
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onStart()
    {
        super.onStart();

        // After a pause and a stop, this creates a util, and onResume then replaces it with
        // another one before rerunning setupViews.
        if(fingerPrintUtil == null)
        {
            fingerPrintUtil = new FingerPrintUtil(activity);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onResume()
    {
        super.onResume();

        // Only a resume that follows a pause rebuilds anything. The rebuild also resets the texts
        // and controls for the mode, but remainingAttempts keeps its current value.
        if(paused)
        {
            fingerPrintUtil = new FingerPrintUtil(activity);
            setupViews();
            paused = false;
        }
    }
}
