package com.ralverex.sparklers;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;

import com.ralverex.sparklers.fragment.LoginFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 1: the start from the launcher, signed out and signed in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        Host.resetServer();
    }

    private Activity launch() {
        Activity splash = Host.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        Host.runFor(Duration.ofSeconds(4));
        return Host.follow(splash);
    }

    @Test
    public void signedOutUserLandsOnLogin() {
        Activity screen = launch();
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
        assertEquals(2, tabs.getTabCount());
        assertEquals(Application.string(R.string.upcoming), tabs.getTabAt(0).getText().toString());
        assertEquals(Application.string(R.string.my_order), tabs.getTabAt(1).getText().toString());
    }
}
