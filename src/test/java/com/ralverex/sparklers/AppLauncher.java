package com.ralverex.sparklers;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Starts the app from its launcher in Robolectric, as the README's start command does: the splash,
 * then each screen the app opens in turn; prints the screen it lands on and the texts it shows.
 * Run with -Dtest=AppLauncher (not part of the test suite); -Dsparklers.host names the server.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() {
        System.out.println("Server: " + com.ralverex.sparklers.communication.Api.BASE_URL);
        Activity splash = Host.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        Host.runFor(Duration.ofSeconds(4));
        Activity screen = Host.follow(splash);
        Host.runFor(Duration.ofSeconds(1));
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : Host.texts(screen.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}
