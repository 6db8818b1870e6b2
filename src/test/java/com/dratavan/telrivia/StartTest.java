package com.dratavan.telrivia;

import static org.junit.Assert.assertTrue;

import com.pritelor.utilities.AppCommon;
import com.pritelor.view.SplashScreenActivity;
import com.pritelor.view.intro.IntroView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: the launcher opens through the real Application and, with nobody signed in, reaches the intro. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashLeadsToIntroWhenNobodyIsSignedIn() {
        assertTrue(AppCommon.context instanceof TelriviaApplication);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        TestSupport.idleFor(2100);
        assertTrue(splash.isFinishing());
        TestSupport.next(splash, IntroView.class);
    }
}
