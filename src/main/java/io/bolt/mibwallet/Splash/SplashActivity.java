/*
 * Entry screen. It starts crash reporting, shows SplashFragment full screen, and then goes
 * wherever the fragment's callbacks send it: IntroActivity, MainActivity, or a fingerprint or PIN
 * login screen. Every callback that starts another activity also finishes this one, so back never
 * returns to the splash. Wallet lists reach the next screens under
 * MainActivity.ARG_USER_WALLET_LIST_DATA.
 */
package io.bolt.mibwallet.Splash;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;

import io.bolt.mibwallet.Base.MibActivity;
import io.bolt.mibwallet.Data.LoginSessionData;
import io.bolt.mibwallet.Data.LoginSuccessUserData;
import io.bolt.mibwallet.Data.TransactionData;
import io.bolt.mibwallet.Data.UserWorkerData;
import io.bolt.mibwallet.FingerPrint.RegisterFingerPrintActivity;
import io.bolt.mibwallet.Intro.IntroActivity;
import io.bolt.mibwallet.Main.MainActivity;
import io.bolt.mibwallet.PinCode.PinCodeActivity;
import io.bolt.mibwallet.R;
import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

public class SplashActivity extends MibActivity implements SplashFragment.OnSplashFragmentListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting is set up before the layout is inflated, so failures from that point on
        // are reported.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.mib_activity_splash);
        // FLAG_FULLSCREEN hides the status bar while the splash is on screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // On recreation the fragment manager restores SplashFragment, so it is added only on a
        // fresh start.
        if (savedInstanceState == null) {
            showSplashFragment();
        }
    }

    private void showSplashFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager == null) return;

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (fragmentTransaction == null) return;

        String screenName = SplashFragment.class.getSimpleName();
        fragmentTransaction.add(R.id.mib_activity_splash_container, SplashFragment.newInstance(), screenName).commit();
    }

    @Override
    public void onShowLoginScreen() {
        // Leads to IntroActivity. Finishing the splash keeps it off the back stack.
        startActivity(new Intent(this, IntroActivity.class));
        finish();
    }


    @Override
    public void onShowUpdateScreen() {
    }

    @Override
    public void onFinish() {
        finish();
    }

    @Override
    public void onShowMainScreen(LoginSessionData sessionData, LoginSuccessUserData userData, ArrayList<UserWorkerData> workerDataList, String workerName, ArrayList<TransactionData> walletDataList) {
        // A null argument or an empty worker name returns early and leaves the splash on screen.
        // Empty lists pass.
        if (sessionData == null ||
                userData == null ||
                workerDataList == null ||
                TextUtils.isEmpty(workerName) ||
                walletDataList == null ) {

            return;
        }

        // MainActivity starts with no extras on this path; the arguments above only decide whether
        // to go.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onImportLogin(String address, ArrayList<TransactionData> walletDataList) {
        // An empty address stops the import. walletDataList may be null and is put into the Intent as
        // is.
        if (TextUtils.isEmpty(address)) {
            return;
        }
        Intent mainIntent = new Intent(this, MainActivity.class);
        mainIntent.putExtra(MainActivity.ARG_USER_WALLET_LIST_DATA, walletDataList);
        // setResult matters only when the splash was started for a result.
        setResult(RESULT_OK);
        startActivity(mainIntent);
        finish();
    }


    @Override
    public void onShowFingerPrintLoginScreen(ArrayList<TransactionData> walletDataList) {
        Intent intent = new Intent(this, RegisterFingerPrintActivity.class);
        // EXTRA_IS_LOGIN true is passed to the fingerprint screen, with the wallet list under
        // MainActivity's key.
        intent.putExtra(RegisterFingerPrintActivity.EXTRA_IS_LOGIN, true);
        intent.putExtra(MainActivity.ARG_USER_WALLET_LIST_DATA, walletDataList);
        startActivity(intent);
        finish();
    }

    @Override
    public void onShowPinCodeLoginScreen(ArrayList<TransactionData> walletDataList) {
        Intent intent = new Intent(this, PinCodeActivity.class);
        // Same as the fingerprint path, but the PIN screen is opened with EXTRA_IS_LOGIN set.
        intent.putExtra(PinCodeActivity.EXTRA_IS_LOGIN, true);
        intent.putExtra(MainActivity.ARG_USER_WALLET_LIST_DATA, walletDataList);
        startActivity(intent);
        finish();
    }
}
