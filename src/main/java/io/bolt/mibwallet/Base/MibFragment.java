package io.bolt.mibwallet.Base;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.WindowManager;

/**
 * Base of every fragment: status bar, keyboard and the no-network notice of its activity.
 */
public class MibFragment extends Fragment {

    /**
     * Draws the status bar transparent over the given drawable.
     */
    public void setStatusBar(Activity activity, int drawable) {
        if (activity == null) return;

        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        activity.getWindow().setBackgroundDrawableResource(drawable);
    }

    public void statusBarVisibility(boolean show) {
        Activity activity = getActivity();
        if (activity instanceof MibActivity) {
            ((MibActivity) activity).statusBarVisibility(show);
        }
    }

    public void hideKeyboard(Activity activity) {
        if (activity instanceof MibActivity) {
            ((MibActivity) activity).hideKeyboard(activity);
        }
    }

    /**
     * Tells the user there is no network; with finish set, the screen closes once it is confirmed.
     */
    public void disConnectNetworkDialog(boolean finish) {
        MibActivity.showDisconnectNetworkDialog(getActivity(), finish);
    }
}
