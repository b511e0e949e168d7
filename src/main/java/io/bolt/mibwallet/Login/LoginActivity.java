/*
 * Hosts the login flow in one container, choosing the first screen from an intent extra and
 * swapping fragments as they call back through their listener interfaces. The ID-entry screen
 * leads to keystore selection, and the password screen can open password reset. Both of those
 * screens go on the back stack, so onBack returns to the previous screen. Every successful login
 * callback sets RESULT_OK, starts MainActivity and finishes this activity, so the login screens
 * are not left beneath the main screen.
 */
package io.bolt.mibwallet.Login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import io.bolt.mibwallet.Base.MibActivity;
import io.bolt.mibwallet.Data.IncomesData;
import io.bolt.mibwallet.Data.LoginSessionData;
import io.bolt.mibwallet.Data.LoginSuccessUserData;
import io.bolt.mibwallet.Data.TransactionData;
import io.bolt.mibwallet.Data.UserWorkerData;
import io.bolt.mibwallet.Main.MainActivity;
import io.bolt.mibwallet.R;

import java.util.ArrayList;

public class LoginActivity extends MibActivity
        implements UserLoginFragment.OnUserLoginFragmentListener,
                   PasswordInputFragment.OnPasswordInputFragmentListener,
                   SelectKeystoreFileFragment.OnSelectKeystoreFileFragmentListener,
                   ResetPasswordFragment.OnResetPasswordFragmentListener {

    /**
     * Boolean intent extra; when true the flow opens straight on keystore selection instead of the
     * ID-entry screen.
     */
    public static final String EXTRA_IS_USER_IMPORT_LOGIN = "extra_is_user_import_login";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mib_activity_login);

        Intent intent = getIntent();
        // This runs only on a fresh start: after recreation the fragment manager restores the
        // fragment already in the container, and adding another would stack a duplicate.
        if(intent != null && savedInstanceState == null) {
            boolean isUserImportLogin = intent.getBooleanExtra(EXTRA_IS_USER_IMPORT_LOGIN, false);
            showLoginFragment(isUserImportLogin);
        }
    }

    private void showLoginFragment(boolean isUserImportLogin) {
        FragmentManager fm = this.getSupportFragmentManager();
        if(fm == null) {
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        if(ft == null) {
            return;
        }
        if(isUserImportLogin == false) {
            String fragmentName = UserLoginFragment.class.getSimpleName();
            ft.add(R.id.mib_activity_login_container, UserLoginFragment.newInstance(), fragmentName).commit();
        } else {
            String fragmentName = SelectKeystoreFileFragment.class.getSimpleName();
            // The import path passes an empty id to keystore selection.
            ft.add(R.id.mib_activity_login_container, SelectKeystoreFileFragment.newInstance(""), fragmentName).commit();
        }
    }

    @Override
    public void onNextScreen(String id) {
        // An empty id leaves the current screen in place.
        if(TextUtils.isEmpty(id)) {
            return;
        }

        FragmentManager fm = this.getSupportFragmentManager();
        if(fm == null) {
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        if(ft == null) {
            return;
        }
        String fragmentName = SelectKeystoreFileFragment.class.getSimpleName();
        // Using replace together with addToBackStack lets onBack pop back to the screen that
        // supplied the id.
        ft.replace(R.id.mib_activity_login_container, SelectKeystoreFileFragment.newInstance(id), fragmentName).addToBackStack(fragmentName).commit();
    }

    @Override
    public void onBack() {
        // Pops the fragment back stack when it has entries; otherwise the default back behaviour
        // finishes the activity.
        onBackPressed();
    }

    @Override
    public void onResetPasswordScreen() {
        FragmentManager fm = this.getSupportFragmentManager();
        if(fm == null) {
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        if(ft == null) {
            return;
        }
        String fragmentName = ResetPasswordFragment.class.getSimpleName();
        ft.replace(R.id.mib_activity_login_container, ResetPasswordFragment.newInstance(), fragmentName).addToBackStack(fragmentName).commit();
    }

    @Override
    public void onShowMainScreen(LoginSessionData loginSession, LoginSuccessUserData userData, ArrayList<UserWorkerData> workerList, String workerName, ArrayList<IncomesData> incomesList, ArrayList<TransactionData> txList) {
        // The data arguments are only null-checked and are not forwarded; MainActivity is started
        // without extras.
        if(loginSession == null || userData == null || incomesList == null || txList == null) {
            return;
        }

        Intent intent = new Intent(this, MainActivity.class);
        setResult(Activity.RESULT_OK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onShowMainScreen(LoginSessionData loginSession, LoginSuccessUserData userData, ArrayList<UserWorkerData> workerList, String workerName, ArrayList<TransactionData> txList) {
        // This overload matches the six-argument one minus the incomes list, which it does not
        // receive, so incomes are not checked.
        if(loginSession == null || userData == null || txList == null) {
            return;
        }

        Intent intent = new Intent(this, MainActivity.class);
        setResult(Activity.RESULT_OK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onImportLogin(String address, ArrayList<TransactionData> txList) {
        if(TextUtils.isEmpty(address)) {
            return;
        }

        Intent intent = new Intent(this, MainActivity.class);
        // Only this path hands data to MainActivity, passing the transaction list as an intent
        // extra.
        intent.putExtra(MainActivity.ARG_USER_WALLET_LIST_DATA, txList);

        setResult(Activity.RESULT_OK);
        startActivity(intent);
        finish();
    }
}
