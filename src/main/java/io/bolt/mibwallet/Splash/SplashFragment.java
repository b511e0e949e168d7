/*
 * Runs the splash step: it checks the network and storage permissions, asks the server for the
 * current app version, and then either offers an update or restores a saved login. hasSavedLogin
 * loads the stored credentials into fields and applies the saved language, and startKeystoreUnlock
 * then runs WalletLoadTask, which uses web3j off the main thread to get the wallet address. An
 * imported wallet goes straight to its address transactions. A normal login chains session, user
 * data and worker list requests, then persistLogin, then the transactions. handleWalletList
 * finally picks a destination through OnSplashFragmentListener. Results shared between screens
 * travel in MAPP static fields and in SharedPreferencesUtil.
 */
package io.bolt.mibwallet.Splash;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import io.bolt.mibwallet.Base.MibFragment;
import io.bolt.mibwallet.CustomDialog.CustomPopup;
import io.bolt.mibwallet.CustomDialog.ProgressDialog;
import io.bolt.mibwallet.Data.LoginSessionData;
import io.bolt.mibwallet.Data.LoginSuccessUserData;
import io.bolt.mibwallet.Data.ResponseErrorData;
import io.bolt.mibwallet.Data.SignUpErrorData;
import io.bolt.mibwallet.Data.TransactionData;
import io.bolt.mibwallet.Data.UserWorkerData;
import io.bolt.mibwallet.Data.VersionCheckData;
import io.bolt.mibwallet.Data.WalletDBData;
import io.bolt.mibwallet.Network.NetworkUtil;
import io.bolt.mibwallet.R;
import io.bolt.mibwallet.SQLDB.DbOpenHelper;
import io.bolt.mibwallet.Utils.MAPP;
import io.bolt.mibwallet.Utils.MibManager;
import io.bolt.mibwallet.Utils.SharedPreferencesUtil;
import io.bolt.mibwallet.Utils.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.web3j.crypto.CipherException;
import org.web3j.crypto.Credentials;
import org.web3j.crypto.WalletUtils;

/**
 * 버전 확인 후 저장된 정보로 자동 로그인을 진행하는 스플래시 화면
 */
public class SplashFragment extends MibFragment {

    /**
     * Set in onAttach, which runs before onCreate, so onCreate can already build the Volley queue,
     * dialog and DB helper from it.
     */
    private Activity activity = null;
    private View rootView = null;

    /**
     * Opened and created in onCreate and used only when multi-wallet is on, to seed the first
     * wallet row.
     */
    private DbOpenHelper dbHelper = null;

    // Login data
    private String loginId = null;
    /**
     * loginId, password, accessToken, keystore and keystoreFilePath are filled by hasSavedLogin
     * and then read by startKeystoreUnlock and requestLogin, so hasSavedLogin must run first.
     */
    private String password = null;
    private String accessToken = null;
    private String keystore = null;
    private String keystoreFilePath = null;

    private int counter = 0;
    /**
     * Created by showLoginPopup and dismissed by the login, user data and worker callbacks and by
     * persistLogin.
     */
    private CustomPopup loadingPopup = null;

    /**
     * One queue is shared by every MibManager request this fragment makes.
     */
    private RequestQueue requestQueue = null;
    /**
     * onStop and onDestroy set this to null, so each use first recreates it when it is null
     * instead of assuming it is still there.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Cleared in onDetach. Every navigation helper checks it for null, so a network callback that
     * arrives after detach navigates nowhere.
     */
    private OnSplashFragmentListener listener = null;

    public SplashFragment() {

    }

    /**
     * Factory method to create a new instance of this fragment
     * @return A new instance of {@link SplashFragment}.
     */
    public static SplashFragment newInstance() {
        SplashFragment fragment = new SplashFragment();
        // The bundle is empty. The fragment reads no arguments and takes all its state from
        // preferences and the server.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needs the activity, which is stored by onAttach before onCreate runs.
        requestQueue = Volley.newRequestQueue(activity);
        progressDialog = new ProgressDialog(activity);

        // DB Open
        dbHelper = new DbOpenHelper(activity);
        // open() is called before create(), and both run before any callback can reach dbHelper.
        dbHelper.open();
        dbHelper.create();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.mib_fragment_splash, container, false);

        // The whole splash chain starts here, so each time the view is created again the checks
        // and requests run again.
        checkNetworkThenStart();

        return rootView;
    }

    private void checkNetworkThenStart() {
        // With no connection, only the disconnect dialog is shown and no server request is made.
        if(NetworkUtil.isNetworkConnected(activity)) {
            requestStoragePermissions();
        }else{
            disConnectNetworkDialog(true);
        }
    }

    private void requestStoragePermissions() {
        // Runtime permissions exist only from API 23. Older devices are granted them at install
        // time and go straight to the version check.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){ // Marshmallow 이상일 때
            int permissionCheck = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int permissionCheckReadStorage = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
            // Both storage permissions must already be granted to skip the request. If either one
            // is missing, all three permissions are asked for at once.
            if (permissionCheck == PackageManager.PERMISSION_GRANTED && permissionCheckReadStorage == PackageManager.PERMISSION_GRANTED) {
                checkAppVersion();
            }else {
                shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // Request code 3 must match the case handled in onRequestPermissionsResult.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.CAMERA}, 3);
            }
        }else{
            checkAppVersion();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 3: {
                // Only the first result, for WRITE_EXTERNAL_STORAGE, decides the outcome. For
                // example, write granted but read denied still goes on to the version check, while
                // an empty result array (a cancelled request) ends the splash.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    checkAppVersion();
                }else{
                    finishSplash();
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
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
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
        // The host must implement OnSplashFragmentListener, or attaching fails at once with a
        // RuntimeException.
        if (!(context instanceof OnSplashFragmentListener)) {
            throw new RuntimeException(context.toString() + " must implement OnSplashFragmentListener");
        }
        listener = (OnSplashFragmentListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (listener != null) {
            listener = null;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    protected void onAttachToContext(Context context) {

        if (!(context instanceof OnSplashFragmentListener)) {
            throw new RuntimeException(context.toString() + " must implement OnIntroFragmentListener");
        }
        listener = (OnSplashFragmentListener) context;
    }

    /**
     * The host's screen changes. The splash flow ends by calling one of them, or onFinish when the
     * storage permission is refused.
     */
    public interface OnSplashFragmentListener {
        void onShowMainScreen(LoginSessionData loginSessionData, LoginSuccessUserData loginSuccessUserData
                            , ArrayList<UserWorkerData> userWorkerData, String workerName, ArrayList<TransactionData> transactionData);
        void onShowFingerPrintLoginScreen(ArrayList<TransactionData> transactionData);
        void onShowPinCodeLoginScreen(ArrayList<TransactionData> transactionData);
        void onShowLoginScreen();
        void onShowUpdateScreen();
        void onImportLogin(String address, ArrayList<TransactionData> transactionData);
        void onFinish();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Brings back the dialog that onStop dropped, so the code after a restart finds an
        // instance.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Dismissing here keeps no progress window showing once the fragment stops.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * 로그인 화면
     */
    private void showLoginScreen() {

        if (listener != null) {
            listener.onShowLoginScreen();
        }
    }

    /**
     * 스플래시 종료
     */
    private void finishSplash() {
        if (listener != null) {
            listener.onFinish();
        }
    }

    /**
     * Main Screen
     */
    private void showMainScreen(ArrayList<TransactionData> transactionData) {

        if (listener != null) {
            // Passes the MAPP static values that persistLogin stored. They are set only on the
            // normal (non-import) login path.
            listener.onShowMainScreen(MAPP.LOGIN_SESSION_DATA, MAPP.LOGIN_SUCCESS_USER_DATA
                                        ,MAPP.USER_WORKER_LIST_DATA, MAPP.WORKER_NAME, transactionData);
        }
    }

    /**
     * 앱 업데이트 팝업 다이얼로그를 표시합니다.
     */
    private void showUpdateDialog(String downLoadUrl) {

        // The dialog has only a confirm button, so the user cannot continue past it inside the
        // app.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getResources().getString(R.string.text_error_message_need_update));
        builder.setPositiveButton(activity.getResources().getString(R.string.text_confirm),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        final String appPackageName = activity.getPackageName(); // getPackageName() from Context or Activity object
                        if(!TextUtils.isEmpty(appPackageName)) {
                            try {
                                // The market scheme opens the Play Store app. When no app handles
                                // it, ActivityNotFoundException is caught and the web store page
                                // is opened instead.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                        }
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    /**
     * 서버로 부터 앱의 버전을 확인
     */
    private void handleVersionCheck(VersionCheckData versionCheckData){
        // A null response stops the flow here, with no navigation and no dialog.
        if(versionCheckData == null){
            return;
        }

        PackageInfo pInfo = null;
        try {
            // Reads the installed package's own versionName, which is then compared with the
            // server's display version.
            pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String currentVersionName = pInfo.versionName;
        String downLoadUrl = versionCheckData.getDownLoadUrl();
        String newVersionName =  versionCheckData.getDisplayVersion();

        // Checks the connection again, since the version response can arrive after the network
        // drops.
        if(NetworkUtil.isNetworkConnected(activity)) {
            // The version names are compared number by number, so 1.10 is after 1.9. An update is
            // offered only when the server's display version is after the installed versionName.
            if (compareVersionNames(newVersionName, currentVersionName) > 0) { // 업데이트가 필요할 때
                showUpdateDialog(downLoadUrl);
            } else {

                // The login step runs only when the server reports the android wallet entry. Any
                // other platform or app kind leaves the splash as it is.
                if(versionCheckData.getPlatform().equals("android") && versionCheckData.getAppKind().equals("wallet")) {
                    // Removes a downloaded update APK once the installed version is current.
                    deleteOldApk();

                    // hasSavedLogin also loads the fields and locale that startKeystoreUnlock
                    // relies on, so this call must come first.
                    if (hasSavedLogin()) {
                        startKeystoreUnlock();
                    } else {
                        showLoginScreen();
                    }
                }

            }
        }else{
            disConnectNetworkDialog(true);
        }
    }

    /**
     * Compares two dotted version names part by part as numbers. A missing part, or one without
     * leading digits, counts as 0.
     */
    private static int compareVersionNames(String left, String right) {
        // The split pattern is an escaped dot, so each part is read literally. For example, "1.10"
        // against "1.9" gives parts [1,10] and [1,9]: i=0 is equal and i=1 gives 10 > 9, so the
        // result is 1. "1.2" against "1.2.0" compares 0 with 0 at i=2 and returns 0.
        String[] leftParts = left.split("\\.");
        String[] rightParts = right.split("\\.");
        for (int i = 0; i < Math.max(leftParts.length, rightParts.length); i++) {
            long leftPart = i < leftParts.length ? versionPart(leftParts[i]) : 0;
            long rightPart = i < rightParts.length ? versionPart(rightParts[i]) : 0;
            if (leftPart != rightPart) {
                // Only the sign is returned, never the size of the difference.
                return leftPart > rightPart ? 1 : -1;
            }
        }
        return 0;
    }

    private static long versionPart(String part) {
        // The regex removes the first non-digit and everything after it. So "3-beta" becomes "3"
        // and "rc1" becomes empty, which counts as 0. A digit run too long for a long makes
        // parseLong throw NumberFormatException.
        String digits = part.replaceAll("\\D.*", "");
        return TextUtils.isEmpty(digits) ? 0 : Long.parseLong(digits);
    }

    private void deleteOldApk(){

        // A fixed file name under the external Download folder.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/MIB_Wallet.apk";

        File file = new File(path);
        if(file.exists()){ // Old apk delete
            file.delete();
        }
    }

    private void startKeystoreUnlock() {

        // The import flag splits the flow. An imported wallet needs only password and keystore
        // file path, while a normal login also needs loginId, accessToken and keystore. Anything
        // missing sends the user to the login screen.
        boolean isUserLoginImport = SharedPreferencesUtil.getIsUserLoginImport(activity);

        if (isUserLoginImport) { // 가져오기로 들어온 경우
            if(TextUtils.isEmpty(password) || TextUtils.isEmpty(keystoreFilePath)){
                showLoginScreen();
            }else {
                if(progressDialog == null)
                    progressDialog = new ProgressDialog(activity);
                // A dialog is not shown on an activity that is already finishing.
                if(!activity.isFinishing()) {
                    // With double security, the unlock progress is shown only when neither PIN nor
                    // fingerprint is set. This matches handleWalletList, which sends users with a
                    // PIN to their PIN or fingerprint screen.
                    if (MAPP.mIsDoubleSecurity) {
                        if (!SharedPreferencesUtil.getPinCode(activity) && !SharedPreferencesUtil.getPinCode(activity) && !SharedPreferencesUtil.getFingerPrintLogin(activity)) {
                            progressDialog.showProgressDialog(getString(R.string.text_message_unlock_keystore));
                        }
                    }else{
                        progressDialog.showProgressDialog(getString(R.string.text_message_unlock_keystore));
                    }
                }
                // The password is the only element. WalletLoadTask reads it as strings[0].
                new WalletLoadTask().execute(new String[]{password});
            }
        } else {

            // Any one empty value, for example a cleared access token, sends the user to the login
            // screen without trying the unlock.
            if(TextUtils.isEmpty(loginId) || TextUtils.isEmpty(password) || TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(keystore)){
                showLoginScreen();
            }else {

                if(progressDialog == null)
                    progressDialog = new ProgressDialog(activity);
                if(!activity.isFinishing()) {
                    if (MAPP.mIsDoubleSecurity) {
                        if (!SharedPreferencesUtil.getPinCode(activity) && !SharedPreferencesUtil.getPinCode(activity) && !SharedPreferencesUtil.getFingerPrintLogin(activity)) {
                            progressDialog.showProgressDialog(getString(R.string.text_message_unlock_keystore));
                        }
                    }else{
                        progressDialog.showProgressDialog(getString(R.string.text_message_unlock_keystore));
                    }
                }
                // Same unlock as the import branch. The difference shows in onWalletAddressLoaded,
                // where a non-import result goes on to requestLogin.
                new WalletLoadTask().execute(new String[]{password});
            }
        }

    }

    private void setDefaultLanguage(){
        // Only the language code of the current configuration is used, with no country. ko, zh,
        // en, ar, in and ro are kept, and any other code, such as "fr", is saved as "en".
        String currentLanguage = activity.getResources().getConfiguration().locale.getLanguage();

        if(currentLanguage.equals("ko")){ // korean
            SharedPreferencesUtil.setLanguage(activity, "ko");
        } else if(currentLanguage.equals("zh")){ // chinese
            SharedPreferencesUtil.setLanguage(activity, "zh");
        }else if(currentLanguage.equals("en")){ // english
            SharedPreferencesUtil.setLanguage(activity, "en");
        }else if(currentLanguage.equals("ar")){ // Arabic
            SharedPreferencesUtil.setLanguage(activity, "ar");
        }else if(currentLanguage.equals("in")){ // indonesia
            SharedPreferencesUtil.setLanguage(activity, "in");
        }else if(currentLanguage.equals("ro")){ // Romania
            SharedPreferencesUtil.setLanguage(activity, "ro");
        }else{ // etc
            SharedPreferencesUtil.setLanguage(activity, "en");
        }
    }

    /**
     * Reads the whole file into memory and turns it into a String with the platform default
     * charset. An empty path returns null, and an IOException during the read returns an empty
     * string.
     */
    private String readFile(String filePath) {
        if(TextUtils.isEmpty(filePath)) {
            return null;
        }

        String retString = new String();

        FileInputStream fileIn = null;
        ByteArrayOutputStream byteArrayOutput = null;

        try {
            File file = new File(filePath);
            fileIn = new FileInputStream(file);
            byteArrayOutput = new ByteArrayOutputStream();

            byte[] buffer = new byte[1024];
            int n = 0;
            // read returns -1 at end of file. Each chunk of up to 1024 bytes is copied with its
            // real length n, so the last partial chunk carries no stale bytes.
            while ((n = fileIn.read(buffer)) != -1) {
                byteArrayOutput.write(buffer, 0, n);
            }

            byte[] fileArray = byteArrayOutput.toByteArray();

            retString = new String(fileArray);
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {

            // The two streams are closed in separate try blocks, so a failure closing one still
            // lets the other be closed.
            try {
                fileIn.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                byteArrayOutput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return retString;
    }

    /**
     * Has side effects besides the answer. It decodes the stored credentials into fields, saves a
     * default language on first run, and applies the saved locale to the JVM and the activity's
     * resources. For a normal login it returns false when any of loginId, password, accessToken or
     * keystore is empty.
     */
    private boolean hasSavedLogin() {

        // Values are kept in preferences in aceEncode form and are read back here through
        // aceDecode.
        loginId = Util.aceDecode(SharedPreferencesUtil.getLoginID(activity));
        password = Util.aceDecode(SharedPreferencesUtil.getPassword(activity));
        accessToken = Util.aceDecode(SharedPreferencesUtil.getAccessToken(activity));

        keystore = Util.aceDecode(SharedPreferencesUtil.getUserWalletKeyStore(activity));
        keystoreFilePath = SharedPreferencesUtil.getUserWalletKeyStoreFilePath(activity);

        // On first launch no language is saved yet, so one is taken from the device configuration.
        if(TextUtils.isEmpty(SharedPreferencesUtil.getLanguage(activity))) {
            setDefaultLanguage();
        }

        Locale newLocale = null;

        String language = SharedPreferencesUtil.getLanguage(activity);

        if(!TextUtils.isEmpty(language)) {

            // Maps the saved code to a Locale: ko to Korea, zh to China, ar to Iraq Arabic, in to
            // Indonesia, ro to Romania. en and any other code map to English.
            switch(language){
                case "ko": // korean
                    newLocale = Locale.KOREA;
                    break;
                case "zh": // chinese
                    newLocale = Locale.CHINA;
                    break;
                case "en": // english
                    newLocale = Locale.ENGLISH;
                    break;
                case "ar": // Arabic
                    newLocale = new Locale("ar", "IQ");
                    break;

                case "in": // indonesia
                    newLocale = new Locale("in", "ID");
                    break;

                case "ro": // Romania
                    newLocale = new Locale("ro", "RO");
                    break;

                default:
                    newLocale = Locale.ENGLISH;
                    break;

            }
        }
        
        // Setting both the JVM default and the resources configuration makes later getString calls
        // and new views use the saved language.
        Locale.setDefault(newLocale);
        Configuration configuration = activity.getResources().getConfiguration();
        configuration.locale = newLocale;
        activity.getResources().updateConfiguration(configuration, activity.getResources().getDisplayMetrics());

        // For an imported wallet, startKeystoreUnlock still checks password and keystoreFilePath
        // for emptiness before it unlocks.
        boolean isUserLoginImport = SharedPreferencesUtil.getIsUserLoginImport(activity);
        if(isUserLoginImport) { // 가져오기 접속일 때
            if(!TextUtils.isEmpty(password) && !TextUtils.isEmpty(keystoreFilePath)) {
                return true;
            }
        }else{
            if(TextUtils.isEmpty(loginId) || TextUtils.isEmpty(password) || TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(keystore))
                return false;
        }
        return true;
    }

    /*
     * loadingPopup 표시 메시지를 표시하는 메소드
     * */
    private void showLoginPopup(){
        // 로딩 창 표시
        if(activity != null && isAdded()) {
            // The popup's listener callbacks are empty. The popup only shows progress and is
            // closed from the network callbacks.
            loadingPopup = new CustomPopup(activity,CustomPopup.CUSTOM_POPUP_CONNECT_LOADING,getString(R.string.app_name),"");

            if(loadingPopup != null){
                loadingPopup.setOnCustomPopupListener(new CustomPopup.OnCustomPopupListener() {
                    @Override
                    public void onResetPassword() {

                    }

                    @Override
                    public void onSuccessEmail(String str) {

                    }
                });
                loadingPopup.show();
            }
        }
    }

    /*
     * 로그인 세션을 받은 뒤 사용자 정보를 요청
     * */
    private void handleLoginSession(LoginSessionData loginSessionData){

        // A null session ends the chain here. Otherwise it continues with the user data request.
        if(loginSessionData == null){
            return;
        }

        fetchUserData(loginSessionData);

    }

    /*
     * 사용자 정보를 받은 뒤 작업자 목록을 요청
     * */
    private void handleLoginUser(LoginSessionData loginSessionData, LoginSuccessUserData loginSuccessUserData) {
        // Both values are needed because fetchUserWorkers passes them on together to persistLogin.
        if (loginSessionData == null || loginSuccessUserData == null) {
            return;
        }

        fetchUserWorkers(loginSessionData, loginSuccessUserData);
    }

    /*
     * 로그인 정보를 저장하고 거래 목록을 요청
     * */
    private void persistLogin(LoginSessionData loginSessionData, LoginSuccessUserData loginSuccessUserData, ArrayList<UserWorkerData> userWorkerDatas){

        if(loginSessionData == null || loginSuccessUserData == null || userWorkerDatas == null) {
            return;
        }

        // Finds this device's worker entry by comparing ANDROID_ID. If several match, the last one
        // wins, and its name has dots replaced, so "my.phone" becomes "my_phone". With no match,
        // WORKER_NAME is stored as null.
        String localDeviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        String userWorkerName = null;
        for(int i=0;i<userWorkerDatas.size();i++){
            if(userWorkerDatas.get(i).getDeviceID().equals(localDeviceId)){
                userWorkerName = userWorkerDatas.get(i).getName().replace(".", "_");
            }
        }

        // 로딩 창 닫기
        if(MAPP.mIsDoubleSecurity) {
            // Follows the same condition that requestLogin used to show the popup, so the popup is
            // closed only in the case where it was opened.
            if(!SharedPreferencesUtil.getPinCode(activity) && !SharedPreferencesUtil.getFingerPrintLogin(activity)) {
                if (activity != null && isAdded()) {
                    if(loadingPopup != null)
                        loadingPopup.dismiss();
                }
            }
        }else{
            if (activity != null && isAdded()) {
                if(loadingPopup != null)
                    loadingPopup.dismiss();
            }
        }

        // The values go back into preferences in aceEncode form. The access token is stored with a
        // "Bearer " prefix in front.
        SharedPreferencesUtil.setLoginID(activity, Util.aceEncode(loginSuccessUserData.getLoginID()));
        SharedPreferencesUtil.setEmail(activity, Util.aceEncode(loginSuccessUserData.getEmail()));
        SharedPreferencesUtil.setAccessToken(activity, Util.aceEncode("Bearer " + loginSessionData.getAccessToken()));

        // Fills the language preference only if hasSavedLogin did not already save one.
        if(TextUtils.isEmpty(SharedPreferencesUtil.getLanguage(activity))) {
            String currentLanguage = activity.getResources().getConfiguration().locale.getLanguage();
            SharedPreferencesUtil.setLanguage(activity, currentLanguage);
        }

        // 전역 조건을 위한 저장
        MAPP.LOGIN_SESSION_DATA = loginSessionData;
        // showMainScreen later reads these statics, so they must be set before getAddressTxs leads
        // to handleWalletList.
        MAPP.LOGIN_SUCCESS_USER_DATA = loginSuccessUserData;
        MAPP.USER_WORKER_LIST_DATA = userWorkerDatas;
        MAPP.WORKER_NAME = userWorkerName;

        // With multi-wallet on, the table gets one "Main Wallet" row at index 0, with all flags at
        // 0. Its values are copied from preferences in their stored, encoded form.
        if(MAPP.mIsMultiWallet){ // 멀티 월렛 사용 일 경우

            int walletCounter = 0;
            if(dbHelper != null){
                ArrayList<WalletDBData> walletDBDatas = dbHelper.getWalletDBData();
                // Seeding only an empty table means repeated auto-logins do not add duplicate
                // rows.
                if(walletDBDatas.size() == 0){
                    WalletDBData walletDBData = new WalletDBData();
                    walletDBData.setIndex(walletCounter);
                    walletDBData.setWalletAddress(SharedPreferencesUtil.getUserWalletAddress(activity));
                    walletDBData.setWalletName("Main Wallet");
                    walletDBData.setBalance("");
                    walletDBData.setKeyStore(SharedPreferencesUtil.getUserWalletKeyStoreFileName(activity));
                    walletDBData.setKeystorePassword(SharedPreferencesUtil.getPassword(activity));
                    walletDBData.setKeystoreFilePath(SharedPreferencesUtil.getUserWalletKeyStoreFilePath(activity));
                    walletDBData.setIsMain(0);
                    walletDBData.setIsKeyStore(0);
                    walletDBData.setIsSelect(0);
                    dbHelper.insertColumn(walletDBData);
                }
            }
        }

        // Loads the wallet's transactions, whose result reaches handleWalletList through
        // handleTransactionList.
        getAddressTxs();
    }

    /*
     * 지갑 목록 리스트를 담아서 처리하기 위한 로직
     * */
    private void handleWalletList(ArrayList<TransactionData> transactionData){
        // Chooses the destination. With double security, PIN plus fingerprint opens the
        // fingerprint screen and a PIN alone opens the PIN screen. A fingerprint without a PIN, or
        // neither, falls through to the import or main screen. For example, getPinCode false with
        // getFingerPrintLogin true reaches the else branch. Without double security, only the
        // import flag decides.
        if(transactionData == null) {
            return;
        }

        if(MAPP.mIsDoubleSecurity) {
            if (listener != null) {

                if(SharedPreferencesUtil.getPinCode(activity) && SharedPreferencesUtil.getFingerPrintLogin(activity)) { // 핀코드와 핑거 프린트 동시 설정
                    listener.onShowFingerPrintLoginScreen(transactionData);
                }else if(SharedPreferencesUtil.getPinCode(activity) && !SharedPreferencesUtil.getFingerPrintLogin(activity)){ // 핀코드만 설정
                    listener.onShowPinCodeLoginScreen(transactionData);
                }else {

                    boolean isUserLoginImport = SharedPreferencesUtil.getIsUserLoginImport(activity);
                    if (isUserLoginImport) {
                        if (listener != null) {
                            // The wallet list static is set only on the import and main paths. The
                            // PIN and fingerprint screens get the list only through their
                            // argument.
                            MAPP.USER_WALLET_LIST_DATA = transactionData;
                            listener.onImportLogin(Util.aceDecode(SharedPreferencesUtil.getUserWalletAddress(activity)), transactionData);
                        }
                    } else {
                        MAPP.USER_WALLET_LIST_DATA = transactionData;
                        showMainScreen(transactionData);
                    }
                }
            }
        }else {
            boolean isUserLoginImport = SharedPreferencesUtil.getIsUserLoginImport(activity);
            if (isUserLoginImport) {
                if (listener != null) {
                    MAPP.USER_WALLET_LIST_DATA = transactionData;
                    listener.onImportLogin(Util.aceDecode(SharedPreferencesUtil.getUserWalletAddress(activity)), transactionData);
                }
            } else {
                MAPP.USER_WALLET_LIST_DATA = transactionData;
                showMainScreen(transactionData);
            }
        }
    }

    /*
     * 일반 접속을 위한 로그인 세션을 시작해 주는 메소드
     * */
    private void requestLogin(String address){
        // The device id is sent with the login request. The import path does not require loginId,
        // but loginId is still passed as it is.
        String localDeviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);

        boolean isUserLoginImport = SharedPreferencesUtil.getIsUserLoginImport(activity);
        if(isUserLoginImport) { // 가져오기 접속일 때
            if(TextUtils.isEmpty(address) || TextUtils.isEmpty(localDeviceId)) {
                return;
            }
        }else{
            if(TextUtils.isEmpty(loginId) || TextUtils.isEmpty(address) || TextUtils.isEmpty(localDeviceId)) {
                return;
            }
        }

        // Manager 객체 생성
        MibManager mibManager = MibManager.getInstance();

        if(mibManager != null){ // 매니저 객체 null 체크

            // The loading popup is shown under the same condition that persistLogin uses to
            // dismiss it.
            if(MAPP.mIsDoubleSecurity){
                if(!SharedPreferencesUtil.getPinCode(activity) && !SharedPreferencesUtil.getFingerPrintLogin(activity)) {
                    showLoginPopup();
                }
            }else{
                showLoginPopup();
            }

            // On success the chain continues with handleLoginSession, fetchUserData,
            // handleLoginUser, fetchUserWorkers and persistLogin, then getAddressTxs.
            mibManager.getNewLogin(
                    requestQueue,
                        new MibManager.RequestListener() {
                            @Override
                            public void onSuccess(Object obj) {
                                LoginSessionData loginSessionData = (LoginSessionData) obj;
                                handleLoginSession(loginSessionData);
                            }

                            @Override
                            public void onFail(String error) {
                                // The isAdded check keeps popup handling away from a fragment that
                                // is no longer attached.
                                if (activity != null && isAdded()) {
                                    if(loadingPopup != null)
                                        loadingPopup.dismiss();
                                }
                                showLoginScreen();
                            }

                            @Override
                            public void onFail(SignUpErrorData error) {

                            }
                            @Override
                            public void onFail(ResponseErrorData responseErrorData) {
                                if (activity != null && isAdded()) {
                                    if(loadingPopup != null)
                                        loadingPopup.dismiss();
                                }

                                if(responseErrorData == null){
                                    return;
                                }
                                // Both branches show the same toast and then open the login
                                // screen. The -100 check changes nothing in the result.
                                if(responseErrorData.getErrorNumber() == -100){

                                    if (activity != null && isAdded()) {
                                        Toast.makeText(activity, activity.getResources().getString(R.string.text_error_message_many_users), Toast.LENGTH_SHORT).show();
                                    }
                                    showLoginScreen();

                                }else{

                                    if (activity != null && isAdded()) {
                                        Toast.makeText(activity, activity.getResources().getString(R.string.text_error_message_many_users), Toast.LENGTH_SHORT).show();
                                    }
                                    showLoginScreen();
                                }
                            }
                        },
                    loginId, address, localDeviceId);
        }
    }

    /*
     * 로그인 사용자의 정보를 불러오는 메소드
     * */
    private void fetchUserData(final LoginSessionData loginSessionData){
        if(loginSessionData == null){
            return;
        }

        // Manager 객체 생성
        MibManager mibManager = MibManager.getInstance();

        // If a user data request fails, the loading popup is only dismissed and no screen is
        // opened.
        if(mibManager != null){ // 매니저 객체 null 체크

            mibManager.getUserData(
                    requestQueue,
                    new MibManager.RequestListener(){
                        @Override
                        public void onSuccess(Object obj) {
                            LoginSuccessUserData userData = (LoginSuccessUserData) obj;
                            handleLoginUser(loginSessionData, userData);
                        }

                        @Override
                        public void onFail(String error) {
                            if (activity != null && isAdded()) {
                                if(loadingPopup != null)
                                loadingPopup.dismiss();
                            }
                        }

                        @Override
                        public void onFail(SignUpErrorData error) {
                        }

                        @Override
                        public void onFail(ResponseErrorData responseErrorData) {
                            if (activity != null && isAdded()) {
                                if(loadingPopup != null)
                                    loadingPopup.dismiss();
                            }
                        }
                    },
                    loginSessionData);
        }
    }

    /*
     * 로그인 사용자의 작업자 목록을 불러오는 메소드
     * */
    private void fetchUserWorkers(final LoginSessionData loginSessionData, final LoginSuccessUserData loginSuccessUserData){
        if(loginSessionData == null || loginSuccessUserData == null){
            return;
        }

        // Manager 객체 생성
        MibManager mibManager = MibManager.getInstance();

        if(mibManager != null) { // 매니저 객체 null 체크

            mibManager.getUserWorkerData(
                    requestQueue,
                    new MibManager.RequestListener() {

                        @Override
                        public void onSuccess(Object obj) {
                            // The success object must be an ArrayList of UserWorkerData. The
                            // unchecked cast fails only later, when an element is used.
                            ArrayList<UserWorkerData> userWorkerDatas = (ArrayList<UserWorkerData>)obj;
                            persistLogin(loginSessionData, loginSuccessUserData, userWorkerDatas);
                        }

                        @Override
                        public void onFail(String error) {
                            if (activity != null && isAdded()) {
                                if(loadingPopup != null)
                                    loadingPopup.dismiss();
                            }
                        }

                        @Override
                        public void onFail(SignUpErrorData error) {

                        }

                        @Override
                        public void onFail(ResponseErrorData responseErrorData) {
                            if (activity != null && isAdded()) {
                                if(loadingPopup != null)
                                    loadingPopup.dismiss();
                            }
                        }
                    },
                    loginSessionData);
        }
    }

    /*
     * 자동 접속시 처리 과정
     */
    private class WalletLoadTask extends AsyncTask {

        /**
         * The password given to execute, kept while the task runs.
         */
        private String keystorePassword = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Object[] strings){
            // Because AsyncTask is raw here, the parameter arrives as Object[]. The cast works
            // because execute received a real String[].
            return unlockKeystore((String[]) strings);
        }

        protected String unlockKeystore(String... strings) {

            keystorePassword = strings[0];
            // This runs on the background thread and reads the path from preferences, not from the
            // fragment's keystoreFilePath field.
            String keystoreFilePath = Util.aceDecode(SharedPreferencesUtil.getUserWalletKeyStoreFilePath(activity));

            if (!TextUtils.isEmpty(keystorePassword) && !TextUtils.isEmpty(keystoreFilePath)) { // keystore unlock
                try {
                    // web3j decrypts the keystore file with the password. A wrong password raises
                    // CipherException and a file problem raises IOException. Both end with null,
                    // which onWalletAddressLoaded reports as a password mismatch.
                    Credentials credentials = WalletUtils.loadCredentials(keystorePassword, keystoreFilePath);

                    if(credentials != null) {
                        // After a successful unlock, the address, the keystore file's text and its
                        // path are stored again in encoded form.
                        SharedPreferencesUtil.setUserWalletAddress(activity, Util.aceEncode(credentials.getAddress()));
                        SharedPreferencesUtil.setUserWalletKeyStore(activity, Util.aceEncode(readFile(keystoreFilePath)));
                        SharedPreferencesUtil.setUserWalletKeyStoreFilePath(activity, Util.aceEncode(keystoreFilePath));



                        String keystoreFileName = null;
                        // The file name is taken from the path just saved, and it is stored only
                        // when it is not empty.
                        File file = new File(Util.aceDecode(SharedPreferencesUtil.getUserWalletKeyStoreFilePath(activity)));
                        try {
                            keystoreFileName = file.getName();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (!TextUtils.isEmpty(keystoreFileName))
                            SharedPreferencesUtil.setUserWalletKeyStoreFileName(activity, Util.aceEncode(keystoreFileName));

                        // The address is read back from preferences rather than taken straight
                        // from the credentials, so the value returned is the one stored.
                        String address = Util.aceDecode(SharedPreferencesUtil.getUserWalletAddress(activity));
                        if (!TextUtils.isEmpty(address)) {

                            return address;

                        }
                    }
                }catch (IOException e) {
                    if(progressDialog == null)
                        progressDialog = new ProgressDialog(activity);
                    if(!activity.isFinishing()) {
                        progressDialog.hideProgressDialog();
                    }
                    e.printStackTrace();
                } catch (CipherException e) {
                    e.printStackTrace();
                }
            }

            // Null is the only failure signal that onPostExecute receives.
            return null;
        }

        @Override
        protected void onPostExecute(Object obj){
            // onPostExecute runs on the main thread, so the UI and the network requests that
            // follow start from there.
            onWalletAddressLoaded((String) obj);
        }

        protected void onWalletAddressLoaded(String address) {

            if(progressDialog == null)
                progressDialog = new ProgressDialog(activity);
            if(!activity.isFinishing()) {
                progressDialog.hideProgressDialog();
            }

            // On failure, only the toast is shown and no navigation happens.
            if (TextUtils.isEmpty(address)) {
                if(activity != null && isAdded())
                    Toast.makeText(activity, activity.getResources().getString(R.string.text_message_passwords_do_not_match), Toast.LENGTH_SHORT).show();
            } else {


                boolean isUserLoginImport = SharedPreferencesUtil.getIsUserLoginImport(activity);
                // An imported wallet stores the address, seeds the wallet table if it is empty,
                // and loads transactions directly. A normal login first needs the server session
                // chain in requestLogin.
                if(isUserLoginImport){ // 가져오기 접속일 때

                    SharedPreferencesUtil.setUserWalletAddress(activity, Util.aceEncode(address));

                    if (MAPP.mIsMultiWallet) { // 멀티 월렛 사용 일 경우

                        int walletCounter = 0;
                        if (dbHelper != null) {
                            ArrayList<WalletDBData> walletDBDatas = dbHelper.getWalletDBData();
                            if (walletDBDatas.size() == 0) {
                                WalletDBData walletDBData = new WalletDBData();
                                walletDBData.setIndex(walletCounter);
                                // Here the row's address is encoded from the unlocked address, not
                                // copied from preferences as persistLogin does.
                                walletDBData.setWalletAddress(Util.aceEncode(address));
                                walletDBData.setWalletName("Main Wallet");
                                walletDBData.setBalance("");
                                walletDBData.setKeyStore(SharedPreferencesUtil.getUserWalletKeyStoreFileName(activity));
                                walletDBData.setKeystorePassword(SharedPreferencesUtil.getPassword(activity));
                                walletDBData.setKeystoreFilePath(SharedPreferencesUtil.getUserWalletKeyStoreFilePath(activity));
                                walletDBData.setIsMain(0);
                                walletDBData.setIsKeyStore(0);
                                walletDBData.setIsSelect(0);
                                dbHelper.insertColumn(walletDBData);
                            }
                        }
                    }

                    getAddressTxs();
                }else {
                    requestLogin(address);
                }
            }
        }


    }

    /*
     * Address Transactions 리스트를 가져오기 위한 호출 메소드
     * */
    public void getAddressTxs(){

        // An empty stored address ends the call with no request and no dialog.
        String address = Util.aceDecode(SharedPreferencesUtil.getUserWalletAddress(activity));

        if(TextUtils.isEmpty(address)){
            return;
        }

        // Manager 객체 생성
        MibManager mibManager = MibManager.getInstance();

        if(mibManager != null){ // 매니저 객체 null 체크

            if (progressDialog == null)
                progressDialog = new ProgressDialog(activity);
            if (!activity.isFinishing()) {
                // Shown without a message, unlike the keystore unlock progress.
                progressDialog.showProgressDialog();
            }

            mibManager.getAddressTxs(
                    requestQueue,
                    new MibManager.RequestListener() {

                        @Override
                        public void onSuccess(Object obj) {
                            ArrayList<TransactionData> transactionDatas = (ArrayList<TransactionData>)obj;
                            handleTransactionList(transactionDatas);
                        }

                        // The dialog is hidden before the null check, so it closes even when the
                        // list is null. A non-null list goes on to handleWalletList.
                        public void handleTransactionList(ArrayList<TransactionData> transactionList) {
                            if (progressDialog == null)
                                progressDialog = new ProgressDialog(activity);
                            if (!activity.isFinishing()) {
                                progressDialog.hideProgressDialog();
                            }

                            if (transactionList == null) {
                                return;
                            }

                            handleWalletList(transactionList);
                        }

                        @Override
                        public void onFail(String error) {

                            // On failure, only the progress dialog is hidden and no screen is
                            // opened.
                            if (progressDialog == null)
                                progressDialog = new ProgressDialog(activity);
                            if (!activity.isFinishing()) {
                                progressDialog.hideProgressDialog();
                            }
                        }

                        @Override
                        public void onFail(SignUpErrorData error) {

                        }

                        @Override
                        public void onFail(ResponseErrorData responseErrorData) {

                            if (progressDialog == null)
                                progressDialog = new ProgressDialog(activity);
                            if (!activity.isFinishing()) {
                                progressDialog.hideProgressDialog();
                            }
                        }
                    },
                    address, "1");
        }
    }

    /*
     * 버전 체크를 위한 호출 메소드
     * */
    private void checkAppVersion(){
        // Manager 객체 생성
        MibManager mibManager = MibManager.getInstance();

        if(mibManager != null) { // 매니저 객체 null 체크

            // A successful response goes to handleVersionCheck. A String failure skips the version
            // check and continues with the saved login or the login screen. A SignUpErrorData
            // failure shows the disconnect dialog.
            mibManager.getVersionCheck(requestQueue, new MibManager.RequestListener() {
                @Override
                public void onSuccess(Object obj) {
                    VersionCheckData versionCheckData = (VersionCheckData) obj;
                    handleVersionCheck(versionCheckData);
                }

                @Override
                public void onFail(String error) {
                    if (hasSavedLogin()) {
                        startKeystoreUnlock();
                    } else {
                        showLoginScreen();
                    }
                }

                @Override
                public void onFail(SignUpErrorData error) {
                    disConnectNetworkDialog(true);
                }

                @Override
                public void onFail(ResponseErrorData responseErrorData) {

                }
            });
        }
    }

    /**
     * An empty FileProvider subclass nested in the fragment.
     */
    public class GenericFileProvider extends FileProvider {}
}
