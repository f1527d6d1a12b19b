/*
 * Robolectric tests of the drawer's Settings and Sign out items, and of where a blocked account
 * lands at start. Each test begins from a reset server with location enabled, and tearDown closes
 * what it opened. The drawer helper signs in, starts the main screen and fires one navigation-menu
 * item. The tests then check the outcome through the started intents, the latest dialog and the
 * stored account.
 */
package com.ralverex.sparklers;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralverex.sparklers.fragment.BlockUserFragment;
import com.ralverex.sparklers.fragment.ChangePinFragment;
import com.ralverex.sparklers.fragment.LoginFragment;
import com.ralverex.sparklers.utils.AccountUtils;
import com.ralverex.sparklers.utils.SharedPrefUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, log out (drawer) and the blocked account. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Set by drawer, so the log-out tests can check whether this screen finishes and can fire a
     * second sign-out on it.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        Host.resetServer();
        Host.enableLocation();
    }

    @After
    public void tearDown() {
        Host.closeAll();
    }

    /**
     * Signs in again on every call, so each call builds a fresh main screen;
     * settingsStorePushAndOpenTheirScreens relies on this to open Settings a second time and see
     * the saved switch state.
     */
    private void drawer(int item) {
        Host.signIn(Host.PHONE, Host.PIN);
        main = Host.start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        Host.follow(main);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    /**
     * Takes the next recorded started-activity intent and removes it, so each click below is
     * checked against its own intent; Robolectric gives null when none is left.
     */
    private static Intent nextIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Works only for FrameActivity screens, since the cast throws for any other activity; the
     * fragment in the container tells which screen the frame hosts.
     */
    private static Object screenOf(Activity activity) {
        return ((FrameActivity) activity).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void settingsStorePushAndOpenTheirScreens() {
        drawer(R.id.action_settings);
        Activity settings = Host.startNext();
        SwitchCompat push = settings.findViewById(R.id.push_notification);
        // From its unchecked start, one click turns push on and stores true under the
        // _notification key.
        push.performClick();
        assertTrue(SharedPrefUtil.getBoolean("_notification"));
        // Opened again, the switch shows the saved choice.
        drawer(R.id.action_settings);
        SwitchCompat again = Host.startNext().findViewById(R.id.push_notification);
        assertTrue(again.isChecked());
        again.performClick();
        assertFalse(SharedPrefUtil.getBoolean("_notification"));

        // These clicks go to the first Settings screen, which still works after the second one was
        // opened.
        settings.findViewById(R.id.location).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextIntent().getAction());
        settings.findViewById(R.id.rate_app).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.ralverex.sparklers", nextIntent().getDataString());
        settings.findViewById(R.id.change_pin).performClick();
        // Change PIN opens a frame activity whose container holds ChangePinFragment, not an
        // activity of its own.
        assertTrue(screenOf(Host.startNext()) instanceof ChangePinFragment);
    }

    @Test
    public void logOutClearsTheAccountAndOpensLogin() {
        drawer(R.id.sign_out);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Sign-out ends asynchronously, so the test waits until the stored user is gone before it
        // checks that the id falls back to 0 and the token to null.
        Host.waitFor("log out", () -> AccountUtils.getUser() == null);
        assertEquals(0, AccountUtils.getUserId());
        assertNull(AccountUtils.getApiToke());
        assertTrue(main.isFinishing());
        // The screen that follows the finishing main screen hosts LoginFragment.
        assertTrue(screenOf(Host.follow(main)) instanceof LoginFragment);
    }

    @Test
    public void logOutCanceledOrRefusedKeepsTheAccount() {
        drawer(R.id.sign_out);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The extra second gives a request time to run, so the check shows that the cancelled
        // confirm changed nothing.
        Host.runFor(Duration.ofSeconds(1));
        assertNotNull(AccountUtils.getUser());

        // The server no longer knows the session: its refusal shows and the user stays signed in.
        Host.resetServer();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.sign_out, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With null, dialogAfter accepts whichever MaterialDialog is showing; the message checked
        // is the server's text, not a string resource.
        MaterialDialog refused = SignInTest.dialogAfter(null);
        assertEquals("Missing or unknown token", refused.getContentView().getText().toString());
        assertNotNull(AccountUtils.getUser());
        // A refused sign-out must leave the main screen open.
        assertFalse(main.isFinishing());
    }

    @Test
    public void inactiveStoredUserLandsOnBlockScreen() {
        // The stored account is inactive, so the splash routes to the block screen instead of the
        // main screen.
        Host.signIn(Host.INACTIVE_PHONE, Host.INACTIVE_PIN);
        Activity splash = Host.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        Host.runFor(Duration.ofSeconds(4));
        Activity screen = Host.follow(splash);
        assertTrue(screenOf(screen) instanceof BlockUserFragment);
        assertTrue(Host.texts(screen.getWindow().getDecorView()).contains(Application.string(R.string.user_block_msg)));
        screen.findViewById(R.id.call).performClick();
        // The call button dials the number from the call string resource, prefixed with + in a
        // tel: URI.
        assertEquals("tel:+" + Application.string(R.string.call), nextIntent().getDataString());
    }
}
