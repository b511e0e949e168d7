/*
 * Hosts SignUpFragment and turns its callbacks into navigation. Terms open in WebViewActivity. The
 * keystore step is started for a result under request code 2. A finished sign-up either comes back
 * from that step or goes straight to MainActivity. Both success exits call setResult(RESULT_OK)
 * before finish, so the activity that launched sign-up can tell success from a plain back press.
 */
package io.bolt.mibwallet.SignUp;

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
import io.bolt.mibwallet.SaveKeyStore.SaveKeystoreActivity;
import io.bolt.mibwallet.WebView.WebViewActivity;

import java.util.ArrayList;

public class SignUpActivity extends MibActivity implements SignUpFragment.OnSignUpFragmentListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mib_activity_sign_up);
        // After recreation the fragment manager restores the existing SignUpFragment, so adding
        // one only on a fresh start avoids stacking a second copy.
        if (savedInstanceState == null) showSignUpFragment();
    }

    private void showSignUpFragment() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager == null) return;

        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (fragmentTransaction == null) return;

        final String screenName = SignUpFragment.class.getSimpleName();
        // The class's simple name is used as the fragment tag.
        fragmentTransaction.add(R.id.mib_activity_sign_up_container, SignUpFragment.newInstance(), screenName).commit();
    }

    private void openTermsScreen() {
        // The terms open in a separate WebViewActivity, so closing it brings the user back to this
        // sign-up screen.
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra(WebViewActivity.EXTRA_URL, "https://www.wallet.example/mobile/terms_n_mobile.php");
       startActivity(intent);

    }

    private  void openSaveKeystoreScreen(String userID, String userEmail, String confirmPassword) {
        // An empty value returns without starting anything, and the user stays on sign-up.
        // onSaveKeystoreScreen has already checked the same three values.
        if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(userEmail) || TextUtils.isEmpty(confirmPassword)) {
            return;
        }
        Intent intent = new Intent(this, SaveKeystoreActivity.class);
        intent.putExtra(SaveKeystoreActivity.EXTRA_USER_ID, userID);
        intent.putExtra(SaveKeystoreActivity.EXTRA_USER_EMAIL, userEmail);
        intent.putExtra(SaveKeystoreActivity.EXTRA_USER_CONFIRM_PASSWORD, confirmPassword);

        // onActivityResult matches on request code 2. If this number changes without that check
        // changing too, the keystore result is ignored.
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Example: if the keystore screen ends with RESULT_CANCELED, or a result arrives for
        // another request code, this returns and sign-up stays open. Only RESULT_OK for code 2
        // closes it.
        if (resultCode != RESULT_OK || requestCode != 2) {
            return;
        }

        // Passes RESULT_OK on, so this activity's own caller sees the finished sign-up.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBack() {
        // Back finishes without setResult, so the caller gets the default RESULT_CANCELED.
        finish();
    }

    @Override
    public void onShowTermScreen() {
        openTermsScreen();
    }

    @Override
    public void onShowMainScreen(LoginSessionData sessionData, LoginSuccessUserData userData, ArrayList<UserWorkerData> workerDataList,  String workerName, ArrayList<IncomesData> incomesDataList, ArrayList<TransactionData> walletDataList) {
        // Empty lists are accepted. A null list or an empty worker name returns early and sign-up
        // stays open.
        if (sessionData == null ||
                userData == null ||
                workerDataList == null ||
                TextUtils.isEmpty(workerName) ||
                incomesDataList == null ||
                walletDataList == null) {

            return;
        }

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(MainActivity.ARG_LOGIN_SESSION_DATA, sessionData);
        intent.putExtra(MainActivity.ARG_LOGIN_SUCCESS_USER_DATA, userData);
        intent.putExtra(MainActivity.ARG_USER_WORKER_LIST_DATA, workerDataList);
        intent.putExtra(MainActivity.ARG_WORKER_NAME, workerName);
        intent.putExtra(MainActivity.ARG_USER_INCOMES_LIST_DATA, incomesDataList);
        // The ArrayLists go in through the Serializable overload, so every element must be
        // serializable when the Intent is delivered.
        intent.putExtra(MainActivity.ARG_USER_WALLET_LIST_DATA, walletDataList);

        // RESULT_OK is set before finish, so the caller sees success even though the user moves on
        // to MainActivity instead of returning to it.
        setResult(RESULT_OK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onSaveKeystoreScreen(String userId, String userEmail, String confirmPassword) {
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(userEmail) || TextUtils.isEmpty(confirmPassword)) return;
        openSaveKeystoreScreen(userId, userEmail, confirmPassword);
    }
}
