/*
 * Checks the splash timing: nothing happens before two seconds of looper time, and then the splash
 * starts the player with a shared-element transition and finishes.
 */
package com.lannelin.bobmarley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LoadingScreenTest {

    @Test
    public void splashOpensThePlayerAfterTwoSecondsAndFinishes() {
        LoadingScreen splash = Robolectric.buildActivity(LoadingScreen.class).setup().get();
        // 1900 ms stays just short of the two-second delay, so nothing has been started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        // 100 ms more brings the total to 2000 ms, which fires the delayed start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The for-result record is read because it also keeps the options bundle passed with the
        // start.
        ShadowActivity.IntentForResult started = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(MainActivity.class.getName(), started.intent.getComponent().getClassName());
        // The scene transition info in the options holds the shared element names; its class is
        // hidden, so the names are read by reflection.
        Object transition = started.options.get("android:activity.sceneTransitionInfo");
        assertEquals(Collections.singletonList("myanimi"), ReflectionHelpers.callInstanceMethod(transition, "getSharedElementNames"));
        assertTrue(splash.isFinishing());
    }
}
