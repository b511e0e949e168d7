/*
 * Runs a fingerprint scan through FingerPrintUtil to turn on fingerprint login. On success it
 * updates the screen; after repeated failures it closes. The authentication callbacks write the
 * shared authenticated flag, and both the back image and the back key read it. They return
 * RESULT_OK with true only after a success; otherwise the activity finishes without a result. It
 * also draws its own status bar image at the top of the content area.
 */
package io.bolt.mibwallet.FingerPrint;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import io.bolt.mibwallet.Base.MibActivity;
import io.bolt.mibwallet.R;
import io.bolt.mibwallet.Setting.SettingActivity;
import io.bolt.mibwallet.Utils.FingerPrintUtil;

/**
 * Lets the user register a fingerprint for login.
 */
public class RegisterFingerPrintLoginActivity extends MibActivity {
    private final static String TAG = "RegisterFingerPrintLoginActivity";

    public final static String EXTRA_IS_CHECKED_FINGER_PRINT_LOGIN = "extra_is_checked_finger_print_login";

    private ImageView statusImageView = null;
    private TextView successTitleView = null;
    private TextView messageView = null;
    private TextView successTextView = null;

    private boolean fingerPrintEnabled = false;
    /**
     * Set true only by a successful scan and reset by every error, failure or help event, so the
     * latest event wins.
     */
    private boolean authenticated = false;
    /**
     * With 2, the first two failures show messages carrying 2 and then 1, and the third failure
     * closes the screen.
     */
    private int remainingAttempts = 2;

    private FingerPrintUtil fingerPrintUtil = null;

    /**
     * FingerprintManager exists only from API 23, which is why onCreate and setupViews carry the M
     * annotations.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mib_activity_setting_finger_print_login);
        // This must come after setContentView, because setStatusBar reads the inflated layout as
        // the first child of the content view.
        setStatusBar(R.drawable.bg_tit_01_1);
        statusBarVisibility(true);
        // Created before setupViews, which calls initialize on it.
        fingerPrintUtil = new FingerPrintUtil(this);
        setupViews();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void setupViews() {
        ImageView backView = (ImageView) findViewById(R.id.mib_activity_setting_finger_print_login_back_image_view);
        if (backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same rule as onBackPressed: a result is set only after a successful scan.
                    if (authenticated) {
                        Intent intent = new Intent();
                        intent.putExtra(SettingActivity.EXTRA_IS_SETTING_FINGER_PRINT_LOGIN, authenticated);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        finish();
                    }
                }
            });
        }

        successTitleView = (TextView) findViewById(R.id.mib_activity_setting_finger_print_success_title_text_view);
        messageView = (TextView) findViewById(R.id.mib_activity_setting_finger_print_message_text_view);
        statusImageView = (ImageView) findViewById(R.id.mib_activity_setting_finger_print_image_view);
        successTextView = (TextView) findViewById(R.id.mib_activity_setting_finger_print_success_text_view);

        fingerPrintUtil.initialize(new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                Toast.makeText(RegisterFingerPrintLoginActivity.this, getString(R.string.text_message_register_finger_print), Toast.LENGTH_SHORT).show();
                // If any view is missing from the layout, the text stays unchanged, but the
                // success is still recorded below.
                if (successTitleView != null && messageView != null && statusImageView != null && successTextView != null) {
                    successTitleView.setText(R.string.text_use_finger_print_login);
                    messageView.setText(R.string.text_message_use_finger_print_login);
                    statusImageView.setImageResource(R.drawable.img_finger_02);
                    successTextView.setText(R.string.text_message_success_finger_print_login);
                }
                authenticated = true;
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                authenticated = false;
                handleFailure();
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                authenticated = false;
                handleFailure();
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                // Help hints are treated as failures, so they also use up an attempt.
                super.onAuthenticationHelp(helpCode, helpString);
                authenticated = false;
                handleFailure();
            }

        });
    }

    private void handleFailure() {
        if (remainingAttempts > 0) {
            // The toast shows the count from before the decrement.
            Toast.makeText(this, String.format(getString(R.string.text_error_register_finger_print), remainingAttempts), Toast.LENGTH_SHORT).show();
            remainingAttempts--;
            playBlinkAnimation();
        } else {
            finish();
        }
    }

    private void playBlinkAnimation() {
        Animation blinkAnimation = AnimationUtils.loadAnimation(this, R.anim.animation_blink);
        if (blinkAnimation != null && statusImageView != null) {
            statusImageView.startAnimation(blinkAnimation);
        }
    }

    @Override
    public void onBackPressed() {
        if (authenticated) {
            Intent intent = new Intent();
            intent.putExtra(SettingActivity.EXTRA_IS_SETTING_FINGER_PRINT_LOGIN, authenticated);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            finish();
        }
    }


    public void setStatusBar(int drawable) {

        // Below KitKat the window and layout are left untouched.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }

        // From Lollipop the status bar is drawn transparent by the app. On KitKat the
        // translucent-status flag is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // fitsSystemWindows pads the inflated layout so it starts below the status bar.
        ViewGroup contentArea = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        contentArea.setFitsSystemWindows(true);
        contentArea.setClipToPadding(true);

        ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);

        // Removes the bar added by an earlier call, so repeated calls keep only one. Index 1 is
        // where the addView below puts it.
        if (contentView.getChildCount() > 1) {
            contentView.removeViewAt(1);
        }

        // The height comes from the platform's own dimen. If it cannot be found, the value stays 0
        // and the image has no height.
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 0;

        if (resId != 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resId);
        }

        ImageView statusBar = new ImageView(this);
        android.widget.LinearLayout.LayoutParams params =
                new android.widget.LinearLayout.LayoutParams(
                        android.widget.LinearLayout.LayoutParams.MATCH_PARENT, statusBarHeight);

        statusBar.setLayoutParams(params);
        statusBar.setImageResource(drawable);
        // FIT_XY stretches the drawable to the full width and the status bar height.
        statusBar.setScaleType(ImageView.ScaleType.FIT_XY);
        // Appended after the layout, so the removal above finds it at index 1 on the next call.
        contentView.addView(statusBar);
    }
}
