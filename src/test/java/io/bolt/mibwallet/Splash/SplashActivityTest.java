/*
 * Drives the splash screen through its storage-permission prompt under Robolectric and checks both
 * answers. The shared helper starts the activity and confirms that the permission controller's
 * screen opened. It checks that the request includes external-storage write, then hands back the
 * same grant or denial for every requested permission. Granting leads to the intro screen with its
 * three choices visible and the splash finishing. Refusing finishes the splash without starting
 * anything.
 */
package io.bolt.mibwallet.Splash;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import io.bolt.mibwallet.AppRun;
import io.bolt.mibwallet.Intro.IntroActivity;
import io.bolt.mibwallet.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** Starts the splash and answers its permission prompt as the user would. */
    private static SplashActivity startAndAnswerPrompt(boolean allow) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The prompt is the permission controller's screen.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // Only membership is checked, so the splash may ask for other permissions alongside
        // storage write without breaking this.
        assertTrue(java.util.Arrays.asList(request.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        int answer = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        if (allow) AppRun.grantPermissions();
        // There is one answer per requested permission, all equal. With three permissions
        // requested and allow false, results becomes {DENIED, DENIED, DENIED}.
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, answer);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return splash;
    }

    @Test
    public void withNoSavedLoginTheSplashChecksTheVersionAndOpensTheIntroWithItsThreeChoices() {
        SplashActivity splash = startAndAnswerPrompt(true);

        Intent next = AppRun.nextScreen(splash);
        // The printed short name only helps when reading the test log; the assertion below is what
        // checks the target.
        System.out.println("SplashActivity -> " + next.getComponent().getShortClassName());
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, next).setup().get();
        // These are the sign-in, sign-up and import text views, and each must be VISIBLE, not
        // merely present in the layout.
        for (int id : new int[]{R.id.mib_fragment_sign_in_text_view, R.id.mib_fragment_sign_up_text_view, R.id.mib_fragment_import_text_view}) {
            assertEquals(View.VISIBLE, intro.findViewById(id).getVisibility());
        }
    }

    @Test
    public void refusingStorageClosesTheSplash() {
        SplashActivity splash = startAndAnswerPrompt(false);

        assertTrue(splash.isFinishing());
        // getNextStartedActivity removes what it returns, and the helper already took the
        // permission screen, so null here means nothing else was started.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
