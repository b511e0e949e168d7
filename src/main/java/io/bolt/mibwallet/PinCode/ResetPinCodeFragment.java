/*
 * Shows a back button and a reset option and passes each tap to the host activity through
 * OnResetPinCodeFragmentListener. The host is captured while attaching: onAttach(Context) stores
 * the activity and checks the interface, and onAttach(Activity) stores it and passes the check to
 * onAttachToContext only below API 23. onDetach clears the listener, so taps after detaching do
 * nothing. onCreateView inflates the layout and wires both clicks to whichever listener is set at
 * tap time.
 */
package io.bolt.mibwallet.PinCode;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.bolt.mibwallet.Base.MibFragment;
import io.bolt.mibwallet.R;

public class ResetPinCodeFragment extends MibFragment {

    private static final String TAG = "ResetPinCodeFragment";

    //=========== abstract =====================================================================================================//

    public interface OnResetPinCodeFragmentListener {

        void onBack();

        void onSettingPinCodeScreen();
    }

    //=========== attributes ===================================================================================================//

    private Activity activity = null;
    /**
     * Set in onCreateView and read by initClickListeners, which returns early while it is null.
     */
    private View rootView = null;

    private OnResetPinCodeFragmentListener listener = null;

    //=========== instance ===================================================================================================//

    public static ResetPinCodeFragment newInstance() {

        final ResetPinCodeFragment fragment = new ResetPinCodeFragment();
        // The screen takes no parameters, but an empty Bundle still makes getArguments non-null.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    //=========== override / implements ===============================================================================================//

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Uses the activity stored in onAttach; attach runs before onCreate in the fragment
        // lifecycle, so the field is set by this point.
        setStatusBar(this.activity, R.drawable.bg_tit_01_1);
        statusBarVisibility(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.mib_fragment_reset_pin_code, container, false);

        // Must run after inflation, because it looks the views up through rootView.
        initClickListeners();

        return rootView;
    }

    //=========== click events ========================================================================================================//

    private void initClickListeners() {

        if (rootView == null) {
            return;
        }

        // Back
        ImageView imageView = (ImageView) rootView.findViewById(R.id.mib_fragment_reset_pin_code_back_image_view);
        if (imageView != null) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The listener is null after onDetach, so a late tap is ignored instead of
                    // throwing.
                    if (listener != null) {
                        listener.onBack();
                    }

                }
            });
        }

        // 비밀번호 재설정.

        TextView textView = (TextView) rootView.findViewById(R.id.mib_fragment_reset_pin_code_reset_text_view);
        if (textView != null) {
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (listener != null) {
                        // In PinCodeActivity this replaces this fragment with a settings fragment,
                        // so the reset screen leaves the container.
                        listener.onSettingPinCodeScreen();
                    }
                }
            });
        }


    }

    //=========== attach ===============================================================================================================//

    @Override
    public final void onAttach(Activity context) {

        // API 23 부터 이 onAttach() 함수가 deprecated 되었다.
        super.onAttach(context);

        // 이 Fragment 가 붙은 Activity 를 가져온다.
        this.activity = context;

        // Below API 23 this overload is where the listener check happens, through
        // onAttachToContext.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(context);
        }
    }

    @Override
    public void onAttach(Context context) {

        // API 23 부터 이 onAttach() 함수가 지원된다.
        super.onAttach(context);

        // 이 Fragment 가 붙은 Activity 를 가져온다.
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }

        // Fails fast with the host's toString in the message, so a host without the interface
        // crashes on attach rather than on the first click.
        if (!(context instanceof OnResetPinCodeFragmentListener)) {
            throw new RuntimeException(context.toString() + " must implement OnResetPinCodeFragmentListener");
        }

        this.listener = (OnResetPinCodeFragmentListener) context;
    }

    @Override
    public void onDetach() {

        super.onDetach();

        // Clearing the listener releases the host and makes the click handlers, which stay on the
        // views, do nothing.
        if (this.listener != null) {
            this.listener = null;
        }
    }

    /**
     * Runs the same interface check and assignment as onAttach(Context), for the pre-API-23 path.
     */
    protected void onAttachToContext(Context context) {

        // API 23 미만에서 onAttach(Activity) 로부터 호출된다.
        if (!(context instanceof OnResetPinCodeFragmentListener)) {
            throw new RuntimeException(context.toString() + " must implement OnResetPinCodeFragmentListener");
        }

        this.listener = (OnResetPinCodeFragmentListener) context;
    }
}
