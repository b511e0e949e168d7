/*
 * Runs a fingerprint check through the Reprint library as soon as the fragment's view is inflated,
 * and reports the outcome with a short toast. On success a fade-out animation plays on the finger
 * image, switching its drawable when the animation starts and again when it ends. The pending
 * check is cancelled in onDestroyView, so authentication lasts only as long as the view.
 */
package io.bolt.mibwallet.Login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.github.ajalt.reprint.core.AuthenticationFailureReason;
import com.github.ajalt.reprint.core.AuthenticationListener;
import com.github.ajalt.reprint.core.Reprint;

import io.bolt.mibwallet.Base.MibFragment;
import io.bolt.mibwallet.R;

public class FingerPrintLoginFragment extends MibFragment {

    private View fragmentView = null;
    private ImageView fingerImageView = null;

    /**
     * Arguments are an empty Bundle; the fragment reads none of them.
     */
    public static FingerPrintLoginFragment newInstance() {
        FingerPrintLoginFragment fragment = new FingerPrintLoginFragment();
        Bundle arg = new Bundle();
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.mib_fragment_finger_print_login, container, false);
        // Authentication starts after inflation because startFingerPrintAuthentication looks up
        // the image inside fragmentView and returns early while fragmentView is still null.
        startFingerPrintAuthentication();
        return fragmentView;
    }

    private void startFingerPrintAuthentication() {
        if(fragmentView == null) {
            return;
        }
        fingerImageView = (ImageView) fragmentView.findViewById(R.id.mib_fragment_finger_print_image_view);
        // Reprint is initialized with the host activity before each authenticate call made from
        // this fragment.
        Reprint.initialize(getActivity());
        AuthenticationListener listener = new AuthenticationListener() {
            @Override
            public void onSuccess(int moduleTag) {
                Toast.makeText(getActivity(), "Success", Toast.LENGTH_SHORT).show();
                Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fadeout);
                if(anim != null) {
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // The image switches to the first drawable as the fade begins and to
                            // the second once it ends; onAnimationRepeat leaves it unchanged.
                            fingerImageView.setImageResource(R.drawable.img_finger_01);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            fingerImageView.setImageResource(R.drawable.img_finger_02);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {}
                    });
                    fingerImageView.startAnimation(anim);
                }

            }
            @Override
            public void onFailure(AuthenticationFailureReason failureReason, boolean fatal, CharSequence errorMessage, int moduleTag, int errorCode) {
                Toast.makeText(getActivity(), "Fail", Toast.LENGTH_SHORT).show();
            }
        };
        Reprint.authenticate(listener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling here keeps the listener above from reaching fingerImageView or getActivity
        // after the view has been destroyed.
        Reprint.cancelAuthentication();
    }

}
