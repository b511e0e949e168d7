/*
 * Checks that the main screen opens the guide on each start until its don't-show-again box is
 * ticked. Closing the guide without the tick finishes it and leaves the stored flag off, so a
 * restarted main screen opens it again on the main page. Ticking the box through its row and
 * closing returns RESULT_OK and sets the flag, after which a restart opens no guide. openGuide
 * reads the screen main started; restart rebuilds main from its own intent, so each start reads
 * the flag fresh.
 */
package io.bolt.mibwallet.Guide;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.bolt.mibwallet.AppRun;
import io.bolt.mibwallet.Main.MainActivity;
import io.bolt.mibwallet.R;
import io.bolt.mibwallet.Utils.SharedPreferencesUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @Test
    public void theMainGuideShowsUntilDontShowAgainIsTicked() throws Exception {
        // A new wallet opens the main screen, whose first started activity is the guide.
        MainActivity main = AppRun.launchMain(AppRun.newWallet());
        // Closed without the tick, the guide comes back on the next start.
        GuideActivity guide = openGuide(main);
        guide.findViewById(R.id.mib_fragment_guide_close_view).performClick();
        assertTrue(guide.isFinishing());
        // Closing without the tick leaves the flag off.
        assertFalse(SharedPreferencesUtil.getIsMainGuidePage(RuntimeEnvironment.getApplication()));

        guide = openGuide(restart(main));
        // Opened from main, the guide shows its main page, not the settings page.
        assertEquals(View.VISIBLE, guide.findViewById(R.id.mib_fragment_guide_main_view).getVisibility());
        assertEquals(View.GONE, guide.findViewById(R.id.mib_fragment_guide_setting_view).getVisibility());
        // Tapping the row ticks the box.
        guide.findViewById(R.id.mib_fragment_guide_never_look_again_view).performClick();
        assertTrue(((CheckBox) guide.findViewById(R.id.mib_fragment_guide_check_box)).isChecked());
        guide.findViewById(R.id.mib_fragment_guide_close_view).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(guide).getResultCode());
        assertTrue(SharedPreferencesUtil.getIsMainGuidePage(RuntimeEnvironment.getApplication()));

        // With the flag set, the third start opens nothing.
        assertNull(shadowOf(restart(main)).getNextStartedActivity());
    }

    private static MainActivity restart(MainActivity main) {
        return Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup().get();
    }

    /**
     * Takes the screen main started next, checks that it is the guide, and builds it.
     */
    private static GuideActivity openGuide(MainActivity main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
    }
}
