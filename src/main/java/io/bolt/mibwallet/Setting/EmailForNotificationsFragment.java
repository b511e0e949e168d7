/*
 * Shows the e-mail-for-notifications screen. The code here inflates its layout, styles the status
 * bar, and forwards back-icon taps to the host through OnEmailForNotificationsFragmentListener.
 * onAttach stores the host activity before onCreate needs it for the status bar. onDetach drops
 * the listener, so the host is reachable only while attached. Attaching to a host that lacks the
 * listener interface throws a RuntimeException.
 */
package io.bolt.mibwallet.Setting;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import io.bolt.mibwallet.Base.MibFragment;
import io.bolt.mibwallet.R;

public class EmailForNotificationsFragment extends MibFragment
{

    private final static String TAG = "EmailForNotificationsFragment";

    private Activity activity = null;

    private View rootView = null;

    private OnEmailForNotificationsFragmentListener listener = null;

    public EmailForNotificationsFragment()
    {

    }

    /**
     * Builds the fragment with an empty argument bundle; the screen reads no arguments.
     */
    public static EmailForNotificationsFragment newInstance()
    {
        EmailForNotificationsFragment emailForNotificationsFragment = new EmailForNotificationsFragment();
        Bundle args = new Bundle();
        emailForNotificationsFragment.setArguments(args);
        return emailForNotificationsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Relies on onAttach having already stored the activity, which the fragment lifecycle
        // guarantees before onCreate.
        setStatusBar(activity, R.drawable.bg_tit_01_1);
        statusBarVisibility(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.mib_fragment_email_for_notifications, container, false);

        bindViews();

        return rootView;
    }

    private void bindViews()
    {
        // A null root, for example from a failed inflate, skips all binding. A missing back icon
        // only skips its click handler.
        if (rootView == null)
        {
            return;
        }

        ImageView imageView = (ImageView) rootView.findViewById(R.id.mib_fragment_email_for_notifications_back_image_view);
        if (imageView != null)
        {
            imageView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Guards against a tap after onDetach has cleared the listener.
                    if (listener != null)
                    {
                        listener.onBack();
                    }
                }
            });
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public final void onAttach(Activity activity)
    {
        super.onAttach(activity);
        this.activity = activity;

        // The listener check runs from this overload only below API 23, through onAttachToContext.
        // Newer versions do it in onAttach(Context).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            onAttachToContext(activity);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onAttach(Context context)
    {
        super.onAttach(context);

        if (context instanceof Activity)
        {
            this.activity = (Activity) context;
        }

        // Any host without OnEmailForNotificationsFragmentListener is rejected with a
        // RuntimeException at attach time.
        if (context instanceof OnEmailForNotificationsFragmentListener)
        {
            this.listener = (OnEmailForNotificationsFragmentListener) context;
        }
        else
        {
            throw new RuntimeException(context.toString() + " must implement OnEmailForNotificationsFragmentListener");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        if (this.listener != null)
        {
            this.listener = null;
        }
    }

    /**
     * Pre-API-23 copy of the listener check in onAttach(Context).
     */
    protected void onAttachToContext(Context context)
    {
        if (context instanceof OnEmailForNotificationsFragmentListener)
        {
            this.listener = (OnEmailForNotificationsFragmentListener) context;
        }
        else
        {
            throw new RuntimeException(context.toString() + " must implement OnEmailForNotificationsFragmentListener");
        }
    }

    public interface OnEmailForNotificationsFragmentListener
    {
        public abstract void onBack();
    }
}
