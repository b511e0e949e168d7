/*
 * Hosts the keystore-saving fragment, built from a user id, email and confirmation password that
 * arrive as intent extras, and handles that fragment's callbacks. When the fragment reports a
 * complete login result, the activity returns RESULT_OK to its caller, starts MainActivity and
 * finishes. The login data it receives is only checked for presence; the MainActivity intent
 * carries none of it.
 */
package io.bolt.mibwallet.SaveKeyStore;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import io.bolt.mibwallet.Base.MibActivity;
import io.bolt.mibwallet.Data.LoginSessionData;
import io.bolt.mibwallet.Data.LoginSuccessUserData;
import io.bolt.mibwallet.Data.TransactionData;
import io.bolt.mibwallet.Data.UserWorkerData;
import io.bolt.mibwallet.Main.MainActivity;
import io.bolt.mibwallet.R;

import java.util.ArrayList;

public class SaveKeystoreActivity extends MibActivity implements SaveKeystoreFragment.OnSaveKeystoreFragmentListener {

    /**
     * The caller must supply all three extras as non-empty strings, or the screen shows no
     * fragment.
     */
    public static final String EXTRA_USER_ID = "extra_user_id";
    public static final String EXTRA_USER_EMAIL = "extra_user_email";
    public static final String EXTRA_USER_CONFIRM_PASSWORD = "extra_user_confirm_password";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mib_activity_save_keystore);

        Intent intent = getIntent();
        String userId = null;
        String userEmail = null;
        String userConfirmPassword = null;
        if (intent != null) {
            userId = intent.getStringExtra(EXTRA_USER_ID);
            userEmail = intent.getStringExtra(EXTRA_USER_EMAIL);
            userConfirmPassword = intent.getStringExtra(EXTRA_USER_CONFIRM_PASSWORD);
        }

        // If any extra is missing or empty, no fragment is added and the container stays empty.
        // A recreated activity keeps the fragment restored from its saved state.
        if (savedInstanceState == null
                && !TextUtils.isEmpty(userId)
                && !TextUtils.isEmpty(userEmail)
                && !TextUtils.isEmpty(userConfirmPassword)
                ) {
            addSaveKeystoreFragment(userId, userEmail, userConfirmPassword);
        }
    }

    /**
     * Repeats the emptiness check so that any other caller also gets no fragment from empty
     * values. The fragment is tagged with its class simple name so it can be looked up by tag.
     */
    private void addSaveKeystoreFragment(String userId, String userEmail, String userConfirmPassword) {
        if (TextUtils.isEmpty(userId)
                || TextUtils.isEmpty(userEmail)
                || TextUtils.isEmpty(userConfirmPassword)
                ) {
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (fragmentTransaction != null) {
            String simpleName = SaveKeystoreFragment.class.getSimpleName();
            fragmentTransaction.add(R.id.mib_activity_save_keystore_container, SaveKeystoreFragment.newInstance(userId, userEmail, userConfirmPassword), simpleName).commit();
        }
    }

    @Override
    public void onBack() {
        // Sends the fragment's back request through the normal back handling.
        onBackPressed();
    }

    @Override
    public void onShowMainScreen(LoginSessionData loginData, LoginSuccessUserData loginSuccessUserData, ArrayList<UserWorkerData> userWorkerDataList, String workerName, ArrayList<TransactionData> transactionDataList) {
        // Any null list or login object, or an empty worker name, makes the call do nothing and
        // leaves this screen open.
        if ((loginData == null)
                || (loginSuccessUserData == null)
                || (userWorkerDataList == null)
                || TextUtils.isEmpty(workerName)
                || (transactionDataList == null)
                ) {
            return;
        }
        Intent intent = new Intent(this, MainActivity.class);
        // The result is set before finish() so that a caller waiting for a result receives
        // RESULT_OK.
        setResult(RESULT_OK);
        startActivity(intent);
        finish();
    }
}
