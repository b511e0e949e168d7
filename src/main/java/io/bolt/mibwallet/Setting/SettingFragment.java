/*
 * Settings screen fragment that shows the stored login, wallet, language, currency and security
 * options, and passes taps on to the hosting activity through OnSettingFragmentListener. onAttach
 * sets the activity field and binds the listener before onCreate, and onCreate and every click
 * handler depend on that activity. initViews reads all values from SharedPreferencesUtil once,
 * when the view is created. The host reports the results of its PIN and fingerprint screens back
 * through setPinCodeIcon and setFingerPrintLoinIcon. Changing the language resets the locale and
 * restarts MainActivity; logout either wipes local data at once or first sends a server logout
 * through MibManager on the Volley queue built in onCreate.
 */
package io.bolt.mibwallet.Setting;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import io.bolt.mibwallet.Base.MibFragment;
import io.bolt.mibwallet.CustomDialog.CustomListPopup;
import io.bolt.mibwallet.Data.LoginSessionData;
import io.bolt.mibwallet.Data.LoginSuccessUserData;
import io.bolt.mibwallet.Data.ResponseErrorData;
import io.bolt.mibwallet.Data.SignUpErrorData;
import io.bolt.mibwallet.Main.MainActivity;
import io.bolt.mibwallet.R;
import io.bolt.mibwallet.SQLDB.DbOpenHelper;
import io.bolt.mibwallet.Utils.FingerPrintUtil;
import io.bolt.mibwallet.Utils.MAPP;
import io.bolt.mibwallet.Utils.MibLog;
import io.bolt.mibwallet.Utils.MibManager;
import io.bolt.mibwallet.Utils.SharedPreferencesUtil;
import io.bolt.mibwallet.Utils.Util;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 설정 프레그먼트
 */
public class SettingFragment extends MibFragment {
    private static final String TAG = "SettingFragment";

    /**
     * Set in onAttach, so it is present before onCreate, onCreateView and every click handler that
     * reads preferences or shows toasts through it.
     */
    private Activity activity = null; // 액티비티
    private View rootView = null; // 루트 뷰

    private View pinCodeView = null; // Pin Code View
    private View fingerPrintView = null; // Finger Print View

    private View changePinCodeView = null; // Pin Code 변경 View
    private CheckBox pinCodeCheckBox = null; // Pin Code CheckBox

    private TextView languageTextView = null; // 언어 설정 TextView
    private TextView currencyTextView = null; // 통화 설정 TextView

    private ImageView pinCodeImageView = null; // Pin Code 이미지
    private ImageView fingerPrintImageView = null; // Finger Print Login 이미지

    /**
     * Cached copy of the PIN preference, refreshed from SharedPreferencesUtil on each tap before
     * it is negated, so a stale value never decides the requested state.
     */
    private boolean pinCodeEnabled = false; // Pin Code 활성화 여부
    /**
     * Cached copy of the fingerprint login preference, reread on each tap in the same way as
     * pinCodeEnabled.
     */
    private boolean fingerPrintLoginEnabled = false; // Finger Print Login 활성화 여부

    /**
     * Bound in onAttach (or onAttachToContext below API 23) and cleared in onDetach, so handlers
     * check it for null before forwarding.
     */
    private OnSettingFragmentListener listener = null; // 설정 프레그먼트 리스너
    /**
     * Built only on API 23 and above; hasFingerPrintHardware and isFingerPassCodeEnabled are
     * reached only inside matching version checks.
     */
    private FingerPrintUtil fingerPrintHelper = null; // Finger Print Helper

    /**
     * Volley queue that logout passes to MibManager for the server logout request.
     */
    private RequestQueue requestQueue = null; // 리퀘스트 큐

    /**
     * Opened and prepared in onCreate; clearUserData uses it to delete every stored row on logout.
     */
    private DbOpenHelper dbHelper; // DB Open Helper

    /**
     * SettingFragment 를 생성한다
     *
     * @return 설정 프레그먼트
     */
    public static SettingFragment newInstance() {
        // No arguments are put in the bundle, and the fragment reads none back; all state comes
        // from preferences and MAPP.
        SettingFragment fragment = new SettingFragment();

        Bundle argument = new Bundle();
        fragment.setArguments(argument);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStatusBar and statusBarVisibility come from MibFragment and use the activity stored
        // by onAttach, which runs before onCreate.
        setStatusBar(activity, R.drawable.bg_tit_01_1);
        statusBarVisibility(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fingerPrintHelper = new FingerPrintUtil(activity);
        }

        requestQueue = Volley.newRequestQueue(activity);

        // The popup is created here, before onCreateView, so the language row handler and onPause
        // find it ready.
        languagePopup = new CustomListPopup(activity, activity.getResources().getString(R.string.text_language_select), CustomListPopup.CUSTOM_DIALOG_TYPE_LANGUAGE);
        dbHelper = new DbOpenHelper(activity);
        // open must come before create, because create works on the connection that open sets up.
        dbHelper.open();
        dbHelper.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.mib_fragment_setting, container, false);

        // Must run after inflation: initViews looks up every row inside rootView and returns at
        // once if it is null.
        initViews();

        return rootView;
    }

    /**
     * Views 초기화
     */
    private void initViews() {
        if (rootView == null) {
            return;
        }

        // Cancel
        ImageView cancel = rootView.findViewById(R.id.mib_fragment_setting_cancel_image_view);
        if (cancel != null) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFinish();
                    }
                }
            });
        }

        // 사용자 ID
        TextView userID = rootView.findViewById(R.id.mib_fragment_setting_user_id_text_view);
        if (userID != null) {
            // The stored ID is encoded and decoded with Util.aceDecode. An imported-wallet login
            // shows a blank ID even when one is stored, and an empty ID also gives a blank field.
            String loginId = Util.aceDecode(SharedPreferencesUtil.getLoginID(activity));
            if (!TextUtils.isEmpty(loginId)) {
                if (!SharedPreferencesUtil.getIsUserLoginImport(activity)) {
                    if (!TextUtils.isEmpty(loginId)) {
                        userID.setText(loginId);
                    }
                } else {
                    userID.setText("");
                }
            } else {
                userID.setText("");
            }
        }

        // 사용자 지갑 주소
        TextView userWalletAddress = rootView.findViewById(R.id.mib_fragment_setting_user_wallet_address_text_view);
        if (userWalletAddress != null) {
            // When the decoded address is empty, the text view keeps whatever the layout gave it.
            if (!TextUtils.isEmpty(Util.aceDecode(SharedPreferencesUtil.getUserWalletAddress(activity)))) {
                userWalletAddress.setText(Util.aceDecode(SharedPreferencesUtil.getUserWalletAddress(activity)));
            }
        }

        // 키스토어 설정 화면 이동 버튼
        ImageView keystoreSettingImageView = rootView.findViewById(R.id.mib_fragment_setting_user_keystore_setting_image_view);
        if (keystoreSettingImageView != null) {
            // The global multi-wallet flag in MAPP decides whether the wallet management button
            // appears at all.
            if (MAPP.mIsMultiWallet) {
                keystoreSettingImageView.setVisibility(View.VISIBLE);
                keystoreSettingImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onWalletManagementScreen(); // 키스토어 설정 화면 이동
                        }
                    }
                });
            } else {
                keystoreSettingImageView.setVisibility(View.GONE);
            }
        }

        // 이메일 주소
        TextView userEmailTextView = rootView.findViewById(R.id.mib_fragment_setting_user_email_text_view);
        if (userEmailTextView != null) {
            // Same rules as the user ID: decoded first, and blank for an imported login or an
            // empty value.
            String email = Util.aceDecode(SharedPreferencesUtil.getEmail(activity));
            if (!TextUtils.isEmpty(email)) {
                if (!SharedPreferencesUtil.getIsUserLoginImport(activity)) {
                    if (!TextUtils.isEmpty(email)) {
                        userEmailTextView.setText(email);
                    }
                } else {
                    userEmailTextView.setText("");
                }
            } else {
                userEmailTextView.setText("");
            }
        }

        // The notifications row is only dimmed to 30 percent and made unclickable; no handler is
        // attached.
        View notificationsView = rootView.findViewById(R.id.mib_fragment_setting_notifications_view);
        if (notificationsView != null) {
            notificationsView.setAlpha(0.3f);
            notificationsView.setClickable(false);
        }

        // 언어 설정
        languageTextView = rootView.findViewById(R.id.mib_fragment_setting_language_select_text_view);
        if (languageTextView != null) {
            // A stored language wins over the current resource locale. For example, with no stored
            // value and a device locale of "ko", the label becomes the Korean name.
            String language = SharedPreferencesUtil.getLanguage(activity);
            Locale curLocale = activity.getResources().getConfiguration().locale;
            if (TextUtils.isEmpty(language)) {
                language = curLocale.getLanguage();
            }

            String languageName;
            // Java's Locale reports Indonesian as the old code "in", which is why that code is
            // matched below. Any code not listed, such as "fr", gets the English label.
            if (language.equals("ko")) { // 한국어
                languageName = activity.getResources().getString(R.string.text_korean);
            } else if (language.equals("zh")) { // 중국어
                languageName = activity.getResources().getString(R.string.text_chinese);
            } else if (language.equals("en")) { // 영어
                languageName = activity.getResources().getString(R.string.text_english);
            } else if (language.equals("ar")) { // 아랍어
                languageName = activity.getResources().getString(R.string.text_arabic);
            } else if (language.equals("in")) { // 인도네시아어
                languageName = activity.getResources().getString(R.string.text_indonesian);
            } else if (language.equals("ro")) { // 루마니아어
                languageName = activity.getResources().getString(R.string.text_romanian);
            } else { // 그 외 (영어)
                languageName = activity.getResources().getString(R.string.text_english);
            }
            languageTextView.setText(languageName);
        }

        View languageView = rootView.findViewById(R.id.mib_fragment_setting_language_view);
        if (languageView != null) {
            languageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (languagePopup != null) {
                        // The popup listener is set again on every tap, replacing the previous
                        // one, so only the latest callback runs.
                        languagePopup.setOnCustomListenerPopupListener(new CustomListPopup.CustomListPopupListener() {
                            @Override
                            public void onSelect(String language) {
                                if (TextUtils.isEmpty(language))
                                    return;

                                // changeLanguage restarts MainActivity and finishes this activity;
                                // the popup is dismissed afterwards.
                                changeLanguage(language);

                                languagePopup.dismiss();
                            }
                        });
                    }
                    languagePopup.show();
                }
            });
        }

        // 통화
        currencyTextView = rootView.findViewById(R.id.mib_fragment_setting_currency_text_view);
        if (currencyTextView != null) {
            // When no currency is stored, KRW is both shown and saved, so later reads of the
            // preference see it.
            String currency = SharedPreferencesUtil.getCurrency(activity);
            if (TextUtils.isEmpty(currency)) {
                currency = "KRW";
                SharedPreferencesUtil.setCurrency(activity, currency);
            }

            currencyTextView.setText(currency);
        }

        // The currency row is dimmed and unclickable, so the shown currency cannot be changed
        // here.
        View currencyView = rootView.findViewById(R.id.mib_fragment_setting_currency_view);
        if (currencyView != null) {
            currencyView.setAlpha(0.3f);
            currencyView.setClickable(false);
        }

        // Pin Code 변경
        changePinCodeView = rootView.findViewById(R.id.mib_fragment_setting_change_pin_code_view);
        if (changePinCodeView != null) {
            // Change PIN works only when double security is on and the PIN preference is true.
            // setPinCodeIcon later turns this row on or off as the PIN state changes.
            if (MAPP.mIsDoubleSecurity) {
                changePinCodeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onChangePinCodeScreen(false); // Pin Code 변경 화면 이동
                        }
                    }
                });
                if (!SharedPreferencesUtil.getPinCode(activity)) {
                    changePinCodeView.setAlpha(0.3f);
                    changePinCodeView.setEnabled(false);
                    changePinCodeView.setClickable(false);
                }
            } else {
                changePinCodeView.setAlpha(0.3f);
                changePinCodeView.setEnabled(false);
                changePinCodeView.setClickable(false);
            }
        }

        // 이메일 등록
        View emailView = rootView.findViewById(R.id.mib_fragment_setting_email_view);
        if (emailView != null) {
            emailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        // 2중 인증 설정
        View doubleAuthView = rootView.findViewById(R.id.mib_fragment_setting_double_auth_view);
        // The two-factor row is dimmed and unclickable, with no handler.
        if (doubleAuthView != null) {
            doubleAuthView.setAlpha(0.3f);
            doubleAuthView.setClickable(false);
        }

        // Pin Code 사용여부
        pinCodeImageView = rootView.findViewById(R.id.mib_fragment_setting_pin_code_check_box);
        if (pinCodeImageView != null) {
            // btn_use_01 marks the option as on and btn_use_02 as off; the same pair is used for
            // the fingerprint icon.
            pinCodeEnabled = SharedPreferencesUtil.getPinCode(activity);
            pinCodeImageView.setImageResource(pinCodeEnabled ? R.drawable.btn_use_01 : R.drawable.btn_use_02);
        }
        pinCodeView = rootView.findViewById(R.id.mib_fragment_setting_pin_code_view);
        if (pinCodeView != null) {
            if (MAPP.mIsDoubleSecurity) {
                pinCodeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no stored PIN number, the host opens PIN creation with isFirst
                        // true. Otherwise it is asked to check the PIN and switch to the opposite
                        // state; for example, with the PIN currently on, it gets
                        // onPinCodeCheck(false, false) to turn it off.
                        String pinCode = Util.aceDecode(SharedPreferencesUtil.getPinCodeNumber(activity));
                        if (TextUtils.isEmpty(pinCode)) {
                            listener.onChangePinCodeScreen(true);
                        } else {
                            if (listener != null) {
                                pinCodeEnabled = SharedPreferencesUtil.getPinCode(activity);
                                listener.onPinCodeCheck(false, !pinCodeEnabled); // Pin Code 설정
                            }
                        }
                    }
                });
            } else {
                pinCodeView.setAlpha(0.3f);
                pinCodeView.setClickable(false);
                pinCodeView.setEnabled(false);
                pinCodeImageView.setVisibility(View.INVISIBLE);
            }
        }

        // Finger Print Login 사용여부
        fingerPrintView = rootView.findViewById(R.id.mib_fragment_setting_finger_print_view);
        fingerPrintImageView = rootView.findViewById(R.id.mib_fragment_setting_finger_print_login_image_view);
        if (fingerPrintView != null && fingerPrintImageView != null) {
            if (MAPP.mIsDoubleSecurity) {
                // The icon is drawn from the stored preference on every API level; only the click
                // handling below needs API 23.
                fingerPrintLoginEnabled = SharedPreferencesUtil.getFingerPrintLogin(activity);
                fingerPrintImageView.setImageResource(fingerPrintLoginEnabled ? R.drawable.btn_use_01 : R.drawable.btn_use_02);
                // Fingerprint login needs API 23 (M); on older devices the preference is forced
                // off and the row is disabled.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    fingerPrintView.setEnabled(true);
                    fingerPrintView.setAlpha(1.0f);
                    fingerPrintImageView.setEnabled(true);

                    fingerPrintView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // The checks run in order: PIN must be on, fingerprint hardware
                                // present, and a fingerprint enrolled in the device. The first
                                // that fails shows its toast and stops.
                                if (!SharedPreferencesUtil.getPinCode(activity)) {
                                    if (activity != null && isAdded()) {
                                        Toast.makeText(activity, activity.getResources().getString(R.string.text_error_pin_code_activation_is_required_first), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    if (!hasFingerPrintHardware()) {
                                        if (activity != null && isAdded()) {
                                            Toast.makeText(activity, activity.getResources().getString(R.string.text_error_device_not_supported), Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        if (!isFingerPassCodeEnabled()) {
                                            if (activity != null && isAdded()) {
                                                Toast.makeText(activity, activity.getResources().getString(R.string.text_error_available_after_finger_print_registration_in_smart_phone_settings), Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            fingerPrintLoginEnabled = SharedPreferencesUtil.getFingerPrintLogin(activity);
                                            // Saves the state from before the change, so
                                            // setFingerPrintLoinIcon can skip updates that did not
                                            // change anything. For example, with the stored state
                                            // false the host is asked to register (true); a later
                                            // call with true updates the icon, while a call with
                                            // false returns at once.
                                            SharedPreferencesUtil.setCurrentFingerPrint(activity, fingerPrintLoginEnabled);
                                            if (listener != null) {
                                                listener.onFingerPrintScreen(!fingerPrintLoginEnabled); // Finger Print Login 화면 이동
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    });
                } else {
                    // Turns the preference off here so a value stored earlier cannot leave
                    // fingerprint login active on an unsupported API level.
                    SharedPreferencesUtil.setFingerPrintLogin(activity, false);
                    fingerPrintView.setEnabled(false);
                    fingerPrintView.setAlpha(0.3f);
                    fingerPrintImageView.setEnabled(false);
                }
            } else {
                fingerPrintView.setEnabled(false);
                fingerPrintView.setAlpha(0.3f);
                fingerPrintImageView.setVisibility(View.INVISIBLE);
                fingerPrintImageView.setEnabled(false);
            }
        }

        // 앱 정보
        View aboutView = rootView.findViewById(R.id.mib_fragment_setting_about_view);
        if (aboutView != null) {
            aboutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAboutAppScreen(); // 앱 정보 화면 표시
                    }
                }
            });
        }

        // 약관 및 정책
        View termsAndPolicyView = rootView.findViewById(R.id.mib_fragment_setting_terms_and_policy_view);
        if (termsAndPolicyView != null) {
            termsAndPolicyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTermsAndPolicy(); // 약관 및 정책 화면 표시
                    }
                }
            });
        }

        // 지원 웹페이지 이동
        View supportView = rootView.findViewById(R.id.mib_fragment_setting_support_view);
        if (supportView != null) {
            supportView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Opens the support page in an external app; when no app handles
                        // ACTION_VIEW, the exception is caught and only logged.
                        Uri uri = Uri.parse("https://www.support-site.example");
                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        MibLog.e("You don't have any browser to open web page");
                    }
                }
            });
        }

        // 로그아웃
        View logoutView = rootView.findViewById(R.id.mib_fragment_setting_logout_view);
        if (logoutView != null) {
            logoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An imported-wallet login has no server session, so only local data is wiped;
                    // otherwise logout first asks the server and then wipes.
                    if (SharedPreferencesUtil.getIsUserLoginImport(activity)) {
                        clearUserData();
                    } else {
                        logout();
                    }
                }
            });
        }
    }

    /**
     * Declared here but assigned in onCreate, which runs before initViews and onPause use it.
     */
    private CustomListPopup languagePopup = null;

    /**
     * Updates the label from the given code, then builds the Locale from the stored language
     * preference, not from the argument. For "ar", "in" and "ro" it sets an explicit region; any
     * other code falls back to English.
     */
    private void changeLanguage(String language){
        if (TextUtils.isEmpty(language))
            return;

        MibLog.d("jdoe, language = "+language);

        String languageName;
        if (language.equals("ko")) { // 한국어
            languageName = activity.getResources().getString(R.string.text_korean);
        } else if (language.equals("zh")) { // 중국어
            languageName = activity.getResources().getString(R.string.text_chinese);
        } else if (language.equals("en")) { // 영어
            languageName = activity.getResources().getString(R.string.text_english);
        } else if (language.equals("ar")) { // 아랍어
            languageName = activity.getResources().getString(R.string.text_arabic);
        } else if (language.equals("in")) { // 인도네시아어
            languageName = activity.getResources().getString(R.string.text_indonesian);
        } else if (language.equals("ro")) { // 루마니아어
            languageName = activity.getResources().getString(R.string.text_romanian);
        } else { // 그 외 (영어)
            languageName = activity.getResources().getString(R.string.text_english);
        }

        if (languageTextView != null) {
            languageTextView.setText(languageName);
        }

        // 저장된 언어 설정으로 Locale 을 정한다
        Locale newLocale = null;
        // Reads the saved choice from SharedPreferencesUtil.
        String lang = SharedPreferencesUtil.getLanguage(activity);
        if (!TextUtils.isEmpty(lang)) {
            switch (lang) {
                case "ko": // 한국어
                    newLocale = Locale.KOREA;
                    break;
                case "zh": // 중국어
                    newLocale = Locale.CHINA;
                    break;
                case "en": // 영어
                    newLocale = Locale.ENGLISH;
                    break;
                case "ar": // 아랍어
                    newLocale = new Locale("ar", "IQ");
                    break;
                case "in": // 인도네시아어
                    newLocale = new Locale("in", "ID");
                    break;
                case "ro": // 루마니아어
                    newLocale = new Locale("ro", "RO");
                    break;
                default: // 영어
                    newLocale = Locale.ENGLISH;
                    break;
            }
        }

        // Sets both the JVM default locale and the resource configuration, so new Locale-based
        // formatting and newly loaded resources use the new language.
        Locale.setDefault(newLocale);

        Configuration config = activity.getResources().getConfiguration();
        config.locale = newLocale;
        activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());

        // CLEAR_TOP with finish() rebuilds MainActivity so every screen reloads its strings in the
        // new locale; overridePendingTransition(0, 0) removes the transition animation.
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        activity.finish();

        activity.overridePendingTransition(0, 0);
    }

    /**
     * Returns null for an empty code. It maps only ko, zh and en to names, and any other code,
     * including ar, in and ro, gets the English name.
     */
    private String getLanguageName(String language) {
        if (TextUtils.isEmpty(language)) {
            return null;
        }

        String languageName;
        switch (language) {
            case "ko": // 한국어
                languageName = activity.getResources().getString(R.string.text_korean);
                break;
            case "zh": // 중국어
                languageName = activity.getResources().getString(R.string.text_chinese);
                break;
            case "en": // 영어
                languageName = activity.getResources().getString(R.string.text_english);
                break;
            default: // 그 외 (영어)
                languageName = activity.getResources().getString(R.string.text_english);
                break;
        }

        return languageName;
    }

    /**
     * Pin Code 설정 및 해제 처리
     *
     * @param enabled Pin Code 활성화 여부
     */
    public void setPinCodeIcon(boolean enabled) {
        // Called by the host after its PIN flow. When enabled, it turns the change-PIN row back on
        // and shows a confirmation. When disabled, it shows a message, turns off fingerprint
        // login, which depends on the PIN, and clears both the PIN flag and the stored PIN number.
        if (pinCodeImageView != null) {
            pinCodeImageView.setImageResource(enabled ? R.drawable.btn_use_01 : R.drawable.btn_use_02);

            if (enabled) {
                changePinCodeView.setAlpha(1.0f);
                changePinCodeView.setEnabled(true);
                changePinCodeView.setClickable(true);

                // The Handler sends itself an empty message 200 ms later, so the toast appears
                // after the host's screen change. isAdded is checked again when it fires because
                // the fragment may have been detached in between.
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);

                        if (activity != null && isAdded()) {
                            Toast.makeText(activity, activity.getResources().getString(R.string.text_message_pin_code_has_been_set), Toast.LENGTH_SHORT).show();
                        }
                    }
                }.sendEmptyMessageDelayed(0, 200);
            } else {
                // The message is chosen before fingerprint login is cleared, so the user is told
                // when turning off the PIN also turned off fingerprint login.
                if (SharedPreferencesUtil.getFingerPrintLogin(activity)) {
                    if (activity != null && isAdded()) {
                        Toast.makeText(activity, activity.getResources().getString(R.string.text_message_pin_code_fingerprint_login_disabled), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (activity != null && isAdded()) {
                        Toast.makeText(activity, activity.getResources().getString(R.string.text_message_disable_pin_code), Toast.LENGTH_SHORT).show();
                    }
                }

                // The fingerprint preference and icon are reset together so the row matches the
                // stored state.
                if (fingerPrintImageView != null && SharedPreferencesUtil.getFingerPrintLogin(activity)) {
                    SharedPreferencesUtil.setFingerPrintLogin(activity, false);
                    fingerPrintImageView.setImageResource(R.drawable.btn_use_02);
                }
                SharedPreferencesUtil.setPinCode(activity, false);
                SharedPreferencesUtil.setPinCodeNumber(activity, "");

                if (!SharedPreferencesUtil.getPinCode(activity)) {
                    changePinCodeView.setAlpha(0.3f);
                    changePinCodeView.setEnabled(false);
                    changePinCodeView.setClickable(false);
                }
            }
        }
    }

    /**
     * Finger Print Login 설정 및 해제 처리
     *
     * @param enabled Finger Print Login 활성화 여부
     */
    public void setFingerPrintLoinIcon(boolean enabled) {
        // Changes only the icon and shows a toast; the fingerprint preference itself is not
        // written here. It returns early when the result equals the state saved in the fingerprint
        // row handler.
        if (fingerPrintImageView != null) {
            if (SharedPreferencesUtil.getCurrentFingerPrint(activity) == enabled)
                return;

            fingerPrintImageView.setImageResource(enabled ? R.drawable.btn_use_01 : R.drawable.btn_use_02);

            if (activity != null && isAdded()) {
                Toast.makeText(activity, enabled ? activity.getResources().getString(R.string.text_message_register_finger_print) : activity.getResources().getString(R.string.text_message_unregister_finger_print), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 사용자 데이터를 삭제 한다
     */
    private void clearUserData() {
        // Resets the login, wallet, security and guide-page preferences, deletes all database rows
        // and replaces the shared MAPP session objects. Only then does it notify the host through
        // onLogout, so the host sees logged-out state.
        SharedPreferencesUtil.setLoginID(activity, "");
        SharedPreferencesUtil.setPassword(activity, "");
        SharedPreferencesUtil.setEmail(activity, "");
        SharedPreferencesUtil.setLanguage(activity, "");

        SharedPreferencesUtil.setAccessToken(activity, "");
        SharedPreferencesUtil.setUserWalletAddress(activity, "");
        SharedPreferencesUtil.setUserWalletKeyStore(activity, "");
        SharedPreferencesUtil.setUserWalletKeyStoreFilePath(activity, "");

        SharedPreferencesUtil.setIsUserLoginImport(activity, false);

        SharedPreferencesUtil.setPinCode(activity, false);
        SharedPreferencesUtil.setPinCodeNumber(activity, "");
        SharedPreferencesUtil.setFingerPrintLogin(activity, false);

        SharedPreferencesUtil.setMainGuidePage(activity, false);
        SharedPreferencesUtil.setSettingGuidePage(activity, false);

        if (dbHelper != null) {
            dbHelper.deleteAllColumns();
        }

        // Empty objects and lists are put in place rather than null for most of these globals,
        // while WORKER_NAME alone is set to null.
        MAPP.LOGIN_SESSION_DATA = new LoginSessionData();
        MAPP.LOGIN_SUCCESS_USER_DATA = new LoginSuccessUserData();
        MAPP.USER_WORKER_LIST_DATA = new ArrayList<>();
        MAPP.WORKER_NAME = null;
        MAPP.USER_WALLET_LIST_DATA = new ArrayList<>();

        if (listener != null) {
            listener.onLogout(); // 로그아웃 처리
        }
    }

    /**
     * Finger Print Hardware 를 구비한 단말기 여부를 반환한다
     *
     * @return Finger Print Hardware 를 구비한 단말기 여부
     */
    @TargetApi(Build.VERSION_CODES.M)
    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean hasFingerPrintHardware() {
        // fingerPrintHelper is non-null only on API 23 and above, which the annotations and the
        // callers' version checks match.
        return fingerPrintHelper.isFingerHardWare();
    }

    /**
     * Finger PassCode 활성화 여부를 반환한다
     *
     * @return Finger PassCode 활성화 여부
     */
    @TargetApi(Build.VERSION_CODES.M)
    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean isFingerPassCodeEnabled() {
        return fingerPrintHelper.isFingerPassCode();
    }

    @Override
    public void onResume() {
        super.onResume();
        // hideKeyboard is inherited from MibFragment; it closes any keyboard left open by a
        // previous screen.
        hideKeyboard(activity);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (activity != null && isAdded()) {
            // The popup is dismissed on pause so its window does not outlive the activity.
            if(languagePopup.isShowing())
                languagePopup.dismiss();
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(activity);
        }
    }

    @Override
    public void onAttach(Context context) {
        // Throws at once when the host does not implement OnSettingFragmentListener, so the error
        // appears on attach rather than on the first tap.
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
        if (context instanceof OnSettingFragmentListener) {
            listener = (OnSettingFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnSettingFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (listener != null) {
            // Clearing the listener stops later callbacks, such as the logout response, from
            // reaching a detached host.
            listener = null;
        }
    }

    protected void onAttachToContext(Context context) {
        if (context instanceof OnSettingFragmentListener) {
            listener = (OnSettingFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnSettingFragmentListener");
        }
    }

    /**
     * [ 사용자 로그아웃 요청 ]
     */
    private void logout() {
        // With no stored access token, nothing is sent and no local data is cleared.
        String accessToken = Util.aceDecode(SharedPreferencesUtil.getAccessToken(activity));
        if (TextUtils.isEmpty(accessToken)) {
            return;
        }

        MibManager mibManager = MibManager.getInstance();
        if (mibManager != null) {
            // Success and the string failure both clear local data, so the user is logged out on
            // the device even when the server call fails. The two error-object failure variants
            // leave all data in place.
            mibManager.getLogout(requestQueue, new MibManager.RequestListener<Object>() {
                @Override
                public void onSuccess(Object data) {
                    clearUserData();
                }

                @Override
                public void onFail(String data) {
                    clearUserData();
                }

                @Override
                public void onFail(ResponseErrorData error) {
                }

                @Override
                public void onFail(SignUpErrorData errorData) {
                }
            }, accessToken);
        }
    }

    /**
     * 설정 프레그먼트 커스텀 리스너 처리
     */
    public interface OnSettingFragmentListener {
        /**
         * The host activity implements this interface and performs each navigation or state change
         * that the fragment asks for.
         */
        void onFinish(); // 설정 프레그먼트 종료 처리
        void onChangePasswordScreen(); // 패스워드 변경 화면 표시
        void onChangePinCodeScreen(boolean isFirst); // Pin Code 변경 화면 표시
        void onPinCodeCheck(boolean isCheckedPinCode, boolean isPinCodeOn); // Pin Code 설정
        void onFingerPrintScreen(boolean isFingerPrintRegister); // 지문 등록 처리
        void onWalletManagementScreen(); // 키스토어(지갑주소) 설정
        void onNotificationsScreen(); // 앱 푸쉬 알람 설정
        void onEmailForNotificationsScreen(); // 이메일 등록 설정
        void onAboutAppScreen(); // 앱 정보 표시
        void onTermsAndPolicy(); // 약관 및 정책 표시
        void onLogout(); // 로그아웃 처리
    }
}
