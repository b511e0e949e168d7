/*
 * Hosts a GuideFragment that shows either the main guide or the settings guide, picked by the
 * boolean EXTRA_SHOW_GUIDE_PAGE_MAIN extra. When the fragment reports that its close view was
 * tapped, the checkbox state is stored in the matching preference and the activity finishes with
 * no transition animation.
 */
package io.bolt.mibwallet.Guide;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import io.bolt.mibwallet.Base.MibActivity;
import io.bolt.mibwallet.R;
import io.bolt.mibwallet.Utils.SharedPreferencesUtil;

public class GuideActivity extends MibActivity implements GuideFragment.OnGuideFragmentListener {

    public static final String EXTRA_SHOW_GUIDE_PAGE_MAIN = "EXTRA_SHOW_GUIDE_PAGE_MAIN";

    public static final int EXTRA_SHOW_GUIDE_PAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mib_activity_guide);

        boolean isMain = getIntent().getBooleanExtra(EXTRA_SHOW_GUIDE_PAGE_MAIN, false);
        // Adds the fragment only on a fresh start, because after recreation the fragment manager
        // restores the existing one and adding again would stack a second copy.
        if (savedInstanceState == null) {
            showGuideFragment(isMain);
        }
    }

    private void showGuideFragment(boolean isMain) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (null == fragmentManager) {
            return;
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (null == fragmentTransaction) {
            return;
        }
        String tag = GuideFragment.class.getSimpleName();
        fragmentTransaction.add(R.id.mib_activity_guide_container, GuideFragment.newInstance(isMain), tag).commit();
    }

    @Override
    public void onBackPressed() {
        // Back closes without saving the checkbox and without calling setResult, so the caller
        // gets the default canceled result.
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onFinish(boolean isMain, boolean isCheck) {
        if (isMain) {
            SharedPreferencesUtil.setMainGuidePage(this, isCheck);
            // Only the main guide reports RESULT_OK; the settings guide finishes with the default
            // result.
            setResult(RESULT_OK);
        } else {
            SharedPreferencesUtil.setSettingGuidePage(this, isCheck);
        }
        finish();
        overridePendingTransition(0, 0);
    }

}
