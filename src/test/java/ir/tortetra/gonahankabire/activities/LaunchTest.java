/*
 * Times SplashActivity's hand-off to FirstActivity: 1.5 s after creation normally, and at once
 * when PlayerNotificationService.instance is already set.
 */
package ir.tortetra.gonahankabire.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import ir.tortetra.gonahankabire.service.PlayerNotificationService;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Before
    @After
    public void reset() {
        // Static fields outlive a test, so both are cleared before and after each one: a leftover
        // instance would skip the delay, and a_2.a is checked to hold the Application once the
        // splash is created.
        PlayerNotificationService.instance = null;
        c.e.a.q.c.a_2.a = null;
    }

    static Intent next(SplashActivity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    static void idleTo(long t) {
        // Turns an absolute uptime into the delay still left to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(t - SystemClock.uptimeMillis()));
    }

    @Test
    public void splashOpensFirstActivityAfterOneAndAHalfSeconds() {
        long start = SystemClock.uptimeMillis();
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        long created = SystemClock.uptimeMillis();
        assertSame(a.getApplication(), c.e.a.q.c.a_2.a);
        // Nothing by start + 1499 and a start by created + 1500 bracket the delay, since creation
        // itself takes time between the two stamps.
        idleTo(start + 1499);
        assertNull(next(a));
        idleTo(created + 1500);
        Intent i = next(a);
        assertEquals(FirstActivity.class.getName(), i.getComponent().getClassName());
        assertTrue(a.isFinishing());
        System.out.println("Screen reached: " + i.getComponent().getClassName().replaceAll(".*\\.", ""));
    }

    @Test
    public void splashOpensFirstActivityAtOnceWhenPlayerServiceRuns() {
        // Creating the service is expected to set instance, so create() alone, without idling,
        // already starts FirstActivity.
        Robolectric.buildService(PlayerNotificationService.class).create();
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class).create().get();
        assertEquals(FirstActivity.class.getName(), next(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
