/*
 * Robolectric tests of signing in from the login screen: the field checks, the location gate,
 * server refusals and the country picker. Each test starts from a reset server with location
 * enabled. A test goes from launcher to login frame to the sign-in form, fills the fields, taps,
 * and then reads field errors, dialogs, started intents or the stored account. loginScreen,
 * dialogAfter and text are package-visible, and SettingsTest uses dialogAfter to catch the
 * server's refusal.
 */
package com.ralverex.sparklers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralverex.sparklers.utils.AccountUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign in from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() {
        Host.resetServer();
        Host.enableLocation();
    }

    @After
    public void tearDown() {
        Host.closeAll();
    }

    /** The login screen the launcher opens for a signed-out user. */
    static Activity loginScreen() {
        // The four seconds let the splash hand over; with no stored user it leads to the login
        // frame.
        Activity splash = Host.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        Host.runFor(Duration.ofSeconds(4));
        return Host.follow(splash);
    }

    /** The next MaterialDialog shown after the given one (null: any), once it is up. */
    static MaterialDialog dialogAfter(Dialog previous) {
        // All three conditions are needed, because the latest dialog may be a plain Dialog, the
        // one already handled, or one created but not yet showing. A dismissed dialog stays the
        // latest until a new one appears, so passing it as previous waits for the next one.
        Host.waitFor("a dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Casts whatever the id finds to TextView, so it reads EditText fields and the country-code
     * label alike.
     */
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static Activity signInScreen() {
        // The sign-in button on the login frame starts the form activity, which startNext brings
        // up.
        loginScreen().findViewById(R.id.sign_in).performClick();
        return Host.startNext();
    }

    /**
     * Only fills the fields and taps; the caller reads the result, because a tap can end in a
     * field error, a dialog or an asynchronous sign-in.
     */
    private static void signIn(Activity screen, String phone, String pin) {
        ((EditText) screen.findViewById(R.id.mobile)).setText(phone);
        ((EditText) screen.findViewById(R.id.password)).setText(pin);
        screen.findViewById(R.id.sign_in).performClick();
    }

    @Test
    public void goodPhoneAndPinWithFixSignsIn() {
        // With a fix in place before the form opens, the first tap signs in straight away; the
        // stored latitude later shows that the fix was kept with the account.
        Host.fix(24.70, 46.60);
        Activity screen = signInScreen();
        // The default code is +1, and the dashed ten-digit number below passes under it.
        assertEquals("+1", text(screen, R.id.code));
        signIn(screen, "201-555-0101", Host.PIN);
        // Waits for the server to hold a device token for user 1 before reading the stored
        // account.
        Host.waitFor("device token", () -> Host.SERVER.deviceToken(1) != null);
        assertEquals(1, AccountUtils.getUserId());
        assertEquals(AccountUtils.getUser().token, AccountUtils.getApiToke());
        assertEquals(24.70, AccountUtils.getUser().latitude, 1e-9);
        Activity main = Host.startNext();
        assertTrue(main instanceof MainActivity);
        assertTrue(main.findViewById(R.id.tabs).isShown());
    }

    @Test
    public void fieldChecksThenLocationCheckBeforeSignIn() {
        Activity screen = signInScreen();
        EditText mobile = screen.findViewById(R.id.mobile);
        EditText pin = screen.findViewById(R.id.password);
        // Each tap clears the previous error and fails the next check: an empty phone number, then
        // a five-digit number, then a PIN with a letter in it.
        signIn(screen, "", "");
        assertEquals(Application.string(R.string.empty_phone_no_msg), mobile.getError().toString());
        signIn(screen, "12345", "");
        assertEquals(Application.string(R.string.invalid_phone_no_msg), mobile.getError().toString());
        signIn(screen, "2015550101", "12a4");
        assertEquals("Please enter valid pin.", pin.getError().toString());

        // Location off and no fix yet: the location settings are offered and nothing is sent.
        LocationManager manager = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
        // With both GPS and network providers off and no fix yet, the tap shows the
        // location-settings dialog instead of sending a request.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        signIn(screen, "2015550101", Host.PIN);
        MaterialDialog settings = dialogAfter(null);
        assertEquals(Application.string(R.string.gps_settings_msg), settings.getContentView().getText().toString());
        settings.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        // Two seconds pass, so the null user shows that no sign-in went out in the background.
        Host.runFor(Duration.ofSeconds(2));
        assertNull(AccountUtils.getUser());

        // Location on: the tap asks for a fix; once it arrives the next tap signs in.
        Host.enableLocation();
        screen.findViewById(R.id.sign_in).performClick();
        // With location on but no fix yet, the tap registers exactly one GPS update request and
        // still does not sign in.
        assertEquals(1, shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).size());
        assertNull(AccountUtils.getUser());
        // Delivering the fix stores it as the user's location, and the next tap finds it and signs
        // in.
        Host.fix(24.71, 46.61);
        assertEquals(24.71, AccountUtils.getUserLocation().latitude, 1e-9);
        screen.findViewById(R.id.sign_in).performClick();
        Host.waitFor("sign-in", () -> AccountUtils.getUser() != null);
    }

    @Test
    public void refusedSignInsShowTheirDialogs() {
        Host.fix(24.70, 46.60);
        Activity screen = signInScreen();
        // A wrong PIN for a known phone number gives the invalid-login dialog.
        signIn(screen, "2015550101", "9999");
        MaterialDialog invalid = dialogAfter(null);
        assertEquals(Application.string(R.string.invalid_login_msg), invalid.getContentView().getText().toString());
        invalid.dismiss();

        // The dismissed dialog stays the latest, so dialogAfter(invalid) waits for a newer one.
        signIn(screen, "2015550102", Host.INACTIVE_PIN);
        MaterialDialog blocked = dialogAfter(invalid);
        assertEquals(Application.string(R.string.user_block_msg), blocked.getContentView().getText().toString());
        // The positive button of the blocked dialog dials the support number; it does not sign in.
        blocked.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("tel:+" + Application.string(R.string.call),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        assertNull(AccountUtils.getUser());
        // No activity follows, so a refused sign-in never opens the main screen.
        assertNull(Host.startNext());
    }

    @Test
    public void countryPickerSetsTheRegion() {
        Activity screen = signInScreen();
        screen.findViewById(R.id.code).performClick();
        // The short run gives the picker dialog time to come up.
        Host.runFor(Duration.ofMillis(100));
        Dialog picker = ShadowDialog.getLatestDialog();
        ((EditText) picker.findViewById(R.id.search)).setText("saudi");
        ListView list = picker.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertEquals("+966", text(screen, R.id.code));
        // After +966 is picked, the same ten-digit number fails the phone check, so the phone
        // check depends on the chosen region.
        signIn(screen, "2015550101", Host.PIN);
        assertEquals(Application.string(R.string.invalid_phone_no_msg),
                ((EditText) screen.findViewById(R.id.mobile)).getError().toString());
    }
}
