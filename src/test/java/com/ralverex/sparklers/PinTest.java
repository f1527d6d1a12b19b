/*
 * Drives the forgot-PIN and change-PIN screens under Robolectric against the test server, which
 * Host resets before each test. It checks the field errors each form shows and the dialogs that
 * follow a server answer. Two helpers reach each screen by clicking through from the login or main
 * screen. Two more set the text of an EditText and read back its error. Success cases end by
 * signing in with the new PIN, and refusal cases check that the screen stays open and, for change
 * PIN, that the old PIN still signs in.
 */
package com.ralverex.sparklers;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Forgot PIN (from sign-in) and change PIN (from Settings). */
@RunWith(RobolectricTestRunner.class)
public class PinTest {

    @Before
    public void setUp() {
        // Each test starts from fresh server data, so a PIN issued or changed in one test does not
        // carry into the next.
        Host.resetServer();
        Host.enableLocation();
    }

    @After
    public void tearDown() {
        Host.closeAll();
    }

    private static Activity forgotPinScreen() {
        // The sign-in button opens the sign-in screen, and its forgot-password link opens the
        // screen this helper returns.
        SignInTest.loginScreen().findViewById(R.id.sign_in).performClick();
        Host.startNext().findViewById(R.id.forgotPassword).performClick();
        return Host.startNext();
    }

    private static Activity changePinScreen() {
        // The account is signed in before MainActivity starts, so the main screen and its drawer
        // open for a known user.
        Host.signIn(Host.PHONE, Host.PIN);
        Activity main = Host.start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        Host.follow(main);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.action_settings, 0);
        // The drawer item opened Settings, and its change-PIN button starts the screen this helper
        // returns.
        Host.startNext().findViewById(R.id.change_pin).performClick();
        return Host.startNext();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String error(Activity screen, int id) {
        // String.valueOf turns a field with no error into "null", so comparing it against a
        // message fails the assertion instead of throwing.
        return String.valueOf(((EditText) screen.findViewById(id)).getError());
    }

    @Test
    public void forgotPinIssuesANewPin() {
        Activity screen = forgotPinScreen();
        type(screen, R.id.mobile, "201-555-0101");
        screen.findViewById(R.id.send).performClick();
        // dialogAfter takes the dialog already seen, here none, and returns the one shown after
        // it.
        MaterialDialog sent = SignInTest.dialogAfter(null);
        assertEquals("A new PIN has been sent to your phone", sent.getContentView().getText().toString());
        sent.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(screen.isFinishing());
        // The server keeps the PIN it sent, so the test can sign in with it. An id of 1 shows the
        // same account came back.
        String pin = Host.SERVER.issuedCode(Host.PHONE);
        assertEquals(1, Host.signIn(Host.PHONE, pin).id);
    }

    @Test
    public void forgotPinChecksThePhone() {
        Activity screen = forgotPinScreen();
        screen.findViewById(R.id.send).performClick();
        // An empty field gets the empty-phone message, and a three-digit number gets the
        // invalid-phone message, so the emptiness check comes first.
        assertEquals(Application.string(R.string.empty_phone_no_msg), error(screen, R.id.mobile));
        type(screen, R.id.mobile, "555");
        screen.findViewById(R.id.send).performClick();
        assertEquals(Application.string(R.string.invalid_phone_no_msg), error(screen, R.id.mobile));
        // A well-formed number with no account passes the local checks. Only the server refuses
        // it, and after OK the screen stays open.
        type(screen, R.id.mobile, "201-555-0199");
        screen.findViewById(R.id.send).performClick();
        MaterialDialog refused = SignInTest.dialogAfter(null);
        assertEquals("No account with this phone number", refused.getContentView().getText().toString());
        refused.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(screen.isFinishing());
    }

    @Test
    public void changePinNeedsTheOldPin() {
        Activity screen = changePinScreen();
        // The old PIN "1111" passes the field checks but is refused by the server, which is why a
        // dialog appears rather than a field error.
        type(screen, R.id.password, "Secret123");
        type(screen, R.id.old_pin, "1111");
        type(screen, R.id.new_pin, "4321");
        screen.findViewById(R.id.save).performClick();
        MaterialDialog refused = SignInTest.dialogAfter(null);
        assertEquals("The old PIN is wrong", refused.getContentView().getText().toString());
        // The refused dialog is dismissed and passed to dialogAfter, so the next lookup waits for
        // a newer dialog.
        refused.dismiss();

        type(screen, R.id.old_pin, Host.PIN);
        screen.findViewById(R.id.save).performClick();
        MaterialDialog changed = SignInTest.dialogAfter(refused);
        assertEquals(Application.string(R.string.change_pin_success), changed.getContentView().getText().toString());
        changed.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(screen.isFinishing());
        // Account 1 now signs in with 4321, so the change reached the server.
        assertEquals(1, Host.signIn(Host.PHONE, "4321").id);
    }

    @Test
    public void changePinChecksItsFields() {
        Activity screen = changePinScreen();
        // With every field empty, the password error is checked first.
        screen.findViewById(R.id.save).performClick();
        assertEquals(Application.string(R.string.screens_empty_password), error(screen, R.id.password));
        // "Wrong1" passes the local password check, so the server gives the only refusal for it,
        // at the end.
        type(screen, R.id.password, "Wrong1");
        // Neither the three-digit "123" nor the five-digit "43210" is accepted, while the
        // four-digit "4321" passes.
        type(screen, R.id.old_pin, "123");
        screen.findViewById(R.id.save).performClick();
        assertEquals(Application.string(R.string.change_pin_invalid_pin), error(screen, R.id.old_pin));
        type(screen, R.id.old_pin, Host.PIN);
        type(screen, R.id.new_pin, "43210");
        screen.findViewById(R.id.save).performClick();
        assertEquals(Application.string(R.string.change_pin_invalid_pin), error(screen, R.id.new_pin));
        type(screen, R.id.new_pin, "4321");
        screen.findViewById(R.id.save).performClick();
        MaterialDialog refused = SignInTest.dialogAfter(null);
        assertEquals("The password is wrong", refused.getContentView().getText().toString());
        assertFalse(screen.isFinishing());
        // The refused change left the original PIN working.
        assertEquals(1, Host.signIn(Host.PHONE, Host.PIN).id);
    }
}
