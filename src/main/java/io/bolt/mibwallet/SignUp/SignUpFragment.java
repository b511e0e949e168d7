/*
 * Runs a sign-up form that checks a login id, an email, a password and its confirmation as the
 * user types, and enables the Next button once all four pass. Each field's TextWatcher sets that
 * field's icon and guide text and one of four boolean flags, and then calls updateNextButtonState,
 * which reads the flags. Pressing Next sends the id and email to MibManager through the fragment's
 * Volley queue for an availability check, with a progress dialog shown while it runs. If both are
 * free, the host activity, which must implement OnSignUpFragmentListener, is handed the id, email
 * and password. getAddressTxs is a second request path: it loads the transactions of the stored
 * wallet address and passes them, with the given incomes, to the host's main screen.
 */
package io.bolt.mibwallet.SignUp;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import io.bolt.mibwallet.Base.MibFragment;
import io.bolt.mibwallet.CustomDialog.CustomPopup;
import io.bolt.mibwallet.CustomDialog.ProgressDialog;
import io.bolt.mibwallet.Data.IdPasswordCheckData;
import io.bolt.mibwallet.Data.IncomesData;
import io.bolt.mibwallet.Data.LoginSessionData;
import io.bolt.mibwallet.Data.LoginSuccessUserData;
import io.bolt.mibwallet.Data.ResponseErrorData;
import io.bolt.mibwallet.Data.SignUpErrorData;
import io.bolt.mibwallet.Data.TransactionData;
import io.bolt.mibwallet.Data.UserWorkerData;
import io.bolt.mibwallet.R;
import io.bolt.mibwallet.Utils.MAPP;
import io.bolt.mibwallet.Utils.MibManager;
import io.bolt.mibwallet.Utils.SharedPreferencesUtil;
import io.bolt.mibwallet.Utils.Util;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Owns the form's views, its four validity flags and the request queue. It reports to the host
 * activity through OnSignUpFragmentListener.
 */
public class SignUpFragment extends MibFragment {

    /**
     * Set in onAttach, which the lifecycle calls before onCreate, so it is available when the
     * queue and dialog are built. Later it is used for dialogs, resources and the isFinishing
     * checks in the request callbacks.
     */
    private Activity activity = null;
    private View rootView = null;

    private EditText idEditText = null;
    private EditText emailEditText = null;
    private EditText passwordEditText = null;
    private EditText passwordConfirmEditText = null;

    private ImageView idIconImageView = null;
    private ImageView emailIconImageView = null;
    private ImageView passwordIconImageView = null;
    private ImageView passwordConfirmIconImageView = null;
    private ImageView passwordLevelIconImageView = null;

    private TextView idGuideTextView = null;
    private TextView emailGuideTextView = null;
    private TextView passwordGuideTextView = null;
    private TextView passwordConfirmGuideTextView = null;
    private TextView nextTextView = null;

    private CheckBox passwordVisibleCheckBox = null;
    private CheckBox passwordConfirmVisibleCheckBox = null;

    private View passwordGuideView = null;

    private CustomPopup customPopup = null;

    private String text = null;
    /**
     * One flag per field, each written by that field's watcher. updateNextButtonState enables Next
     * when all four are true.
     */
    private boolean idValid = false;
    private boolean emailValid = false;
    private boolean passwordValid = false;
    private boolean passwordConfirmValid = false;

    /**
     * When true, setupViews fills all four fields at its end, after the watchers are attached, so
     * the watchers validate the filled values just as they would typed ones.
     */
    private boolean autoFillTestData = false;

    /**
     * Built in onCreate, shared by both MibManager requests and stopped in onDestroy.
     */
    private RequestQueue requestQueue = null;
    /**
     * Shown before each request and hidden in its callbacks; each use rebuilds it first if it is
     * null.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Set on attach and cleared on detach. Every call to the host checks it for null, so a
     * response that arrives after detach reaches no activity.
     */
    private OnSignUpFragmentListener listener = null;

    /**
     * Creates the fragment with an empty argument bundle; no arguments are read back anywhere in
     * this class.
     */
    public static SignUpFragment newInstance() {
        SignUpFragment fragment = new SignUpFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusBar(activity, R.drawable.bg_tit_01_1); // Change Status Bar Color
        statusBarVisibility(true); // Show or hide Status Bar

        // Volley needs a non-null context; activity is already set here because onAttach runs
        // before onCreate.
        requestQueue = Volley.newRequestQueue(activity);
        progressDialog = new ProgressDialog(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.mib_fragment_user_sign_up, container, false);
        // Must run after rootView is assigned, since setupViews returns without doing anything
        // while rootView is null.
        setupViews();

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Throws if the host does not implement the listener, so the host must implement it before
        // this fragment is attached.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }

        if (context instanceof OnSignUpFragmentListener) {
            listener = (OnSignUpFragmentListener)context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnSignUpFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Dropping the host reference means later network callbacks skip their listener calls
        // instead of reaching a detached activity.
        if (listener != null) {
            listener = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The queue made in onCreate goes with the fragment.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    private void setupViews() {
        // Without an inflated layout there are no views to look up, so nothing is wired.
        if (rootView == null) { return; }

        ImageView backImageView = (ImageView)rootView.findViewById(R.id.mib_layout_title_back_image_view);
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

        TextView titleTextView = (TextView)rootView.findViewById(R.id.mib_layout_title_text_view);
        if (titleTextView != null) {
            titleTextView.setText(getString(R.string.text_member_sign_up));
        }

        idIconImageView = (ImageView)rootView.findViewById(R.id.mib_fragment_user_sign_up_id_icon_image_view);
        idGuideTextView = (TextView)rootView.findViewById(R.id.mib_fragment_user_sign_up_id_guide_text_view);
        idEditText = (EditText)rootView.findViewById(R.id.mib_fragment_user_sign_up_id_edit_text_view);
        if (idEditText != null) {
            // The id is capped at 20 characters, and Util.setIDFilter also applies to every edit.
            idEditText.setFilters(new InputFilter[] { Util.setIDFilter, new InputFilter.LengthFilter(20) });
            idEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    // Five or more characters count as valid. For example, "abcd" (4) shows the
                    // error icon and guide text, and "abcde" (5) shows the check icon and sets
                    // idValid.
                    if (idEditText.length() > 4) {
                        idIconImageView.setImageResource(R.drawable.icon_certify_01);
                        idIconImageView.setVisibility(View.VISIBLE);
                        idGuideTextView.setVisibility(View.INVISIBLE);

                        idValid = true;

                    } else if (idEditText.length() < 5) {
                        idIconImageView.setImageResource(R.drawable.icon_certify_02);
                        idIconImageView.setVisibility(View.VISIBLE);
                        idGuideTextView.setVisibility(View.VISIBLE);

                        idValid = false;
                    }

                    // Every watcher ends this way, so Next always reflects the flags after the
                    // latest edit.
                    updateNextButtonState();
                }
            });
        }

        emailIconImageView = (ImageView)rootView.findViewById(R.id.mib_fragment_user_sign_up_email_icon_image_view);
        emailGuideTextView = (TextView)rootView.findViewById(R.id.mib_fragment_user_sign_up_email_guide_text_view);
        emailEditText = (EditText)rootView.findViewById(R.id.mib_fragment_user_sign_up_email_edit_text_view);
        if (emailEditText != null) {
            emailEditText.setFilters(new InputFilter[] { Util.blankSpaceFilter });
            emailEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    String email = emailEditText.getText().toString();
                    // Only a non-empty email is checked; an empty field leaves the icons as they are
                    // and only clears emailValid.
                    if (!TextUtils.isEmpty(email)) {
                        // The email format rule lives in Util.checkEmail; this watcher only turns
                        // its result into icon, guide text and flag.
                        boolean validResult = Util.checkEmail(email);
                        if (validResult) {
                            emailIconImageView.setImageResource(R.drawable.icon_certify_01);
                            emailIconImageView.setVisibility(View.VISIBLE);
                            emailGuideTextView.setVisibility(View.INVISIBLE);

                            emailValid = true;

                        } else {
                            emailIconImageView.setImageResource(R.drawable.icon_certify_02);
                            emailIconImageView.setVisibility(View.VISIBLE);
                            emailGuideTextView.setVisibility(View.VISIBLE);

                            emailValid = false;
                        }

                    } else {
                        emailValid = false;
                    }

                    updateNextButtonState();
                }
            });
        }

        passwordVisibleCheckBox = (CheckBox)rootView.findViewById(R.id.mib_fragment_user_sign_up_password_visible_icon_check_box);
        passwordGuideView = rootView.findViewById(R.id.mib_fragment_user_sign_up_password_guide_view);
        passwordIconImageView = (ImageView)rootView.findViewById(R.id.mib_fragment_user_sign_up_password_icon_image_view);
        passwordLevelIconImageView = (ImageView)rootView.findViewById(R.id.mib_fragment_user_sign_up_password_level_icon_image_view);


        passwordGuideTextView = (TextView)rootView.findViewById(R.id.mib_fragment_user_sign_up_password_guide_text_view);
        passwordEditText = (EditText)rootView.findViewById(R.id.mib_fragment_user_sign_up_password_edit_text_view);

        if (passwordVisibleCheckBox != null) {
            // The show-password toggle starts disabled, and the password watcher enables it only
            // while the field holds text.
            passwordVisibleCheckBox.setEnabled(false);
            passwordVisibleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checked shows the password as plain text. Unchecked restores the password
                    // input type and re-applies the masking transformation so characters are
                    // hidden again.
                    if (isChecked) {
                        passwordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

                    } else {
                        passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                }
            });

        }

        if (passwordEditText != null) {

            // Caps the password at 20 characters; Util.blankSpaceFilter also applies to every
            // edit.
            passwordEditText.setFilters(new InputFilter[] { Util.blankSpaceFilter, new InputFilter.LengthFilter(20) });

            passwordEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    //  숫자 1개 이상 포함
                    Pattern pattern1 = Pattern.compile(".*[0-9].*");
                    //  특수문자 1개 이상 포함
                    Pattern pattern2 = Pattern.compile("(.*[!,@,#,^,&,*,(,),%,<,>,~]).*|.*([!,@,#,^,&,*,(,),%,<,>,~].*)");
                    //  숫자와 특수문자 1개 이상 포함
                    Pattern pattern3 = Pattern.compile("(.*[0-9].*[!,@,#,^,&,*,(,),%,<,>,~]).*|(.*[!,@,#,^,&,*,(,),%,<,>,~].*[0-9].*)");
                    //  비밀번호: 영문, 숫자, 허용된 특수문자로만 8~20자
                    Pattern pattern_pwd = Pattern.compile("^[a-zA-Z0-9!@.#$%^&*?_~]{8,20}$");

                    // Each matcher reads the field's current text, so every keystroke is judged on
                    // the whole password, not on the change alone.
                    Matcher matcher_p1 = pattern1.matcher(passwordEditText.getText().toString());
                    Matcher matcher_p2 = pattern2.matcher(passwordEditText.getText().toString());
                    Matcher macther_p3 = pattern3.matcher(passwordEditText.getText().toString());
                    Matcher match_pwd = pattern_pwd.matcher(passwordEditText.getText().toString());

                    //  8~20 글자이고 허용된 문자로만 구성된 경우 사용가능
                    if (match_pwd.matches()) {
                        // Validity depends only on pattern_pwd; the other three patterns only pick
                        // the strength image. For example, "abcdefgh" gets step_01, "abcdefg1"
                        // gets step_02, and "abc1def!" gets step_03. "abcdefg$" is valid but stays
                        // at step_01, because '$', '.', '?' and '_' are allowed characters that
                        // are not in the special-character classes.
                        passwordGuideView.setVisibility(View.VISIBLE);
                        passwordGuideTextView.setVisibility(View.GONE);
                        passwordLevelIconImageView.setVisibility(View.VISIBLE);
                        passwordIconImageView.setVisibility(View.VISIBLE);

                        if (macther_p3.matches()) { //  숫자와 특수문자가 각각 1개 이상 포함된 패턴
                            passwordLevelIconImageView.setImageResource(R.drawable.img_step_03);
                            passwordIconImageView.setImageResource(R.drawable.icon_certify_01);

                        } else if (matcher_p1.matches()) {  //  숫자가 1개 이상 포함된 패턴
                            passwordLevelIconImageView.setImageResource(R.drawable.img_step_02);
                            passwordIconImageView.setImageResource(R.drawable.icon_certify_01);

                        } else if (matcher_p2.matches()) {  //  특수문자가 1개 이상 포함된 패턴
                            passwordLevelIconImageView.setImageResource(R.drawable.img_step_02);
                            passwordIconImageView.setImageResource(R.drawable.icon_certify_01);

                        } else {
                            passwordLevelIconImageView.setImageResource(R.drawable.img_step_01);
                            passwordIconImageView.setImageResource(R.drawable.icon_certify_01);
                        }

                        // The confirm icon becomes visible once the confirm field has been edited.
                        // From then on, a change to the password re-checks the match, so editing
                        // the password after the confirmation updates the confirm state as well.
                        if (passwordConfirmIconImageView.getVisibility() == View.VISIBLE) {
                            boolean isEqual = passwordEditText.getText().toString().equals(passwordConfirmEditText.getText().toString());
                            if (isEqual) {  //  두 비밀번호가 일치하는 경우
                                passwordConfirmGuideTextView.setVisibility(View.INVISIBLE);
                                passwordConfirmIconImageView.setImageResource(R.drawable.icon_certify_01);

                                passwordConfirmValid = true;

                            } else {
                                passwordConfirmGuideTextView.setVisibility(View.VISIBLE);
                                passwordConfirmIconImageView.setImageResource(R.drawable.icon_certify_02);

                                passwordConfirmValid = false;
                            }

                        }

                        // Set last in this branch so that the confirm flag is already up to date
                        // when updateNextButtonState runs below.
                        passwordValid = true;

                    } else {
                        passwordGuideView.setVisibility(View.VISIBLE);
                        passwordGuideTextView.setVisibility(View.VISIBLE);
                        passwordLevelIconImageView.setVisibility(View.GONE);
                        passwordIconImageView.setVisibility(View.VISIBLE);
                        passwordIconImageView.setImageResource(R.drawable.icon_certify_02);

                        // Here only a mismatch changes the confirm display, and
                        // passwordConfirmValid is left as it was. Next stays disabled regardless,
                        // because passwordValid becomes false.
                        if (passwordConfirmIconImageView.getVisibility() == View.VISIBLE) {
                            boolean isEqual = passwordEditText.getText().toString().equals(passwordConfirmEditText.getText().toString());
                            if (!isEqual) {
                                passwordConfirmGuideTextView.setVisibility(View.VISIBLE);
                                passwordConfirmIconImageView.setImageResource(R.drawable.icon_certify_02);

                            }
                        }

                        passwordValid = false;
                    }

                    // Keeps the visibility toggle disabled while the password field is empty.
                    passwordVisibleCheckBox.setEnabled(!TextUtils.isEmpty(passwordEditText.getText().toString()));
                    updateNextButtonState();
                }
            });
        }

        passwordConfirmVisibleCheckBox = (CheckBox)rootView.findViewById(R.id.mib_fragment_user_sign_up_password_confirm_visible_icon_check_box);
        passwordConfirmGuideTextView = (TextView)rootView.findViewById(R.id.mib_fragment_user_sign_up_password_confirm_guide_text_view);
        passwordConfirmIconImageView = (ImageView)rootView.findViewById(R.id.mib_fragment_user_sign_up_password_confirm_icon_image_view);
        passwordConfirmEditText = (EditText)rootView.findViewById(R.id.mib_fragment_user_sign_up_password_confirm_edit_text_view);

        if (passwordConfirmVisibleCheckBox != null) {
            // Same toggle rule as for the password: disabled until the confirm field has text.
            passwordConfirmVisibleCheckBox.setEnabled(false);
            passwordConfirmVisibleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        passwordConfirmEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

                    } else {
                        passwordConfirmEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        passwordConfirmEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }

                }
            });

        }

        if (passwordConfirmEditText != null) {
            // Uses the same filters and 20-character cap as the password field, so the two fields
            // accept the same input.
            passwordConfirmEditText.setFilters(new InputFilter[] { Util.blankSpaceFilter, new InputFilter.LengthFilter(20) });
            passwordConfirmEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    // Below 8 characters the confirmation fails even if it matches; 8 is also the
                    // minimum length in pattern_pwd. For example, "abc" typed into both fields
                    // still shows the error icon here.
                    if (8 > passwordConfirmEditText.length()) {
                        passwordConfirmGuideTextView.setVisibility(View.VISIBLE);
                        passwordConfirmIconImageView.setVisibility(View.VISIBLE);
                        passwordConfirmIconImageView.setImageResource(R.drawable.icon_certify_02);

                        passwordConfirmValid = false;

                    } else {
                        // Both values are trimmed before comparing. Equality with a password that
                        // pattern_pwd accepted is what sets the confirm flag.
                        if (passwordConfirmEditText.getText().toString().trim().equals(passwordEditText.getText().toString().trim())) {
                            passwordConfirmGuideTextView.setVisibility(View.INVISIBLE);
                            passwordConfirmIconImageView.setVisibility(View.VISIBLE);
                            passwordConfirmIconImageView.setImageResource(R.drawable.icon_certify_01);

                            passwordConfirmValid = true;

                        } else {
                            passwordConfirmGuideTextView.setVisibility(View.VISIBLE);
                            passwordConfirmIconImageView.setVisibility(View.VISIBLE);
                            passwordConfirmIconImageView.setImageResource(R.drawable.icon_certify_02);

                            passwordConfirmValid = false;
                        }
                    }

                    // Enables the confirm visibility toggle only while the confirm field has text.
                    passwordConfirmVisibleCheckBox.setEnabled(!TextUtils.isEmpty(passwordConfirmEditText.getText().toString()));
                    updateNextButtonState();
                }
            });
        }

        // Tapping the terms text asks the host to show the terms screen; nothing on this form
        // changes.
        TextView termTextView = (TextView)rootView.findViewById(R.id.mib_fragment_user_sign_up_term_text_view);
        if (termTextView != null) {
            termTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showTermScreen(); // 약관 상세설명 화면 이동
                }
            });
        }

        nextTextView = (TextView)rootView.findViewById(R.id.mib_fragment_user_login_next_text_view);
        if (nextTextView != null) {
            // Next starts disabled, and updateNextButtonState is the only place that enables it.
            nextTextView.setEnabled(false);
            nextTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // LoginId, Email, Password all strings....
                    String loginId = idEditText.getText().toString();
                    String email = emailEditText.getText().toString();
                    String password = passwordEditText.getText().toString();
                    // The confirmation text is the value passed on as the password; Next is
                    // enabled only when passwordConfirmValid says it matched the password field.
                    String password_confirm = passwordConfirmEditText.getText().toString();

                    if (!TextUtils.isEmpty(loginId) && !TextUtils.isEmpty(email) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(password_confirm)) {
                        checkAccountAvailability(loginId, email, password_confirm);
                    }

                }
            });

        }

        if (autoFillTestData) {
            idEditText.setText("testuser01");
            emailEditText.setText("testuser01@mail.example");
            passwordEditText.setText("0000000p");
            passwordConfirmEditText.setText("0000000p");
        }
    }

    private void updateNextButtonState() {
        // For example, a valid id, email and password with a confirmation that is still too short
        // leaves Next disabled and grey.
        if (idValid && emailValid && passwordValid && passwordConfirmValid) {
            nextTextView.setEnabled(true);
            nextTextView.setBackgroundResource(R.color.color_bg_enable_1d83f5);

        } else {
            nextTextView.setEnabled(false);
            nextTextView.setBackgroundResource(R.color.color_bg_disable_d1d4db);
        }
    }

    /**
     * The session, user, worker list and worker name come from static MAPP fields that this class
     * reads but never writes; only the two lists are passed in.
     */
    private void showMainScreen(ArrayList<IncomesData> incomesList, ArrayList<TransactionData> txList) {
        if (listener != null) {
            listener.onShowMainScreen(MAPP.LOGIN_SESSION_DATA, MAPP.LOGIN_SUCCESS_USER_DATA, MAPP.USER_WORKER_LIST_DATA, MAPP.WORKER_NAME, incomesList, txList);
        }
    }

    /**
     * Stores the activity and, below API 23, wires the listener through onAttachToContext. From
     * API 23 on, the wiring is left to onAttach(Context).
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(activity);
        }
    }

    /**
     * Fragment와 Activity간 인터페이스 연결
     * @param context 전달받은 context
     */
    protected void onAttachToContext(Context context) {
        // Applies the same rule as onAttach(Context): a host without the listener interface makes
        // attach throw.
        if (context instanceof OnSignUpFragmentListener) {
            listener = (OnSignUpFragmentListener)context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnSignFragmentListener");
        }
    }



    /**
     * Does nothing if the fragment has been detached.
     */
    private void showTermScreen() {
        if (listener != null) {
            listener.onShowTermScreen();
        }
    }

    /**
     * Stores the incomes and shows the main screen
     * @param txList List of type TransactionData
     */
    private void onTransactionsLoaded(ArrayList<TransactionData> txList, ArrayList<IncomesData> incomes) {

        // Both lists are required; if either is null, nothing is stored and no screen change
        // happens.
        if (txList == null || incomes == null) { return; }

        // Incomes are kept in a global before the main screen is shown, so they remain available
        // outside this call.
        MAPP.USER_INCOMES_LIST_DATA = incomes;
        showMainScreen(incomes, txList);

    }

    /**
     * Requests the transactions of the stored wallet address
     * @param incomes List of incomes data
     */
    public void getAddressTxs(final ArrayList<IncomesData> incomes) {
        // The stored wallet address is decoded with Util.aceDecode. If it comes out empty, no
        // request is made and no dialog is shown.
        final String address = Util.aceDecode(SharedPreferencesUtil.getUserWalletAddress(activity));
        if (TextUtils.isEmpty(address)) { return; }

        MibManager mibManager = MibManager.getInstance();
        if (mibManager != null) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
            }

            // The dialog is shown only while the activity is not finishing, which avoids showing a
            // dialog on a closing window.
            if (!activity.isFinishing()) {
                progressDialog.showProgressDialog();
            }

            mibManager.getAddressTxs(requestQueue, new MibManager.RequestListener() {
                @Override
                public void onSuccess(Object object) {

                        // The success payload is cast to a transaction list; a payload of another
                        // type would throw here.
                        handleTransactions((ArrayList<TransactionData>)object);
                }

                @Override
                public void onFail(String message) {
                    // A failed request only hides the dialog; no screen change follows and the
                    // host is not told.
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(activity);
                    }

                    if (!activity.isFinishing()) {
                        progressDialog.hideProgressDialog();
                    }
                }

                @Override
                public void onFail(ResponseErrorData errorData) {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(activity);
                    }

                    if (!activity.isFinishing()) {
                        progressDialog.hideProgressDialog();
                    }
                }

                @Override
                public void onFail(SignUpErrorData errorData) {

                }

                /**
                 * handleTransactions
                 * @param txList List of transactions data
                 */
                public void handleTransactions(ArrayList<TransactionData> txList) {
                    // The dialog is hidden before the null check, so a null result still clears
                    // the progress display.
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(activity);
                    }

                    if (!activity.isFinishing()) {
                        progressDialog.hideProgressDialog();
                    }

                    if (txList == null) { return; }

                    // incomes is the list given to getAddressTxs, captured by this anonymous
                    // listener.
                    onTransactionsLoaded(txList, incomes);
                }
            }, address, "1");
        }

    }

    /**
     * checkAccountAvailability
     * @param loginId The value of user sign up id
     * @param email The value of user sign up email address
     * @param password The confirmed password
     */
    private void checkAccountAvailability(final String loginId, final String email, final String password) {

        // Repeats the emptiness check from the Next handler, so any caller with a blank value
        // sends no request.
        if (TextUtils.isEmpty(loginId) || TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) { return; }

        MibManager mibManager = MibManager.getInstance();
        if (mibManager != null) {

            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
            }

            if (!activity.isFinishing()) {
                // Shown before the request starts and hidden in each callback below except on a
                // finishing activity.
                progressDialog.showProgressDialog();
            }

            // Only the id and email are sent; the password stays on the device until it is passed
            // to the host on success.
            mibManager.getIDandPasswordCheck(requestQueue, new MibManager.RequestListener() {
                @Override
                public void onSuccess(Object idPasswordCheck) {

                    // The success payload is cast to IdPasswordCheckData; a payload of another
                    // type would throw here.
                    handleIdPasswordCheck((IdPasswordCheckData)idPasswordCheck);
                }

                @Override
                public void onFail(String message) {
                    // All three failure variants only hide the dialog. The form and the enabled
                    // Next button stay as they were, so the user can press Next again.
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(activity);
                    }

                    if (!activity.isFinishing()) {
                        progressDialog.hideProgressDialog();
                    }
                }

                @Override
                public void onFail(ResponseErrorData errorData) {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(activity);
                    }

                    if (!activity.isFinishing()) {
                        progressDialog.hideProgressDialog();
                    }
                }

                @Override
                public void onFail(SignUpErrorData errorData) {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(activity);
                    }

                    if (!activity.isFinishing()) {
                        progressDialog.hideProgressDialog();
                    }
                }

                /**
                 * handleIdPasswordCheck
                 * @param data Response data of the user id and email availability check
                 */
                public void handleIdPasswordCheck(IdPasswordCheckData data) {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(activity);
                    }

                    if (!activity.isFinishing()) {
                        progressDialog.hideProgressDialog();
                    }

                    // With no response data, the form is left as it is after the dialog is hidden.
                    if (data == null) { return; }

                    // A field counts as taken only when it equals the exact string "Already
                    // exists"; any other value counts as available.
                    boolean isAvailableID = !data.getLoginID().equals("Already exists");
                    boolean isAvailableEmail = !data.getEmail().equals("Already exists");

                    // When both are taken, both guide texts switch to their "already used"
                    // messages and both icons show the error image.
                    if (!isAvailableID && !isAvailableEmail) {
                        idGuideTextView.setVisibility(View.VISIBLE);
                        idGuideTextView.setText(R.string.text_error_message_used_id);
                        idIconImageView.setImageResource(R.drawable.icon_certify_02);

                        emailGuideTextView.setVisibility(View.VISIBLE);
                        emailGuideTextView.setText(R.string.text_error_message_used_email);
                        emailIconImageView.setImageResource(R.drawable.icon_certify_02);

                        // Next is disabled directly and the four flags stay true. The next edit to
                        // any field calls updateNextButtonState, which enables Next again if every
                        // field is still valid.
                        nextTextView.setBackgroundColor(activity.getResources().getColor(R.color.color_bg_disable_d1d4db));
                        nextTextView.setEnabled(false);
                        // Each rejection branch moves focus to the id field.
                        idEditText.requestFocus();

                    } else if (!isAvailableEmail) {

                        emailGuideTextView.setVisibility(View.VISIBLE);
                        emailGuideTextView.setText(R.string.text_error_message_used_email);

                        emailIconImageView.setImageResource(R.drawable.icon_certify_02);
                        nextTextView.setBackgroundColor(activity.getResources().getColor(R.color.color_bg_disable_d1d4db));
                        nextTextView.setEnabled(false);
                        idEditText.requestFocus();

                    } else if (!isAvailableID) {
                        idGuideTextView.setVisibility(View.VISIBLE);
                        idGuideTextView.setText(R.string.text_error_message_used_id);

                        idIconImageView.setImageResource(R.drawable.icon_certify_02);
                        nextTextView.setBackgroundColor(activity.getResources().getColor(R.color.color_bg_disable_d1d4db));
                        nextTextView.setEnabled(false);
                        idEditText.requestFocus();

                    } else {
                        // Show Account Save Keystore Info.
                        if (listener != null) {
                            // With both values free, the host gets the id, email and confirmed
                            // password to continue with the keystore step.
                            listener.onSaveKeystoreScreen(loginId, email, password);
                        }

                    }
                }
            }, loginId, email);
        }
    }

    /**
     * The host activity implements these callbacks. onAttach rejects any host that does not, and
     * each call here is skipped after detach.
     */
    public interface OnSignUpFragmentListener {
        public void onBack();
        public void onShowTermScreen();
        public void onSaveKeystoreScreen(String loginId, String email, String password);
        public void onShowMainScreen(LoginSessionData loginSessionData, LoginSuccessUserData userData, ArrayList<UserWorkerData> userWorkerData, String workerName, ArrayList<IncomesData> incomes, ArrayList<TransactionData> transactions);
    }

}
