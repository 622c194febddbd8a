/*
 * Tests the splash screen: it shows a Wave spinner and starts MainActivity between 1000 and 1100
 * ms after setup, then finishes. Leaving during the delay starts nothing, and the main screen is
 * started only once the splash comes back.
 */
package com.ixbedor.systemrepairpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ProgressBar;

import com.github.ybq.android.spinkit.style.Wave;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Test
    public void showsTheWaveThenStartsTheMainScreenAfter1100Ms() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        ProgressBar spinKit = splash.findViewById(R.id.spin_kit);
        assertTrue(spinKit.getIndeterminateDrawable() instanceof Wave);

        // At 1000 ms nothing has started yet; 100 ms later MainActivity is started and the splash
        // is finishing.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void leavingDuringTheDelayStartsNothingUntilTheSplashShowsAgain() {
        ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        controller.pause().stop();
        // 2000 ms pass while stopped, well past the delay, and still nothing starts.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        controller.restart().start().resume();
        // After resuming, MainActivity has started within 1100 ms.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
