/*
 * Shows the terms and policy web page inside a WebView and passes back-button taps to the host
 * activity. The host must implement OnTermsAndPolicyFragmentListener, or attaching throws a
 * RuntimeException. The listener is bound during attach and dropped in onDetach. initViews runs
 * from onCreateView, so the click handler and the page load are set up again each time the view is
 * inflated. The click handler checks the listener for null, so a tap after detach does nothing.
 */
package io.bolt.mibwallet.Setting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import io.bolt.mibwallet.Base.MibFragment;
import io.bolt.mibwallet.R;

public class TermsAndPolicyFragment extends MibFragment {

    private static final String TAG = TermsAndPolicyFragment.class.getSimpleName();

    private Activity activity = null;
    private View rootView = null;

    private OnTermsAndPolicyFragmentListener listener = null;

    public TermsAndPolicyFragment()
    {}

    /**
     * The arguments Bundle stays empty; nothing in this fragment reads from it.
     */
    public static TermsAndPolicyFragment newInstance() {
        TermsAndPolicyFragment fragment = new TermsAndPolicyFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.mib_fragment_terms_and_policy, container, false);
        initViews();
        return rootView;
    }

    /**
     * Returns at once when inflation produced no view. Each view lookup is null-checked, so a
     * layout without the back image or the WebView simply skips that part.
     */
    private void initViews() {
        if (rootView == null) return;

        ImageView backImageView = (ImageView) rootView.findViewById(R.id.mib_fragment_terms_and_policy_back_image_view);

        if (backImageView != null) {
            backImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onBack();
                    }
                }
            });
        }

        WebView webView = (WebView) rootView.findViewById(R.id.mib_fragment_terms_and_policy_web_view);

        if (webView != null) {
            // A plain WebViewClient keeps pages the user opens from links inside this WebView
            // instead of handing them to another app.
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl("https://www.wallet.example/mobile/terms_n_mobile.php");
            webView.getSettings().setLoadWithOverviewMode(true); //실제 웹사이트의 폭이 webview 보다 클경우 크기를 자동으로 줄여줌
            webView.getSettings().setUseWideViewPort(true); //Twitter 같은 웹의 컨텐츠가 화면 넓이를 벗어나 끝까지 표시
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setSupportMultipleWindows(true);
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            webView.getSettings().setLoadWithOverviewMode(true);
            // Sets the starting zoom to 100 percent.
            webView.setInitialScale(100);
        }

    }

    /**
     * Final, so subclasses cannot change it. Below API level M the listener is bound here through
     * onAttachToContext. From M on, onAttach(Context) binds it, and the version check keeps this
     * path from binding it a second time.
     */
    @Override
    public final void onAttach(Activity activity)
    {
        super.onAttach(activity);

        this.activity = activity;

        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            onAttachToContext(activity);
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        if(context instanceof Activity){
            activity =(Activity) context;
        }

        // Throws when the host does not implement the callback. The fragment then cannot report
        // back taps, so it refuses to attach.
        if (!(context instanceof OnTermsAndPolicyFragmentListener))
        {
            throw new RuntimeException(context.toString() + " must implement OnTermsAndPolicyFragmentListener");
        }
        listener = (OnTermsAndPolicyFragmentListener)context;
    }

    /**
     * After the listener is cleared, a late tap cannot call into an activity that no longer hosts
     * this fragment.
     */
    @Override
    public void onDetach()
    {
        super.onDetach();

        if(listener != null) {
            listener = null;
        }
    }

    /**
     * The check used on the pre-M attach path. It has the same contract and exception as
     * onAttach(Context).
     */
    protected void onAttachToContext(Context context){

        if (!(context instanceof OnTermsAndPolicyFragmentListener))
        {
            throw new RuntimeException(context.toString() + " must implement OnTermsAndPolicyFragmentListener");
        }
        listener = (OnTermsAndPolicyFragmentListener)context;
    }

    public interface OnTermsAndPolicyFragmentListener {
        void onBack();
    }

}
