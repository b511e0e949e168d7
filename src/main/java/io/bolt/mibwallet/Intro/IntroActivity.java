/*
 * Full-screen entry screen that hosts IntroFragment and opens the login or sign-up flow when the
 * fragment asks for it. The sign-up and keystore launches also record in SharedPreferencesUtil
 * whether the login is an import. A launched screen that returns RESULT_OK closes this one.
 */
package io.bolt.mibwallet.Intro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import io.bolt.mibwallet.Base.MibActivity;
import io.bolt.mibwallet.Login.LoginActivity;
import io.bolt.mibwallet.R;
import io.bolt.mibwallet.SignUp.SignUpActivity;
import io.bolt.mibwallet.Utils.SharedPreferencesUtil;

public class IntroActivity extends MibActivity implements IntroFragment.OnSignFragmentListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mib_activity_sign);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Adds the fragment only on a fresh start; after recreation the fragment manager already
        // restores it.
        if (savedInstanceState == null) {
            showIntroFragment();
        }
    }

    private void showIntroFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (null == fragmentManager) {
            return;
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (null == fragmentTransaction) {
            return;
        }
        String tag = IntroFragment.class.getSimpleName();
        fragmentTransaction.add(R.id.mib_activity_sign_container, IntroFragment.newInstance(), tag).commit();
    }

    @Override
    public void onLoginScreen() {
        Intent intent = new Intent(this, LoginActivity.class);
        // Plain login sets the import extra to false and, unlike the other two launches, leaves
        // the stored import flag as it is.
        intent.putExtra(LoginActivity.EXTRA_IS_USER_IMPORT_LOGIN, false);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onSignUpScreen() {
        Intent intent = new Intent(this, SignUpActivity.class);
        SharedPreferencesUtil.setIsUserLoginImport(this, false);
        // Request code 2 marks sign-up, but the result handler treats it the same as code 1.
        startActivityForResult(intent, 2);
    }

    @Override
    public void onShowSelectKeystoreScreen() {
        Intent intent = new Intent(this, LoginActivity.class);
        // Opens the same LoginActivity as plain login, but sets both the extra and the stored flag
        // to true.
        intent.putExtra(LoginActivity.EXTRA_IS_USER_IMPORT_LOGIN, true);
        SharedPreferencesUtil.setIsUserLoginImport(this, true);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code, such as the default canceled result, keeps the intro open so the
        // user can pick another option.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    finish();
                    break;
                case 2:
                    finish();
                    break;
            }
        }
    }
}
