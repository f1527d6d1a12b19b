/*
 * Walks through registration: filling the register form, picking a birth date and a photo, signing
 * up, then verifying the phone with the code the test server issued. register() completes the form
 * and returns the verification screen, so both the saved-account test and the verification test
 * start from it. Some tests change the default time zone or locale to check that the birth date is
 * sent as the day picked. The starting zone is therefore kept in a field and restored in tearDown.
 * Validation order, the picker's age range and a server refusal are checked on a bare form.
 */
package com.ralverex.sparklers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralverex.sparklers.communication.network.response.User;
import com.ralverex.sparklers.fragment.PhoneVerificationFragment;
import com.ralverex.sparklers.utils.DateUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register from the login screen, then verify the phone. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * The form is typed as 201-555-0177, and the server's account is expected under this number
     * with a leading 1.
     */
    private static final String PHONE = "12015550177";
    /**
     * The default zone is read when the test instance is created, before any test changes it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() {
        Host.resetServer();
        Host.enableLocation();
        // The tests expect the new account to carry this fix's latitude, 24.70.
        Host.fix(24.70, 46.60);
    }

    @After
    public void tearDown() {
        Host.closeAll();
        TimeZone.setDefault(zone);
    }

    private static FrameActivity registerScreen() {
        SignInTest.loginScreen().findViewById(R.id.register).performClick();
        FrameActivity screen = (FrameActivity) Host.startNext();
        // The clock is run for one second after the screen opens and before the form is used.
        Host.runFor(Duration.ofSeconds(1));
        return screen;
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Opens the date picker from the birth date field; the user taps a day, then OK. */
    private static DatePickerDialog pickDate(Activity screen, int year, int month, int day) {
        screen.findViewById(R.id.dob).performClick();
        Host.runFor(Duration.ofMillis(100));
        // The picker is looked up by the tag "RegisterFragment" in the framework fragment manager.
        DatePickerDialog picker = (DatePickerDialog) screen.getFragmentManager().findFragmentByTag("RegisterFragment");
        // Month is a zero-based Calendar constant, so Calendar.MAY is 4.
        picker.onDayOfMonthSelected(year, month, day);
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        return picker;
    }

    /** Fills the form, picks date and photo, signs up; returns the verification screen. */
    private static FrameActivity register() throws IOException {
        FrameActivity screen = registerScreen();
        type(screen, R.id.firstName, "Ann");
        type(screen, R.id.lastName, "Bell");
        type(screen, R.id.mobile, "201-555-0177");
        type(screen, R.id.email, "ann.bell@example.com");
        type(screen, R.id.password, "Pass1word");
        pickDate(screen, 1991, Calendar.MAY, 20);
        // The field shows the picked day with its weekday, "Mon, May 20, 1991".
        assertEquals("Mon, May 20, 1991", SignInTest.text(screen, R.id.dob));

        screen.findViewById(R.id.userImage).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        File photo = new File(screen.getCacheDir(), "photo.png");
        Host.picture(photo.getPath(), 40);
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        screen.findViewById(R.id.sign_up).performClick();
        // The register screen finishes once sign-up succeeds, and the verification screen is the
        // next started activity.
        Host.waitFor("verification screen", screen::isFinishing);
        return (FrameActivity) Host.startNext();
    }

    @Test
    public void signUpOpensVerificationAndKeepsTheAccount() throws IOException {
        // A device zone whose time of day now would carry the picked day into another GMT day.
        TimeZone.setDefault(TimeZone.getTimeZone(ZonedDateTime.now(ZoneOffset.UTC).getHour() < 10
                ? "Pacific/Pago_Pago" : "Pacific/Kiritimati"));
        FrameActivity verification = register();
        PhoneVerificationFragment fragment = (PhoneVerificationFragment)
                verification.getSupportFragmentManager().findFragmentById(R.id.container);
        User sent = fragment.getArguments().getParcelable("_user");
        assertEquals(PHONE, sent.phoneNumber);
        // The user handed to the verification fragment carries the code the server issued as its
        // pinCode.
        assertEquals(Integer.parseInt(Host.SERVER.issuedCode(PHONE)), sent.pinCode);

        String pin = Host.SERVER.issuedCode(PHONE);
        // The photo is uploaded after sign-up, so the test waits until the stored user has an
        // image.
        Host.waitFor("photo upload", () -> Host.signIn(PHONE, pin).getImage() != null);
        User kept = Host.signIn(PHONE, pin);
        assertEquals(sent.id, kept.id);
        assertEquals("Bell", kept.lastName);
        // No gender was chosen on the form, so this checks the value sent when none is picked.
        assertEquals("male", kept.gender);
        assertEquals("1991-05-20", kept.dob);
        assertEquals(24.70, kept.latitude, 1e-9);
        assertTrue(kept.getImage(), kept.getImage().endsWith(".png"));
        // The account stays inactive until the phone is verified.
        assertFalse(kept.isActive());
    }

    /** The Arabic locale formats the birth date on its own branch: the day picked is still the day sent. */
    @Test
    public void arabicLocaleSendsThePickedDay() {
        Locale locale = Locale.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Pago_Pago"));
        Locale.setDefault(new Locale("ar"));
        try {
            // The GMT calendar is cleared so only the set date fields are nonzero, and it is
            // formatted under the Arabic locale and a UTC-11 default zone.
            Calendar picked = Calendar.getInstance(DateUtils.GMT);
            picked.clear();
            picked.set(1991, Calendar.MAY, 20);
            assertEquals("1991-05-20", DateUtils.getDOBDate(picked));
        } finally {
            // The locale is restored here, and the zone is restored in tearDown.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void verifyAcceptsOnlyTheIssuedCode() throws IOException {
        FrameActivity verification = register();
        // "0000" is not the issued code, so the server answers with the invalid-code message.
        type(verification, R.id.code, "0000");
        verification.findViewById(R.id.verify).performClick();
        MaterialDialog invalid = SignInTest.dialogAfter(null);
        assertEquals(Application.string(R.string.invalid_verify_code_msg), invalid.getContentView().getText().toString());
        invalid.dismiss();

        type(verification, R.id.code, Host.SERVER.issuedCode(PHONE));
        verification.findViewById(R.id.verify).performClick();
        MaterialDialog success = SignInTest.dialogAfter(invalid);
        assertEquals(Application.string(R.string.register_success_msg), success.getContentView().getText().toString());
        success.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(verification.isFinishing());
        User user = Host.signIn(PHONE, Host.SERVER.issuedCode(PHONE));
        assertTrue(user.isActive());
        // Verification both activates the account and sets isVerified to 1.
        assertEquals(1, user.isVerified);
    }

    @Test
    public void formChecksInOrderDateRangeAndServerRefusal() {
        FrameActivity screen = registerScreen();
        // The arrays run in parallel. Each round taps Sign up, expects errors[i] on fields[i],
        // then types fixes[i]. Mobile and email appear twice because their first fix, "12345" or
        // "ann@", is still invalid.
        int[] fields = {R.id.firstName, R.id.lastName, R.id.mobile, R.id.mobile, R.id.email, R.id.email, R.id.password};
        int[] errors = {R.string.invalid_first_name_msg, R.string.invalid_last_name_msg, R.string.empty_phone_no_msg,
                R.string.invalid_phone_no_msg, R.string.invalid_email_msg, R.string.invalid_email_msg, R.string.invalid_password_msg};
        String[] fixes = {"Ann", "Bell", "12345", "2015550101", "ann@", "ann@example.com", "Pass1word"};
        for (int i = 0; i < fields.length; i++) {
            screen.findViewById(R.id.sign_up).performClick();
            EditText field = screen.findViewById(fields[i]);
            assertEquals(Application.string(errors[i]), String.valueOf(field.getError()));
            type(screen, fields[i], fixes[i]);
        }
        // With every text field valid, the missing birth date is the next error.
        screen.findViewById(R.id.sign_up).performClick();
        assertEquals(Application.string(R.string.invalid_dob_msg),
                String.valueOf(((EditText) screen.findViewById(R.id.dob)).getError()));

        // Birth dates from 80 to 18 years back.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Thirty years back lies inside the range from 80 to 18 years.
        DatePickerDialog picker = pickDate(screen, year - 30, Calendar.JANUARY, 15);
        assertFalse(picker.isOutOfRange(year - 30, Calendar.JANUARY, 15));
        // Seventeen years back is too young and 81 years back is too old, both checked against
        // January 1.
        assertTrue(picker.isOutOfRange(year - 17, Calendar.JANUARY, 1));
        assertTrue(picker.isOutOfRange(year - 81, Calendar.JANUARY, 1));

        // The phone number is taken: the server's message shows and the form stays.
        screen.findViewById(R.id.sign_up).performClick();
        MaterialDialog refused = SignInTest.dialogAfter(null);
        assertEquals("This phone number is already registered", refused.getContentView().getText().toString());
        assertFalse(screen.isFinishing());
        // The refusal starts no next screen.
        assertNull(Host.startNext());
    }
}
