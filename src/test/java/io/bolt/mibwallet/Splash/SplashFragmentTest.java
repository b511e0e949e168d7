/*
 * Checks that the splash's version check stops startup with an update offer when the installed
 * version is older than the server's. The first test lowers the installed versionName and lets the
 * real check run. It waits for the alert, confirms nothing was started, then presses the positive
 * button and expects a view intent to the store page. The second test calls the fragment's private
 * version handler through reflection with a prepared answer, so no network reply is needed. This
 * shows that versions are compared per number rather than as text.
 */
package io.bolt.mibwallet.Splash;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;

import io.bolt.mibwallet.AppRun;
import io.bolt.mibwallet.Data.VersionCheckData;
import io.bolt.mibwallet.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashFragmentTest {

    @Test
    public void aNewerVersionOnTheServerOffersTheUpdateInsteadOfGoingOn() {
        AppRun.grantPermissions();
        Application app = RuntimeEnvironment.getApplication();
        // The server offers 1.0.0; this install is older.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9.0";
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // The answer arrives asynchronously, so the dialog is polled for instead of being expected
        // right after setup.
        AppRun.waitUntil("the update offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.text_error_message_need_update), shadowOf(offer).getMessage().toString());
        assertNull(shadowOf(splash).getNextStartedActivity());

        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent store = AppRun.nextScreen(splash);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
    }

    @Test
    public void versionsCompareNumberByNumber() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Take 1.9 against 1.10. Compared as text, "1.9" sorts after "1.10", but compared number
        // by number 9 < 10, so only a numeric comparison yields the offer asserted below.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
        // Storage not yet allowed: the splash waits at the prompt, and the server's answer is handed in.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The fragment is looked up under its simple class name as the tag; under any other tag
        // this is null and the reflective invoke fails.
        Fragment fragment = splash.getSupportFragmentManager().findFragmentByTag(SplashFragment.class.getSimpleName());
        VersionCheckData latest = new VersionCheckData();
        latest.setPlatform("android");
        latest.setAppKind("wallet");
        latest.setDisplayVersion("1.10");
        Method handle = SplashFragment.class.getDeclaredMethod("handleVersionCheck", VersionCheckData.class);
        handle.setAccessible(true);
        handle.invoke(fragment, latest);

        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no update offer", offer);
        assertEquals(app.getString(R.string.text_error_message_need_update), shadowOf(offer).getMessage().toString());
    }
}
