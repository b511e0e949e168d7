/*
 * Fragment for the intro screen with three text buttons that forward to the host through
 * OnSignFragmentListener. Sign-in and import both lead to the keystore selection callback, and
 * sign-up leads to the sign-up callback. It keeps the window full screen with the status bar
 * hidden and applies this again on every resume. Whenever its views are built while no language is
 * stored, it saves one derived from the device locale. The host activity must implement the
 * listener interface, and the fragment holds it only while attached.
 */
package io.bolt.mibwallet.Intro;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import io.bolt.mibwallet.Base.MibFragment;
import io.bolt.mibwallet.R;
import io.bolt.mibwallet.Utils.SharedPreferencesUtil;

public class IntroFragment extends MibFragment {

    private View rootView = null;
    private Activity activity = null;

    private OnSignFragmentListener listener = null;

    /**
     * The arguments bundle is empty, because the fragment takes no parameters.
     */
    public static IntroFragment newInstance() {
        IntroFragment fragment = new IntroFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public IntroFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity is already set here because attachment runs before onCreate. This makes the
        // window full screen before the content is shown.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        statusBarVisibility(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.mib_fragment_sign, container, false);
        bindViews();
        return rootView;
    }

    private void bindViews() {
        if (null == rootView) {
            return;
        }
        TextView signInTextView = (TextView) rootView.findViewById(R.id.mib_fragment_sign_in_text_view);
        if (signInTextView != null) {
            signInTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSignInClicked();
                }
            });
        }

        TextView signUpTextView = (TextView) rootView.findViewById(R.id.mib_fragment_sign_up_text_view);
        if (signUpTextView != null) {
            signUpTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSignUpClicked();
                }
            });
        }

        // The import button uses the same handler as sign-in, so both open the keystore selection,
        // and the host then sets the import flag to true.
        TextView importTextView = (TextView)rootView.findViewById(R.id.mib_fragment_import_text_view);
        if(importTextView != null){
            importTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSignInClicked();
                }
            });
        }

        // TextUtils.isEmpty treats null and empty as "not chosen yet", so a stored language is
        // never overwritten here.
        if (TextUtils.isEmpty(SharedPreferencesUtil.getLanguage(activity))) {
            applyDefaultLanguage();
        }
    }

    private void applyDefaultLanguage(){
        // Only the language part of the locale is compared, so regional variants such as zh-TW or
        // en-GB match zh or en. Any language outside the six listed, for example fr, is stored as
        // en.
        String language = activity.getResources().getConfiguration().locale.getLanguage();
        if(language.equals("ko")){
            SharedPreferencesUtil.setLanguage(activity, "ko");
        }
        else if (language.equals("zh")){
            SharedPreferencesUtil.setLanguage(activity, "zh");
        }
        else if (language.equals("en")){
            SharedPreferencesUtil.setLanguage(activity, "en");
        }
        else if (language.equals("ar")){
            SharedPreferencesUtil.setLanguage(activity, "ar");
        }
        else if (language.equals("in")){
            SharedPreferencesUtil.setLanguage(activity, "in");
        }
        else if (language.equals("ro")){
            SharedPreferencesUtil.setLanguage(activity, "ro");
        }
        else{
            SharedPreferencesUtil.setLanguage(activity, "en");
        }
    }

    @Override
    public void statusBarVisibility(boolean show) {
        if (show) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                activity.getWindow().getDecorView().setSystemUiVisibility(0);
            }
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                View decorView = activity.getWindow().getDecorView();
                int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;

                decorView.setSystemUiVisibility(uiOptions);
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Hides the status bar again on every resume, so it stays hidden after the user comes back
        // from another screen or from the background.
        statusBarVisibility(false);
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // Before API level M the listener is bound here through onAttachToContext.
        // onAttach(Context) binds it as well, and both paths throw if the host lacks
        // OnSignFragmentListener.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(activity);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity)
            activity = (Activity) context;
        if (context instanceof OnSignFragmentListener) {
            listener = (OnSignFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnSignFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener means button taps after detach do nothing, because each click
        // handler checks for null.
        if (null != listener) {
            listener = null;
        }
    }

    protected void onAttachToContext(Context context) {
        if (context instanceof OnSignFragmentListener) {
            listener = (OnSignFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnSignFragmentListener");
        }
    }

    private void onSignUpClicked() {
        if (null != listener) {
            listener.onSignUpScreen();
        }
    }

    private void onSignInClicked() {
        if (null != listener) {
            listener.onShowSelectKeystoreScreen();
        }
    }

    public interface OnSignFragmentListener {
        void onLoginScreen();

        void onSignUpScreen();

        void onShowSelectKeystoreScreen();
    }

}
