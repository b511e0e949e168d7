/*
 * Shows a fixed-width dialog in one of two modes chosen by the type constant: entering a new
 * wallet name, or confirming wallet deletion. initViews wires cancel and confirm, then shows only
 * the section and title for that mode. The confirm tap hands the entered name to onWalletReName or
 * calls onDeleteConfirm. The dialog does not close itself on confirm, so the listener decides when
 * to dismiss it.
 */
package io.bolt.mibwallet.CustomDialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import io.bolt.mibwallet.R;
import io.bolt.mibwallet.SQLDB.DbOpenHelper;

public class ReNamePopup extends Dialog {
    private Context context = null;
    private View renameView = null;
    private View deleteView = null;

    private TextView titleTextView = null;
    private EditText nameEditText = null;

    private String title = null;
    private String message = null;

    private int popupType = 0;

    private OnReNamePopupListener listener = null;
    private DbOpenHelper dbHelper;

    /**
     * Any other type leaves both sections hidden, uses the rename title and makes confirm do
     * nothing.
     */
    public static final int RE_NAME_CUSTOM_POPUP_RENAME = 1;
    public static final int RE_NAME_CUSTOM_POPUP_DELETE_WALLET = 2;

    public ReNamePopup(Context context, int type) {
        super(context);
        this.context = context;
        popupType = type;
    }

    public ReNamePopup(Context context, int type, String title, String message) {
        super(context);
        this.context = context;
        this.title = title;
        this.message = message;
        popupType = type;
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


        // Width is 90% of the display width after int truncation; for example, 720 px gives 648.
        layoutParams.width = (int)(screenWidth * sizeRatio);

        getWindow().setAttributes(layoutParams);

        setContentView(R.layout.mib_dialog_re_name);

        dbHelper = new DbOpenHelper(context);

        initViews();
    }

    private void initViews() {
        TextView cancelTextView = findViewById(R.id.mib_dialog_re_name_cancel_text_view);
        if (cancelTextView != null) {
            cancelTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        TextView confirmTextView = findViewById(R.id.mib_dialog_re_name_confirm_text_view);
        if (confirmTextView != null) {
            confirmTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // nameEditText is assigned later in initViews, but before any click can
                    // happen, so the click sees the bound field. An empty name shows a toast and
                    // stops. Otherwise the name goes to the listener untrimmed, so a name made
                    // only of spaces is passed on.
                    if (popupType == RE_NAME_CUSTOM_POPUP_RENAME) {
                        if (TextUtils.isEmpty(nameEditText.getText().toString())) {
                            Toast.makeText(context, context.getString(R.string.text_error_message_input_wallet_new_name), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if(listener != null){
                            listener.onWalletReName(nameEditText.getText().toString());
                        }
                    } else {
                        if (popupType == RE_NAME_CUSTOM_POPUP_DELETE_WALLET) {
                            if (listener != null) {
                                listener.onDeleteConfirm();
                            }
                        }
                    }
                }
            });
        }

        renameView = findViewById(R.id.mib_dialog_re_name_view);
        if (renameView != null) {
            // GONE rather than INVISIBLE, so the hidden section takes no space.
            renameView.setVisibility(popupType == RE_NAME_CUSTOM_POPUP_RENAME ? View.VISIBLE : View.GONE);
        }

        nameEditText = findViewById(R.id.mib_dialog_re_name_edit_text);
        if (nameEditText != null) {
            // Names are capped at 10 characters; longer typed or pasted text is cut to 10.
            nameEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(10)});

            // TextWatcher for editText
            final TextWatcher fieldTextWatcher = new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            };
            nameEditText.addTextChangedListener(fieldTextWatcher);
        }

        deleteView = findViewById(R.id.mib_dialog_re_name_delete_view);
        if (deleteView != null) {
            deleteView.setVisibility(popupType == RE_NAME_CUSTOM_POPUP_DELETE_WALLET ? View.VISIBLE : View.GONE);
        }

        titleTextView = findViewById(R.id.mib_dialog_re_name_title_text_view);
        if (titleTextView != null) {
            // Delete mode gets the caution title; every other type, including an unknown one, gets
            // the rename title.
            titleTextView.setText(popupType == RE_NAME_CUSTOM_POPUP_DELETE_WALLET ? context.getString(R.string.text_caution) : context.getString(R.string.text_title_re_name));
        }
    }

    /**
     * The listener is read at tap time, so it can be set before or after show; without it, confirm
     * does nothing.
     */
    public void setOnReNamePopupListener(OnReNamePopupListener listener) {
        this.listener = listener;
    }

    public interface OnReNamePopupListener {
        void onWalletReName(String newName);
        void onDeleteConfirm();
    }
}
