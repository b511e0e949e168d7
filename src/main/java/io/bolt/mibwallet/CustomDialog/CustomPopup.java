/*
 * Shows a fixed-width, non-cancelable dialog whose layout and confirm behaviour follow an int type
 * given to the constructor. onCreate sizes the window and inflates the layout. initViews binds the
 * views and clicks, then applyPopupType hides parts of the layout for that type. Email types check
 * the address on confirm and pass it to handleEmail. The reset-password type runs in two stages,
 * with resetPasswordMode turning the second tap into a listener call. Results leave only through
 * OnCustomPopupListener, which is read at tap time.
 */
package io.bolt.mibwallet.CustomDialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import io.bolt.mibwallet.R;
import io.bolt.mibwallet.Utils.Util;

public class CustomPopup extends Dialog {
    private Context context = null;
    private TextView titleTextView = null;
    private TextView messageTextView = null;
    private TextView cancelTextView = null;

    private EditText emailEditText = null;
    private View messageView = null;
    private View lineView = null;
    private View progressView = null;

    private String title = null;
    private String message = null;

    /**
     * Set by showResetPasswordStep after a valid email in the reset-password type, so the next
     * confirm tap calls the listener instead of checking an email again. Nothing sets it back to
     * false.
     */
    private boolean resetPasswordMode = false;

    private OnCustomPopupListener listener = null;

    /**
     * Values for popupType. Only 1 and 2 act on the email, 4 and 5 hide the email field, and 3
     * swaps the message for a progress view. The one-argument constructor leaves popupType at 0,
     * which matches none of them.
     */
    public static final int CUSTOM_POPUP_FIND_ID = 1;
    public static final int CUSTOM_POPUP_RESET_PASSWORD = 2;
    public static final int CUSTOM_POPUP_CONNECT_LOADING = 3;
    public static final int CUSTOM_POPUP_SETTING_PIN_CODE = 4;
    public static final int CUSTOM_POPUP_CONFIRM = 5;
    private int popupType = 0;

    public CustomPopup(Context context) {
        super(context);
        this.context = context;
    }

    public CustomPopup(Context context, int type, String title, String message) {
        super(context);
        this.context = context;
        this.title = title;
        this.message = message;
        this.popupType = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside touches do not close the dialog; only cancel and the confirm
        // paths call dismiss.
        setCancelable(false);

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        WindowManager manager = (WindowManager)context.getApplicationContext().getSystemService(context.getApplicationContext().WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        int screenWidth = display.getWidth();
        double sizeRatio = 0.9;

        // Width is 90% of the display width, truncated by the int cast: 1080 px gives 972, and
        // 1081 px also gives 972 from 972.9.
        layoutParams.width = (int)(screenWidth * sizeRatio);

        getWindow().setAttributes(layoutParams);

        setContentView(R.layout.mib_dialog_popup);

        initViews();
    }

    private void initViews() {
        titleTextView = findViewById(R.id.mib_dialog_popup_title_text_view);
        if (titleTextView != null) {
            titleTextView.setText(title);
        }

        messageTextView = findViewById(R.id.mib_dialog_popup_message_text_view);
        if (messageTextView != null) {
            messageTextView.setText(message);
        }

        emailEditText = findViewById(R.id.mib_dialog_popup_email_edit_text);

        cancelTextView = findViewById(R.id.mib_dialog_popup_cancel_text_view);
        if (cancelTextView != null) {
            cancelTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        TextView confirmTextView = findViewById(R.id.mib_dialog_popup_confirm_text_view);
        if (confirmTextView != null) {
            confirmTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The reset-mode check comes first because in that stage the email field is
                    // hidden and holds the address already accepted. Types 4 and 5 never read the
                    // email; every other type, including 3 and 0, goes on to email validation.
                    if (resetPasswordMode && popupType == CUSTOM_POPUP_RESET_PASSWORD) {
                        confirmResetPassword();
                    } else {
                        if (popupType == CUSTOM_POPUP_SETTING_PIN_CODE) {
                            confirmPinCodeSetting();
                        } else if(popupType == CUSTOM_POPUP_CONFIRM) {
                            dismiss();
                        } else {
                            String email = emailEditText.getText().toString();
                            if (TextUtils.isEmpty(email)) {
                                Toast.makeText(context, context.getString(R.string.text_error_empty_email), Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // Empty and malformed addresses show the same toast; only an address
                            // that Util.checkEmail accepts reaches handleEmail.
                            if (Util.checkEmail(email)) {
                                handleEmail(email);
                            } else {
                                Toast.makeText(context, context.getString(R.string.text_error_empty_email), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            });
        }

        messageView = findViewById(R.id.mib_dialog_popup_message_view);
        lineView = findViewById(R.id.mib_dialog_popup_line_view);
        progressView = findViewById(R.id.mib_dialog_popup_progress_view);

        applyPopupType();
    }

    /**
     * Needs the view lookups done first. Type 5 makes the title INVISIBLE rather than GONE, so the
     * title keeps its space.
     */
    private void applyPopupType() {
        if (popupType == CUSTOM_POPUP_CONNECT_LOADING) {
            if (messageView != null && progressView != null) {
                messageView.setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);
            }
        }
        else if(popupType == CUSTOM_POPUP_SETTING_PIN_CODE){
            if (emailEditText != null && lineView != null) {
                emailEditText.setVisibility(View.GONE);
                lineView.setVisibility(View.GONE);
            }
        }
        else if(popupType == CUSTOM_POPUP_CONFIRM){
            titleTextView.setVisibility(View.INVISIBLE);
            emailEditText.setVisibility(View.GONE);
            cancelTextView.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        }
    }

    /**
     * Second stage of the reset-password type; with no listener set the tap does nothing and the
     * dialog stays open.
     */
    private void confirmResetPassword() {
        if (listener != null) {
            listener.onResetPassword();
            dismiss();
            hideKeyboard();
        }
    }

    /**
     * Calls the same onResetPassword callback as the reset step; with no listener there is no
     * dismiss.
     */
    private void confirmPinCodeSetting() {
        if (listener != null) {
            listener.onResetPassword();
            dismiss();
            hideKeyboard();
        }
    }

    /**
     * Only types 1 and 2 do anything here; other types pass validation and leave the dialog open.
     */
    private void handleEmail(String email) {
        if (TextUtils.isEmpty(email)) return;

        switch (popupType) {
            case CUSTOM_POPUP_FIND_ID:
                findId(email);
                break;
            case CUSTOM_POPUP_RESET_PASSWORD:
                // There is no dismiss here: the dialog stays up in its second stage, and the
                // keyboard is hidden because the email field is now gone.
                showResetPasswordStep(email);
                hideKeyboard();
                break;
        }
    }

    private void findId(String email) {
        if (listener != null) {
            listener.onSuccessEmail(email);
            dismiss();
        }
    }

    private void showResetPasswordStep(String email) {
        if (TextUtils.isEmpty(email)) return;

        titleTextView.setText(R.string.text_title_reset_password);
        // The message resource is used as a String.format pattern with the email as its single
        // argument.
        messageTextView.setText(String.format(context.getString(R.string.text_message_confirm_security_code), email));
        emailEditText.setVisibility(View.GONE);
        lineView.setVisibility(View.GONE);
        resetPasswordMode = true;
    }

    public void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(emailEditText.getWindowToken(), 0);
    }

    public void setOnCustomPopupListener(OnCustomPopupListener listener) {
        this.listener = listener;
    }

    /**
     * onSuccessEmail gets the validated address for the find-ID type; onResetPassword fires for
     * the second reset-password stage and for the PIN-code type.
     */
    public interface OnCustomPopupListener {
        void onSuccessEmail(String email);
        void onResetPassword();
    }
}
