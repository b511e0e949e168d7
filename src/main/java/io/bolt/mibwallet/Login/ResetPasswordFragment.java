/*
 * Shows the reset-password screen: it inflates its layout, sets the shared title bar's text, and
 * forwards back-arrow taps to the hosting activity through OnResetPasswordFragmentListener. The
 * host is bound as listener during attach and released on detach, so a back tap while detached
 * does nothing.
 */
package io.bolt.mibwallet.Login;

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

public class ResetPasswordFragment extends MibFragment {
	private View rootView = null;

	/**
	 * Creates the fragment with an empty arguments bundle, so no values are passed in.
	 */
	public static ResetPasswordFragment newInstance() {
		ResetPasswordFragment fragment = new ResetPasswordFragment();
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
		rootView = inflater.inflate(R.layout.mib_fragment_reset_password, container, false);
		initViews();
		return rootView;
	}

	private void initViews() {
		// Returns early if no root view was inflated. Each view lookup below is also null-checked,
		// so a layout without the title bar still loads.
		if (rootView == null) {
			return;
		}

		ImageView backImageView = rootView.findViewById(R.id.mib_layout_title_back_image_view);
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

		TextView titleTextView = rootView.findViewById(R.id.mib_layout_title_text_view);
		if (titleTextView != null) {
			titleTextView.setText(getString(R.string.text_reset_password));
		}
	}

	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);

		// Below API level M the host is checked and bound here through onAttachToContext;
		// otherwise the Context overload does the binding.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			onAttachToContext(activity);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// Fails fast with a RuntimeException when the host does not implement the listener,
		// because the back tap has nowhere else to go.
		if (context instanceof OnResetPasswordFragmentListener)
			listener = (OnResetPasswordFragmentListener) context;
		else {
			throw new RuntimeException(context.toString() + " must implement OnResetPasswordFragmentListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();

		if (listener != null)
			listener = null;
	}

	protected void onAttachToContext(Context context) {
		if (context instanceof OnResetPasswordFragmentListener)
			listener = (OnResetPasswordFragmentListener) context;
		else {
			throw new RuntimeException(context.toString() + " must implement OnResetPasswordFragmentListener");
		}
	}

	private OnResetPasswordFragmentListener listener = null;

	public interface OnResetPasswordFragmentListener {
		void onBack();
	}
}
