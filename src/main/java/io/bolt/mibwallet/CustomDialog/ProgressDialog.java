/*
 * A blocking progress dialog with a styled spinner-and-message layout. It is built entirely in the
 * constructor, so the message can be set before the dialog is shown. Back key presses are
 * swallowed. showProgressDialog() and hideProgressDialog check isShowing, and the message variants
 * ignore empty text.
 */
package io.bolt.mibwallet.CustomDialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.bolt.mibwallet.R;

public class ProgressDialog extends Dialog {
    private ProgressBar progressBar = null;
    private TextView messageTextView = null;

    public ProgressDialog(Context context) {
        super(context, R.style.CustomProgressDialog);
        setContentView(R.layout.mib_custom_progress_dialog);

        progressBar = findViewById(R.id.mib_custom_dialog_progress_bar);

        messageTextView = findViewById(R.id.mib_custom_dialog_progress_bar_text_view);
    }

    // 뒤로가기 키 입력 무시

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    public void showProgressDialog() {
        if (isShowing()) return;

        show();
    }

    /**
     * An empty or null message returns without showing anything, so callers that need the dialog
     * either way should use the no-argument form.
     */
    public void showProgressDialog(String message) {
        if (TextUtils.isEmpty(message)) return;

        messageTextView.setText(message);
        show();
    }

    public void hideProgressDialog() {
        if (isShowing()) {
            dismiss();
        }
    }

    public void setMessage(String message) {
        if (TextUtils.isEmpty(message)) return;

        messageTextView.setText(message);
    }
}
