/*
 * Robolectric tests of where the launcher's splash leads: to the login frame when no user is
 * stored, and to the tabbed main screen for a stored active user, where an intro overlay shows
 * only on the first start. launch starts the splash, gives it four seconds and follows it to the
 * next screen. Each test resets the server first, and tearDown closes everything.
 */
package com.ralverex.sparklers;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ralverex.sparklers.fragment.LoginFragment;
import com.ralverex.sparklers.materialintro.MaterialIntroView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The start from the launcher, signed out and signed in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        Host.resetServer();
    }

    @After
    public void tearDown() {
        Host.closeAll();
    }

    private Activity launch() {
        Activity splash = Host.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        Host.runFor(Duration.ofSeconds(4));
        return Host.follow(splash);
    }

    @Test
    public void signedOutUserLandsOnLogin() {
        Activity screen = launch();
        // Signed out, the next screen is a FrameActivity hosting LoginFragment, not a login
        // activity of its own.
        assertTrue(screen instanceof FrameActivity);
        assertTrue(((FrameActivity) screen).getSupportFragmentManager()
                .findFragmentById(R.id.container) instanceof LoginFragment);
    }

    @Test
    public void activeUserLandsOnMainScreenWithTabs() {
        Host.signIn(Host.PHONE, Host.PIN);
        Host.enableLocation();
        Activity screen = launch();
        assertTrue(screen instanceof MainActivity);
        TabLayout tabs = (TabLayout) screen.findViewById(R.id.tabs);
        // Exactly two tabs: upcoming first, my orders second.
        assertEquals(2, tabs.getTabCount());
        assertEquals(Application.string(R.string.upcoming), tabs.getTabAt(0).getText().toString());
        assertEquals(Application.string(R.string.my_order), tabs.getTabAt(1).getText().toString());
    }

    /** The intro overlay on the activity's window, or null. */
    private static MaterialIntroView intro(Activity screen) {
        // Only the direct children of the window's decor view are searched, so an overlay is found
        // only when it was added there.
        ViewGroup decor = (ViewGroup) screen.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            View child = decor.getChildAt(i);
            if (child instanceof MaterialIntroView) {
                return (MaterialIntroView) child;
            }
        }
        return null;
    }

    @Test
    public void introOverlayShowsOnceOnMainScreen() {
        Host.signIn(Host.PHONE, Host.PIN);
        Host.enableLocation();
        Activity screen = launch();
        // The overlay appears after a delay, so one more second runs before the test looks for it.
        Host.runFor(Duration.ofSeconds(1));
        MaterialIntroView overlay = intro(screen);
        assertNotNull(overlay);
        assertTrue(Host.texts(overlay).contains(Application.string(R.string.drawer_intro_msg_2)));

        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point form a tap, which removes the overlay from the
        // window.
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertNull(intro(screen));

        // The same stored user launches again, and no overlay may show because it was already
        // shown once.
        screen.finish();
        Activity again = launch();
        Host.runFor(Duration.ofSeconds(1));
        assertTrue(again instanceof MainActivity);
        assertNull(intro(again));
    }
}
