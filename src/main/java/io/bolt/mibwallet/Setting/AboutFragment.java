/*
 * Shows the about screen. It fills a message text with the installed app's version name, opens a
 * fixed web address in a browser when the address text is tapped, and passes back-icon taps to the
 * host through OnAboutFragmentListener. The host activity is captured in onAttach, which runs
 * before onCreate uses it for the status bar. The listener is held only between attach and detach.
 * A host that does not implement the listener makes attaching throw a RuntimeException, so any
 * activity showing this fragment must implement onBack.
 */
package io.bolt.mibwallet.Setting;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.bolt.mibwallet.Base.MibFragment;
import io.bolt.mibwallet.R;
import io.bolt.mibwallet.Utils.MibLog;

public class AboutFragment extends MibFragment
{

    private final static String TAG = "AboutFragment";

    /**
     * Host activity, set during attach. The status bar call, the package lookup and the string
     * formatting below all read it.
     */
    private Activity activity = null;

    private View rootView = null;

    private OnAboutFragmentListener listener = null;

    public AboutFragment()
    {

    }

    public static AboutFragment newInstance()
    {
        AboutFragment aboutFragment = new AboutFragment();
        Bundle args = new Bundle();
        aboutFragment.setArguments(args);
        return aboutFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Styles the status bar through the MibFragment base. The activity field is already set
        // here because the fragment lifecycle runs onAttach before onCreate.
        setStatusBar(activity, R.drawable.bg_tit_01_1);
        statusBarVisibility(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.mib_fragment_about, container, false);

        bindViews();

        return rootView;
    }

    private void bindViews()
    {
        // Returns early if inflation gave no root. Each view lookup below is also null-checked, so
        // a layout without that view just skips that binding.
        if (rootView == null)
        {
            return;
        }

        ImageView imageView = (ImageView) rootView.findViewById(R.id.mib_fragment_about_back_image_view);
        if (imageView != null)
        {
            imageView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The listener is cleared in onDetach, so a tap that arrives after detach does
                    // nothing.
                    if (listener != null)
                    {
                        listener.onBack();
                    }
                }
            });
        }

        TextView textView = (TextView) rootView.findViewById(R.id.mib_fragment_about_message_text_view);
        if (textView != null)
        {
            PackageInfo pInfo = null;
            try
            {
                // Flag 0 asks only for basic package info, which is enough to read the version
                // name from the installed manifest.
                pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);

            } catch (Exception e)
            {
                e.printStackTrace();
            }

            String versionName = pInfo.versionName;
            // A null or empty version name leaves the layout's own text in place. Otherwise the
            // name fills the format placeholder in text_about_message; for example, a %s in that
            // string becomes 1.2.0 for version 1.2.0.
            if (!TextUtils.isEmpty(versionName))
            {
                textView.setText(String.format(activity.getResources().getString(R.string.text_about_message), versionName));
            }
        }

        textView = (TextView) rootView.findViewById(R.id.mib_fragment_about_message_url_text_view);
        if (textView != null)
        {
            textView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        // ACTION_VIEW with an https Uri is resolved by whatever browser is
                        // installed. If none can handle it, startActivity throws
                        // ActivityNotFoundException, which is caught and logged instead of
                        // crashing the screen.
                        String url = "https://www.wallet.example";
                        Uri webpage = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                        startActivity(intent);
                    }
                    catch(ActivityNotFoundException anfe)
                    {
                        MibLog.e("You don't have any browser to open web page");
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

        // Below API 23 the listener is wired from this overload through onAttachToContext. From 23
        // on, that check is left to onAttach(Context).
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

        // Fails fast with a RuntimeException naming the host when the host cannot receive onBack.
        if (context instanceof OnAboutFragmentListener)
        {
            this.listener = (OnAboutFragmentListener) context;
        }
        else
        {
            throw new RuntimeException(context.toString() + " must implement OnAboutFragmentListener");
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
     * Performs the same listener check as onAttach(Context) for the pre-API-23 path.
     */
    protected void onAttachToContext(Context context)
    {
        if (context instanceof OnAboutFragmentListener)
        {
            this.listener = (OnAboutFragmentListener) context;
        }
        else
        {
            throw new RuntimeException(context.toString() + " must implement OnAboutFragmentListener");
        }
    }

    public interface OnAboutFragmentListener
    {
        public abstract void onBack();
    }
}
