/*
 * Shows a fixed-width fingerprint animation dialog that reports success on a timer, not from any
 * sensor result in this class. The constructor flag picks the animation direction and the message
 * text. initViews then posts a delayed message whose handler calls
 * OnFingerPrintAuthPopupListener.onSuccess three seconds later. The dialog never dismisses itself,
 * so the caller closes it from the callback.
 */
package io.bolt.mibwallet.CustomDialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import io.bolt.mibwallet.R;

public class FingerPrintAuthPopup extends Dialog {
    private Context context = null;
    private boolean fingerPrintRegistered = false;

    private OnFingerPrintAuthPopupListener listener = null;

    public FingerPrintAuthPopup(Context context, boolean fingerPrintRegistered) {
        super(context);
        this.context = context;
        this.fingerPrintRegistered = fingerPrintRegistered;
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

        setContentView(R.layout.mib_dialog_finger_print_auth_popup);

        initViews();
    }

    private void initViews() {
        LottieAnimationView animationView = findViewById(R.id.mib_dialog_finger_print_auth_animation_view);
        if (animationView != null) {
            // A speed of -1 plays the Lottie animation backwards, so registering and unregistering
            // show the same animation in opposite directions.
            float speed = fingerPrintRegistered ? -1.0f : 1.0f;
            animationView.setSpeed(speed);
        }

        TextView textView = findViewById(R.id.mib_dialog_finger_print_auth_text_view);
        if (textView != null) {
            textView.setText(fingerPrintRegistered ? context.getString(R.string.text_message_register_finger_print) : context.getString(R.string.text_message_unregister_finger_print));
        }

        // The no-argument Handler binds to the looper of the thread running onCreate, the UI
        // thread, so onSuccess runs there. The listener is read when the message arrives, so a
        // listener set up to 3000 ms after onCreate still gets the call.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (listener != null) {
                    listener.onSuccess();
                }
            }
        };

        handler.sendEmptyMessageDelayed(0, 3000);
    }

    public void setOnFingerPrintAuthPopupListener(OnFingerPrintAuthPopupListener listener) {
        this.listener = listener;
    }

    public interface OnFingerPrintAuthPopupListener {
        void onSuccess();
    }
}
