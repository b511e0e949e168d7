/*
 * The main wallet screen: it hosts a two-page pager (address page, then miner/wallet page), icons
 * that open the send and settings screens, and the callbacks its fragments use to drive
 * navigation. Shared login and wallet data sit in static MAPP fields read at creation. The
 * lifecycle methods share a set of flags so that, with double security on, a PIN or fingerprint
 * lock screen is offered after returning from the background but not after coming back from a
 * screen this activity opened itself. The settings result decides between refreshing the address
 * list after a wallet deletion and restarting from the intro screen.
 */
package io.bolt.mibwallet.Main;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import io.bolt.mibwallet.Adapter.ViewPagerAdapter;
import io.bolt.mibwallet.AddWallet.AddWalletActivity;
import io.bolt.mibwallet.Base.MibActivity;
import io.bolt.mibwallet.Data.IncomesData;
import io.bolt.mibwallet.Data.LoginSessionData;
import io.bolt.mibwallet.Data.LoginSuccessUserData;
import io.bolt.mibwallet.Data.TransactionData;
import io.bolt.mibwallet.Data.UserWorkerData;
import io.bolt.mibwallet.FingerPrint.RegisterFingerPrintActivity;
import io.bolt.mibwallet.Guide.GuideActivity;
import io.bolt.mibwallet.Intro.IntroActivity;
import io.bolt.mibwallet.Network.NetworkUtil;
import io.bolt.mibwallet.PinCode.PinCodeActivity;
import io.bolt.mibwallet.R;
import io.bolt.mibwallet.SQLDB.DbOpenHelper;
import io.bolt.mibwallet.Send.SendActivity;
import io.bolt.mibwallet.Setting.SettingActivity;
import io.bolt.mibwallet.TransactionDetail.TransactDetailActivity;
import io.bolt.mibwallet.Utils.MAPP;
import io.bolt.mibwallet.Utils.MibLog;
import io.bolt.mibwallet.Utils.SharedPreferencesUtil;

import java.util.ArrayList;

/**
 * Implements all three fragment listener interfaces, so the address, miner and miner/wallet
 * fragments reach each other only through the callbacks near the end of this class.
 */
public class MainActivity extends MibActivity implements
        MainAddressFragment.OnMainAddressFragmentListener,
        MinerFragment.OnMinerFragmentListener,
        MinerWalletFragment.OnMinerWalletFragmentListener{

    public static final String ARG_LOGIN_SESSION_DATA = "arg_login_session_data";
    public static final String ARG_LOGIN_SUCCESS_USER_DATA = "arg_login_success_user_data";
    public static final String ARG_USER_WORKER_LIST_DATA = "arg_user_worker_list_data";
    public static final String ARG_USER_INCOMES_LIST_DATA = "arg_user_incomes_list_data";
    public static final String ARG_USER_WALLET_LIST_DATA = "arg_user_wallet_list_data";
    public static final String ARG_WORKER_NAME = "arg_worker_name";
    /**
     * Type values for the miner/wallet fragment: 1 selects the miner view and 2 the wallet view.
     */
    public static final int MINER_WALLET_FRAGMENT_TYPE_MINER = 1;
    public static final int MINER_WALLET_FRAGMENT_TYPE_WALLET = 2;
    /**
     * Boolean extra read from the settings screen's result to tell whether a wallet was deleted
     * there.
     */
    public static final String RESULT_DELETE_WALLET = "result_delete_wallet";

    private DbOpenHelper dbOpenHelper;
    private String packageName = "io.bolt.mibwallet";
    private ViewPager viewPager = null;
    private MainAddressFragment addressFragment = null;
    private MinerWalletFragment minerWalletFragment = null;
    private ImageView sendImageView = null;
    private Animation hideIconAnimation = null;
    private Animation showIconAnimation = null;
    private BackPressCloseHandler backPressCloseHandler = null;
    private boolean isSendImageViewHide = false;
    private boolean isReplaceImageViewHide = false;
    private boolean isReplaceImageViewHide2 = false;
    /**
     * Set in onStop and cleared in onResume and after locking, so onStart sees it as true only
     * after the activity was stopped and not yet resumed.
     */
    private boolean isNeedLockScreen = false;
    /**
     * Set whenever this activity opens one of its own screens, so the next onStart skips the lock
     * and onResume refreshes the address data.
     */
    private boolean isStartActivity = false;
    /**
     * One-shot guard: when set, the next onStart that would lock only clears it, so returning from
     * the lock screen itself does not relaunch it.
     */
    private boolean skipLockCheck = false;
    /**
     * Set from the settings result; keeps onResume from refreshing the address fragment when
     * resetDeleteWalletData has already rebuilt it.
     */
    private boolean walletDeleted = false;
    /**
     * Keeps the guide from opening more than once per activity instance, even before its
     * preference is updated.
     */
    private boolean guideShown = false;
    private int view_page_index = 0;

    /**
     * Debounce shared by the send and menu icons: a click within 1000 ms of the last accepted
     * click on either is dropped; accepted at 5000 ms, a click at 5800 is ignored and one at 6000
     * passes, because 6000 - 5000 is not below 1000.
     */
    private final long clickIntervalMillis = 1000;
    private long prevClickTimeMillis = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mib_activity_main);

        LoginSessionData loginSessionData = MAPP.LOGIN_SESSION_DATA;
        LoginSuccessUserData loginSuccessUserData = MAPP.LOGIN_SUCCESS_USER_DATA;
        ArrayList<UserWorkerData> userWorkerListData = MAPP.USER_WORKER_LIST_DATA;
        String workerName = MAPP.WORKER_NAME;
        ArrayList<TransactionData> userWalletListData = MAPP.USER_WALLET_LIST_DATA;
        ArrayList<IncomesData> userIncomeListData = MAPP.USER_INCOMES_LIST_DATA;

        if(SharedPreferencesUtil.getIsUserLoginImport(MainActivity.this)){
            if(MAPP.USER_WALLET_LIST_DATA == null){
                MAPP.USER_WALLET_LIST_DATA = userWalletListData;
            }
        }
        else{
            // The session values are written back together only when session, user, incomes and
            // wallet list are all present; the incomes list is stored as USER_MINER_LIST_DATA.
            if(loginSessionData != null && loginSuccessUserData != null && userIncomeListData != null && userWalletListData != null){
                MAPP.LOGIN_SESSION_DATA = loginSessionData;
                MAPP.LOGIN_SUCCESS_USER_DATA = loginSuccessUserData;
                MAPP.USER_WORKER_LIST_DATA = userWorkerListData;
                MAPP.WORKER_NAME = workerName;
                MAPP.USER_MINER_LIST_DATA = userIncomeListData;
                MAPP.USER_WALLET_LIST_DATA = userWalletListData;
            }
        }

        // create address fragment and wallet fragment
        addressFragment = new MainAddressFragment();
        // Both fragments must exist before initViews, because setupViewPager adds these exact
        // instances to the adapter and later callbacks use them.
        minerWalletFragment = new MinerWalletFragment();

        backPressCloseHandler = new BackPressCloseHandler(this);

        // The database is opened only in multi-wallet mode; onDestroy closes it only if it was
        // opened.
        if(MAPP.mIsMultiWallet) {
            dbOpenHelper = new DbOpenHelper(this);
            dbOpenHelper.open();
            dbOpenHelper.create();
        }

        // set views on main screen
        initViews();
    }

    /**
     * Binds the pager, the send and menu icons and the icon animations; each view is null-checked
     * before use.
     */
    private void initViews(){
        /*
            Definition of view pager
         */
        viewPager = (ViewPager)findViewById(R.id.mib_activity_main_view_pager);
        if(viewPager != null){
            setupViewPager(viewPager);
        }

        /*
            Definition of Send Wallet View Icon (Image View)
         */
        sendImageView = (ImageView)findViewById(R.id.mib_activity_main_send_image_view);
        if(sendImageView != null) {
            sendImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // open send wallet screen, ignoring rapid repeated clicks
                    if ((SystemClock.elapsedRealtime() - prevClickTimeMillis) < clickIntervalMillis) {
                        return;
                    }
                    prevClickTimeMillis = SystemClock.elapsedRealtime();
                    Intent sendIntent = new Intent(MainActivity.this, SendActivity.class);
                    startActivity(sendIntent);
                    // animation
                    overridePendingTransition(R.anim.sliding_up, R.anim.stay);
                    // Marks the return from the send screen as internal, so onStart will not lock
                    // and onResume will refresh.
                    isStartActivity = true;
                }
            });
        }

        /*
            Definition of Menu View Icon
         */
        ImageView menu = (ImageView)findViewById(R.id.mib_activity_menu_image_view);
        if(menu != null){
           menu.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   // setting screen...
                   if ((SystemClock.elapsedRealtime() - prevClickTimeMillis) < clickIntervalMillis) {
                       return;
                   }
                   prevClickTimeMillis = SystemClock.elapsedRealtime();
                   Intent menuIntent = new Intent(MainActivity.this, SettingActivity.class);
                   // Request code 3 is the one onActivityResult handles to learn whether a wallet
                   // was deleted.
                   startActivityForResult(menuIntent, 3);
                   // animation
                   overridePendingTransition(R.anim.sliding_setting_up, R.anim.stay);
                   isStartActivity = true;
               }
           });
        }

        // animation
        hideIconAnimation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.hide_icon);
        showIconAnimation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.show_icon);
    }

    /**
     * Fragment order gives the pager positions: address page at 0, miner/wallet page at 1.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(addressFragment, "");
        adapter.addFragment(minerWalletFragment, "");
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // On the address page the send icon always shows; on page 1 it shows only when the
                // wallet list has at least one entry, so an empty list hides it.
                if (position == 0){
                    sendImageView.setVisibility(View.VISIBLE);
                }else{
                    sendImageView.setVisibility((MAPP.USER_WALLET_LIST_DATA.size() > 0) ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Flags the launch as internal so returning from the add screen neither locks nor skips the
     * refresh.
     */
    private void openAddWallet(){
        Intent intent = new Intent(this, AddWalletActivity.class);
        startActivity(intent);
        isStartActivity = true;
    }

    /**
     * Both lock screens get the pause extra, telling them they were opened on resume rather than
     * at login.
     */
    private void launchLockScreen(boolean fingerprint) {
        Intent intent;
        // 만약 지문 로그인 지정된 경우
        // 지문인증 lock, 아닌 경우 pin code lock
        if(fingerprint){
            intent = new Intent(MainActivity.this, RegisterFingerPrintActivity.class);
            intent.putExtra(RegisterFingerPrintActivity.EXTRA_IS_PAUSE_ACTIVITY, true);
            startActivity(intent);
        }else{
            intent = new Intent(MainActivity.this, PinCodeActivity.class);
            intent.putExtra(PinCodeActivity.EXTRA_IS_PAUSE_ACTIVITY, true);
            startActivity(intent);
        }
    }

    /**
     * Launches a lock screen only when a PIN is registered, fingerprint choosing which screen,
     * then sets skipLockCheck. If this activity is stopped behind that screen, onStop sets
     * isNeedLockScreen, and the onStart on return consumes skipLockCheck instead of locking again.
     */
    private void lockIfNeeded() {
            // get option(register pin code/ fingerprint login mode)
            boolean isRegisteredPinCode = SharedPreferencesUtil.getPinCode(MainActivity.this);
            boolean isFingerPrintLogin = SharedPreferencesUtil.getFingerPrintLogin(MainActivity.this);

            if (isRegisteredPinCode) {  // 핀코드 활성화 상태인 경우
                launchLockScreen(isFingerPrintLogin);
            }

            isNeedLockScreen = false;
            isStartActivity = false;
            skipLockCheck = true;
    }

    /**
     * Null data is ignored, so no detail screen opens without a transaction to pass in the extra.
     */
    private void openTransactionDetail(TransactionData transactionData){
        if(transactionData == null){
            return;
        }
        Intent intent = new Intent(MainActivity.this, TransactDetailActivity.class);

        // put transactionData for transaction detail
        intent.putExtra(TransactDetailActivity.EXTRA_TRANSACTION_DATA, transactionData);
        startActivity(intent);

        isStartActivity = true;
    }

    @Override
    public void onBackPressed() {
        // Alert Double Press Dialog
        backPressCloseHandler.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // show the lock screen when returning from the background, not from one of our own screens
        if(MAPP.mIsDoubleSecurity && isNeedLockScreen && !isStartActivity) {  // 더블 보안 옵션이 활성화 된 경우
            // A set skipLockCheck is cleared here without locking, so it suppresses exactly one
            // lock.
            if (!skipLockCheck) {
                lockIfNeeded();
                isNeedLockScreen = false;
                isStartActivity = false;
            } else {
                skipLockCheck = false;
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any stop, internal or from the background, arms the lock; onStart tells them apart
        // through isStartActivity.
        isNeedLockScreen = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Request code 1 is not handled in onActivityResult, so the guide's result is ignored.
        boolean isShowMainGuidePage = SharedPreferencesUtil.getIsMainGuidePage(MainActivity.this);
        if(!isShowMainGuidePage && !guideShown){
            Intent intent = new Intent(MainActivity.this, GuideActivity.class);
            intent.putExtra(GuideActivity.EXTRA_SHOW_GUIDE_PAGE_MAIN, true);
            startActivityForResult(intent, 1);
            guideShown = true;
        }

        // Refresh after returning from one of this activity's screens, except when a wallet
        // deletion already reset the list.
        if(isStartActivity && !walletDeleted) {
            addressFragment.setReplaceWalletData(true, isStartActivity);
        }

        // Cleared last so the next onStart can lock only after a fresh onStop.
        isNeedLockScreen = false;
        isStartActivity = false;
        walletDeleted = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(dbOpenHelper != null){
            dbOpenHelper.close();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request 3 is acted on; any other code or result is ignored.
        if (RESULT_OK == resultCode) {
            if (requestCode == 3) {
                walletDeleted = data.getBooleanExtra(RESULT_DELETE_WALLET, false);
                if (walletDeleted)
                    addressFragment.resetDeleteWalletData();    // 어댑터 다시 갱신하기 위한 함수 호출
                else {
                    Intent intentToLoadNext = new Intent(MainActivity.this, IntroActivity.class);
                    // Clearing the task removes this activity so the intro screen starts a fresh
                    // stack.
                    intentToLoadNext.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);      // 기존의 MainActivity 제거 목적
                    startActivity(intentToLoadNext);
                    finish();
                }
            }
        }
    }

    /*
        Back Press Close (back 버튼 두번 눌러서 종료하기)
     */
    public class BackPressCloseHandler {
        private Activity activity;
        /**
         * Starting at 0 makes the first press always fall outside the 2000 ms window and show the
         * hint.
         */
        private long lastBackPressTime = 0;
        private Toast toast;

        public BackPressCloseHandler(Activity activity) {
            this.activity = activity;
        }

        public void onBackPressed() {
            // Presses more than 2000 ms apart only show the hint; first press at 10000 ms records
            // the time, a second at 11500 (within 12000) finishes, and one at 12500 counts as a
            // new first press.
            if (System.currentTimeMillis() > lastBackPressTime + 2000) {
                lastBackPressTime = System.currentTimeMillis();
                showGuide();
                return;
            }
            if (System.currentTimeMillis() <= lastBackPressTime + 2000) {
                // finish
                activity.finish();
                // The toast exists here because the earlier press that opened the window also
                // created it in showGuide.
                toast.cancel();
            }
        }

        /**
         * Keeps the toast so a confirming second press can cancel it on finish.
         */
        public void showGuide() {
            toast = Toast.makeText(activity,
                    getString(R.string.text_message_finish), Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    @Override
    public void onSendViewIcon(boolean visibility) {
        sendImageView.setVisibility((visibility) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onReplaceWalletScreen() {

    }

    /**
     * Lets the miner/wallet fragment ask the address fragment to update its receive value.
     */
    @Override
    public void onSetReceiveSend() {
        addressFragment.getReceiveValue();
    }

    /**
     * Jumps the pager back to the address page.
     */
    @Override
    public void onMainActivityShow() {
        if(viewPager != null){
            viewPager.setCurrentItem(0);
        }
    }

    @Override
    public void onMinerSendViewIcon(boolean visibility) {

    }

    @Override
    public void onTransactionDetailScreen(TransactionData transactionData) {
        if(transactionData == null){
            return;
        }
        openTransactionDetail(transactionData);
    }

    /**
     * Opens the app named by packageName when installed; otherwise shows the offline dialog
     * without network, or opens the web page in a browser.
     */
    @Override
    public void onStartMinerApplication() {

        if (TextUtils.isEmpty(packageName))
            return;

        PackageManager pm = getPackageManager();
        try {
            // Used as an installed check: it throws NameNotFoundException when the package is
            // missing, routing to the fallback.
            pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
            startActivity(intent);
        } catch (PackageManager.NameNotFoundException e) {
            if(!NetworkUtil.isNetworkConnected(MainActivity.this)){
                disConnectNetworkDialog();
            }
            else{
                try {
                    Uri uri = Uri.parse("https://www.wallet.example");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (ActivityNotFoundException e1) {
                    MibLog.e("You don't have any browser to open web page");
                }
            }
        }
    }

    @Override
    public void onRefresh(SwipeRefreshLayout swipeRefreshLayout) {
        // Passes the fragment's refresh layout to the miner/wallet fragment, which handles the
        // refresh itself.
        minerWalletFragment.addressViewRefresh(swipeRefreshLayout);
    }

    @Override
    public void onAddWalletScreen() {
        openAddWallet();
    }

    /**
     * @return should the user be prompted to authenticate themselves?
     */
    public boolean isDeviceScreenLocked() {
        // Calling this also suppresses the next lock check in onStart, like lockIfNeeded.
        skipLockCheck = true;

        boolean isLocked = false;
        // First we check if the api 23+ way is available on the device, then fall back to legacy method if needed...
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {    // 안드로이드 마시멜로인 경우
            isLocked = isDeviceSecure();   // 잠금모드 확인
        } else {
            // Before API 23 the device counts as locked if either the lock pattern setting or the
            // keyguard reports a secure lock.
            isLocked = isLockPatternEnabled() || isKeyguardSecureLegacy();
        }
        return isLocked;
    }

    private boolean isLockPatternEnabled() {
        ContentResolver contentResolver = getContentResolver();
        try {
            // A setting value of 1 means the pattern lock is on; a missing setting counts as off.
            return Settings.Secure.getInt(contentResolver, Settings.Secure.LOCK_PATTERN_ENABLED) == 1;
        } catch (Settings.SettingNotFoundException e) {
            return false;
        }
    }

    private boolean isKeyguardSecureLegacy() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // Reports whether the keyguard needs a PIN, pattern or password.
        return keyguardManager.isKeyguardSecure();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean isDeviceSecure() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // Available only from API 23, which isDeviceScreenLocked checks before calling it.
        return keyguardManager.isDeviceSecure();
    }
}
