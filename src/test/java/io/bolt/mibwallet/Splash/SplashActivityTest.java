package io.bolt.mibwallet.Splash;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.bolt.mibwallet.AppRun;
import io.bolt.mibwallet.Intro.IntroActivity;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void withNoSavedLoginTheSplashChecksTheVersionAndOpensTheIntro() {
        AppRun.grantPermissions();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        Intent next = AppRun.nextScreen(splash);
        System.out.println("SplashActivity -> " + next.getComponent().getShortClassName());
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
    }
}
