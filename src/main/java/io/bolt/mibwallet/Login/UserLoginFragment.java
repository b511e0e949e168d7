/*
 * Shows the first login step, where the user types a login ID and the server is asked whether that
 * ID exists before the flow moves on. Typing updates idValid and the check icon, and these drive
 * updateNextButton. Tapping next calls checkLoginId, which shows a progress dialog and sends the
 * ID through MibManager on the fragment's request queue. A reply that reports an existing ID hands
 * the ID to the host through OnUserLoginFragmentListener.onNextScreen; otherwise the field is
 * marked invalid and a toast is shown. The activity, progress dialog and request queue are shared
 * fields tied to the fragment lifecycle.
 */
package io.bolt.mibwallet.Login;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import io.bolt.mibwallet.Base.MibFragment;
import io.bolt.mibwallet.CustomDialog.ProgressDialog;
import io.bolt.mibwallet.Data.IdPasswordCheckData;
import io.bolt.mibwallet.Data.ResponseErrorData;
import io.bolt.mibwallet.Data.SignUpErrorData;
import io.bolt.mibwallet.R;
import io.bolt.mibwallet.Utils.MibLog;
import io.bolt.mibwallet.Utils.MibManager;
import io.bolt.mibwallet.Utils.Util;

public class UserLoginFragment extends MibFragment {
	private View rootView = null;
	private Activity activity = null;
	private EditText idEditText = null;
	private TextView nextTextView = null;
	private ImageView idIconImageView = null;

	/**
	 * True only while the typed ID is at least 5 characters long; the next-button handler clears
	 * it after starting a check.
	 */
	private boolean idValid = false;

	private ProgressDialog progressDialog = null;
	private RequestQueue requestQueue = null;

	public static UserLoginFragment newInstance() {
		UserLoginFragment fragment = new UserLoginFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Relies on activity having been set in onAttach, which runs before onCreate.
		setStatusBar(activity, R.drawable.bg_tit_01_1);
		statusBarVisibility(true);

		progressDialog = new ProgressDialog(activity);

		requestQueue = Volley.newRequestQueue(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.mib_fragment_user_login, container, false);
		initViews();
		return rootView;
	}

	private void initViews() {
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
			titleTextView.setText(getString(R.string.text_login));
		}

		idIconImageView = rootView.findViewById(R.id.mib_fragment_user_login_id_icon_image_view);
		idEditText = rootView.findViewById(R.id.mib_fragment_user_login_id_edit_text_view);
		if (idEditText != null && idIconImageView != null) {
			// Combines the shared Util.setInputFilter with a cap of 20 characters.
			idEditText.setFilters(new InputFilter[] {Util.setInputFilter, new InputFilter.LengthFilter(20)});
			idEditText.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

				}

				@Override
				public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

				}

				@Override
				public void afterTextChanged(Editable editable) {
					// An ID counts as valid from 5 characters up. For example, "abcd" (4) shows
					// the error icon and clears idValid, while "abcde" (5) shows the check icon
					// and sets it.
					if (4 < idEditText.length()) {
						idIconImageView.setImageResource(R.drawable.icon_certify_01);
						idValid = true;

					} else {
						idIconImageView.setImageResource(R.drawable.icon_certify_02);
						idValid = false;
					}
					updateNextButton();
				}
			});
		}

		TextView forgetIdTextView = rootView.findViewById(R.id.mib_fragment_user_login_forget_id_text_view);
		if (forgetIdTextView != null) {
			forgetIdTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Opens the forgotten-ID page in an external browser. If no app can handle the
					// view intent, the failure is only logged.
					try {
						Uri uri = Uri.parse("https://api.wallet.example/login-id/forgot");
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);

					} catch (ActivityNotFoundException e) {
						MibLog.e("You don't have any browser to open web page");
					}
				}
			});
		}

		nextTextView = rootView.findViewById(R.id.mib_fragment_user_login_next_text_view);
		if (nextTextView != null) {
			// Starts disabled because the field starts empty and idValid starts false.
			nextTextView.setEnabled(false);
			nextTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (idValid == true) {
						if (listener != null) {
							final String loginId = idEditText.getText().toString();
							if (TextUtils.isEmpty(loginId) == true) {
								return;
							}

							checkLoginId(loginId);
							// Clearing idValid makes further taps return early until the text
							// changes again, so one tap starts at most one check while the ID
							// stays the same.
							idValid = false;
						}

					} else {
						return;
					}
				}
			});
		}
	}

	private void updateNextButton() {
		// Enables the button only when both the length and idValid pass. The length test repeats
		// the afterTextChanged rule, so either check failing on its own disables the button.
		if (idEditText.getText().toString().length() < 5 || idValid == false) {
			nextTextView.setEnabled(false);
			nextTextView.setBackgroundResource(R.color.color_bg_disable_d1d4db);

		} else {
			nextTextView.setEnabled(true);
			nextTextView.setBackgroundResource(R.color.color_bg_enable_1d83f5);
		}
	}

	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);

		this.activity = activity;
		// Below API level M the listener is bound here through onAttachToContext; activity is
		// stored in both overloads.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			onAttachToContext(activity);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		if (context instanceof Activity) {
			activity = (Activity) context;
		}

		if (context instanceof OnUserLoginFragmentListener)
			listener = (OnUserLoginFragmentListener) context;
		else {
			throw new RuntimeException(context.toString() + " must implement OnUserLoginFragmentListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Dropping the listener makes back taps, next taps and a late onNextScreen call do nothing
		// after detach.
		if (listener != null)
			listener = null;
	}

	protected void onAttachToContext(Context context) {
		if (context instanceof OnUserLoginFragmentListener)
			listener = (OnUserLoginFragmentListener) context;
		else {
			throw new RuntimeException(context.toString() + " must implement OnUserLoginFragmentListener");
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		// The dialog is dismissed when the fragment stops and rebuilt in onStart. The request
		// callbacks also rebuild it if it is still null when a reply arrives.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Shuts down the queue created in onCreate.
		requestQueue.stop();

		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		if (progressDialog == null) {
			progressDialog = new ProgressDialog(activity);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		hideKeyboard(activity);
	}

	private void checkLoginId(final String loginId) {
		if (TextUtils.isEmpty(loginId) == true) {
			return;
		}

		MibManager mibManager = MibManager.getInstance();
		if (mibManager != null) {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(activity);
			}
			// Skips showing the dialog once the activity is finishing; each callback below applies
			// the same test before hiding it.
			if (activity.isFinishing() == false) {
				progressDialog.showProgressDialog();
			}

			// Checks the ID with an empty string as the second argument, and the reply comes back
			// through the listener methods below.
			mibManager.getIDandPasswordCheck(requestQueue, new MibManager.RequestListener() {
				@Override
				public void onSuccess(Object object) {
					onCheckResult((IdPasswordCheckData) object);
				}

				public void onCheckResult(IdPasswordCheckData checkData) {
					if (progressDialog == null) {
						progressDialog = new ProgressDialog(activity);
					}
					if (activity.isFinishing() == false) {
						progressDialog.hideProgressDialog();
					}

					if (checkData != null) {
						// Only the exact reply text "Already exists" advances the flow. Any other
						// value resets the icon, disables next, refocuses the field and shows a
						// toast, while a null checkData only hides the dialog.
						if (checkData.getLoginID().equals("Already exists") == true) { // Login ID exists, move on to the next step
							if (listener != null) {
								listener.onNextScreen(loginId);
							}

						} else {
							idIconImageView.setImageResource(R.drawable.icon_certify_02);
							nextTextView.setBackgroundColor(activity.getResources().getColor(R.color.color_bg_disable_d1d4db));
							nextTextView.setEnabled(false);
							idEditText.requestFocus();
							// The toast is skipped when the fragment is no longer added to its
							// activity.
							if (activity != null && isAdded() == true) {
								Toast.makeText(activity, activity.getResources().getString(R.string.text_error_message_checked_login_id), Toast.LENGTH_SHORT).show();
							}
						}
					}
				}

				@Override
				public void onFail(String errorMessage) {
					// Each failure variant only hides the progress dialog. The field and button
					// keep their current state, and idValid stays false until the text changes.
					if (progressDialog == null) {
						progressDialog = new ProgressDialog(activity);
					}
					if (activity.isFinishing() == false) {
						progressDialog.hideProgressDialog();
					}
				}

				@Override
				public void onFail(ResponseErrorData responseErrorData) {
					if (progressDialog == null) {
						progressDialog = new ProgressDialog(activity);
					}
					if (activity.isFinishing() == false) {
						progressDialog.hideProgressDialog();
					}
				}

				@Override
				public void onFail(SignUpErrorData signUpErrorData) {
					if (progressDialog == null) {
						progressDialog = new ProgressDialog(activity);
					}
					if (activity.isFinishing() == false) {
						progressDialog.hideProgressDialog();
					}
				}
			}, loginId, "");
		}
	}

	private OnUserLoginFragmentListener listener = null;

	public interface OnUserLoginFragmentListener {
		void onNextScreen(String loginID);
		void onBack();
	}
}
