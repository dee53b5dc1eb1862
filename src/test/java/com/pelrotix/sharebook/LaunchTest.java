/*
 * Checks where LancherActivity sends the user after its splash: GuideActivity on a first run,
 * HomeActivity once the isFirstLanch flag is stored, and nowhere if back is pressed during the
 * splash. The launcher starts its next screen only after main-looper time passes, so each test
 * advances the looper three seconds before reading the started intent.
 */
package com.pelrotix.sharebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.pelrotix.sharebook.guide.GuideActivity;
import com.pelrotix.sharebook.guide.LancherActivity;
import com.pelrotix.sharebook.home.HomeActivity;
import com.pelrotix.sharebook.util.SharedClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The launcher opens the guide on the first run and home afterwards, nothing once left; the guide leads home. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTest {

    /**
     * Builds the launcher, lets three seconds of main-looper time pass so its delayed start fires,
     * and returns the intent it started.
     */
    private Intent launchAndWait() {
        LancherActivity launcher = Robolectric.buildActivity(LancherActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return shadowOf(launcher).getNextStartedActivity();
    }

    /**
     * No flag is stored here, so the launcher treats this as a first run.
     */
    @Test
    public void firstRunShowsGuideThenHome() {
        Intent next = launchAndWait();
        assertEquals(GuideActivity.class.getName(), className(next));
        // The guide is built from the launcher's own intent, as the system would build it.
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        guide.findViewById(R.id.btn_temp0).performClick();
        Intent home = shadowOf(guide).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), className(home));
        // Setting up home from the guide's intent checks that it starts without error.
        Robolectric.buildActivity(HomeActivity.class, home).setup();
    }

    @Test
    public void laterRunOpensHome() {
        // Storing the flag before the launcher is built makes this a later run.
        SharedClass.putParam("isFirstLanch", "true", app());
        assertEquals(HomeActivity.class.getName(), className(launchAndWait()));
    }

    @Test
    public void backDuringSplashOpensNothing() {
        ActivityController<LancherActivity> controller = Robolectric.buildActivity(LancherActivity.class).setup();
        // Clearing this start leaves only what the splash itself might start for the null check
        // below.
        shadowOf(controller.get()).clearNextStartedActivities(); // the location permission prompt
        controller.get().onBackPressed();
        // The screen is torn down before the splash delay ends, so any start still pending would
        // show up after the idle.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
