/*
 * Base screen with helpers shared by subclasses and by MibFragment: it toggles full-screen to hide
 * or show the status bar, and it drops the soft keyboard of whatever view has focus. It also shows
 * the no-network popup. The popup logic is a static method that takes any activity, so fragments
 * reuse it for their host.
 */
package io.bolt.mibwallet.Base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import io.bolt.mibwallet.CustomDialog.CustomPopup;
import io.bolt.mibwallet.R;

/**
 * Base of every screen: status bar, keyboard and the no-network notice.
 */
public class MibActivity extends FragmentActivity {

    /**
     * Setting FLAG_FULLSCREEN hides the status bar, and clearing it shows the bar again.
     */
    public void statusBarVisibility(boolean show) {
        if (show) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // The window token comes from the focused view, so with nothing focused there is no
        // keyboard to close.
        if (view == null) return;

        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void disConnectNetworkDialog() {
        // From an activity the notice never closes the screen.
        showDisconnectNetworkDialog(this, false);
    }

    /**
     * Tells the user there is no network. With finish set, the screen closes once it is confirmed.
     */
    static void showDisconnectNetworkDialog(final Activity activity, boolean finish) {
        // A finishing or absent activity has no usable window for a dialog, so nothing is shown.
        if (activity == null || activity.isFinishing()) return;

        // A confirm-type popup with an empty title, carrying only the message.
        CustomPopup popup = new CustomPopup(activity, CustomPopup.CUSTOM_POPUP_CONFIRM, "",
                activity.getString(R.string.text_error_message_disconnect_network));
        if (finish) {
            popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // A dismiss listener fires on every way the popup closes, not only the confirm
                    // button, so any dismissal finishes the activity.
                    activity.finish();
                }
            });
        }
        popup.show();
    }
}
