/*
 * Checks the profile screen against the test server: its header and details tab, its reviews tab
 * with filtering, error, retry and empty states, and the edit form that saves fields and a picked
 * photo. Screens are reached through helpers shared from HistoryTest. screen() collects every text
 * in an activity's window so whole-screen content can be asserted at once. Background loading is
 * awaited with Host.waitFor conditions. Saved data is read back by signing in again, so each test
 * relies on the fresh server data that setUp restores.
 */
package com.ralverex.sparklers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralverex.sparklers.communication.network.response.Rating;
import com.ralverex.sparklers.communication.network.response.User;
import com.ralverex.sparklers.utils.AccountUtils;
import com.ralverex.sparklers.utils.SharedPrefUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static com.ralverex.sparklers.HistoryTest.clickText;
import static com.ralverex.sparklers.HistoryTest.drawer;
import static com.ralverex.sparklers.HistoryTest.mainScreen;
import static com.ralverex.sparklers.HistoryTest.rows;
import static com.ralverex.sparklers.HistoryTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile screen with its tabs, and editing the profile. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void setUp() {
        Host.resetServer();
    }

    @After
    public void tearDown() {
        Host.closeAll();
    }

    private static List<String> screen(Activity activity) {
        // Reading from the decor view gathers the texts of the whole window, toolbar and tabs
        // included, not just one fragment.
        return Host.texts(activity.getWindow().getDecorView());
    }

    private static EditText field(Activity activity, int id) {
        return (EditText) activity.findViewById(id);
    }

    @Test
    public void profileShowsHeaderDetailsAndFilteredReviews() {
        MainActivity main = mainScreen();
        // The main screen keeps the mean of the ratings left after the filter: (5 + 4) / 2.
        Host.waitFor("average rating", () -> SharedPrefUtil.getInt(Rating.class.getName()) != 0);
        // The mean of 5 and 4 is 4.5, and the stored int is 4, so the fraction is dropped.
        assertEquals(4, SharedPrefUtil.getInt(Rating.class.getName()));

        ProfileActivity profile = (ProfileActivity) drawer(main, R.id.profile);
        assertEquals("Sam Carter", text(profile, R.id.name));
        assertEquals("+12015550101", text(profile, R.id.phoneNumber));
        // The server's birth date is shown here as "Thu, Apr 12, 1990"; its stored form is
        // "1990-04-12", as the edit test checks.
        assertTrue(screen(profile).containsAll(Arrays.asList("Profile", "Reviews", "sam.carter@example.com",
                "male", "Thu, Apr 12, 1990", "active")));

        ((ViewPager) profile.findViewById(R.id.pager)).setCurrentItem(1);
        // The reviews load only after switching to tab 1, so the rows are awaited before being
        // counted.
        Host.waitFor("reviews", () -> rows(profile).getAdapter().getItemCount() > 0);
        // Rating 303 (20) and rating 304 (comment "Sparklers") are left out.
        assertEquals(2, rows(profile).getAdapter().getItemCount());
        // The first row is the 5-star review, followed by the second kept one.
        assertEquals("Great job, the car looks new", ((TextView) rows(profile).getChildAt(0)
                .findViewById(R.id.comments)).getText().toString());
        assertEquals(5f, ((RatingBar) rows(profile).getChildAt(0).findViewById(R.id.ratingBar)).getRating(), 0);
        assertEquals("On time and friendly", ((TextView) rows(profile).getChildAt(1)
                .findViewById(R.id.comments)).getText().toString());
    }

    @Test
    public void inactiveUserReviewsErrorRetryEmptyAndBlockedEdit() {
        // The inactive cleanser has received no rating; the stored token is no longer known.
        Host.signIn(Host.INACTIVE_PHONE, Host.INACTIVE_PIN);
        // The real token is saved so it can be restored before Retry. Meanwhile "expired" makes
        // the reviews request fail.
        String token = AccountUtils.getApiToke();
        AccountUtils.setApiToke("expired");
        ProfileActivity profile = Host.start(ProfileActivity.class, new Intent());
        ((ViewPager) profile.findViewById(R.id.pager)).setCurrentItem(1);
        // The server's error message is shown inside the reviews tab.
        Host.waitFor("error", () -> screen(profile).contains("Missing or unknown token"));

        AccountUtils.setApiToke(token);
        // Retry reloads with the restored token. The inactive user has no ratings, so the empty
        // text appears.
        clickText(profile, "Retry");
        Host.waitFor("empty", () -> screen(profile).contains("Nothing to show yet."));

        profile.findViewById(R.id.edit).performClick();
        // For a blocked user, Edit starts no activity and shows a dialog instead.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Your account is blocked. Please call us to activate it.", dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The dialog's positive button starts a call intent whose data is the support number as a
        // tel: URI.
        assertEquals("tel:+15555550100",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void editSavesFieldsAndPhotoAndRefreshesHeaders() throws Exception {
        MainActivity main = mainScreen();
        ProfileActivity profile = (ProfileActivity) drawer(main, R.id.profile);
        profile.findViewById(R.id.edit).performClick();
        // The edit form is prefilled from the profile, and the asserted list follows the order of
        // its texts on the screen.
        FrameActivity edit = (FrameActivity) Host.startNext();
        assertEquals(Arrays.asList("Edit profile", "Sam", "Carter", "+1", "2015550101", "sam.carter@example.com",
                "Thu, Apr 12, 1990", "Male", "Female", "Save"), screen(edit));
        assertTrue(((RadioButton) edit.findViewById(R.id.male)).isChecked());

        // The image picker answers with a small picture file.
        edit.findViewById(R.id.userImage).performClick();
        // Tapping the photo starts a picker for a result. The test answers it with a picture file
        // it wrote itself.
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        File picture = new File(edit.getCacheDir(), "picked.png");
        Host.picture(picture.getPath(), 8);
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        field(edit, R.id.firstName).setText("Samuel");
        // A password is required to save, as the validation test below shows.
        field(edit, R.id.password).setText("Secret123");
        edit.findViewById(R.id.save).performClick();
        // The edit screen finishes once the save succeeds.
        Host.waitFor("saved", edit::isFinishing);

        // The open profile screen shows the new name in both its name views without being
        // reopened.
        assertEquals("Samuel Carter", text(profile, R.id.name));
        assertEquals("Samuel Carter", text(profile, R.id.profile_name));
        // The uploaded photo comes back from the app's server, in place of the placeholder.
        ImageView photo = profile.findViewById(R.id.userImage);
        // The photo loads in the background, so the test waits until it is a rounded bitmap rather
        // than the placeholder.
        Host.waitFor("header photo", () -> photo.getDrawable() instanceof RoundedBitmapDrawable);
        // The main screen's drawer header is refreshed as well.
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Samuel Carter", ((TextView) header.findViewById(R.id.name)).getText().toString());

        // Signing in returns the user as the server stored it after the save.
        User stored = Host.signIn(Host.PHONE, Host.PIN);
        assertEquals("Samuel", stored.firstName);
        // The birth date goes to the server in year-month-day form.
        assertEquals("1990-04-12", stored.dob);
        assertTrue(stored.getImage(), stored.getImage().endsWith(".png"));
    }

    @Test
    public void editChecksFieldsInOrderAndShowsServerError() {
        Host.signIn(Host.PHONE, Host.PIN);
        ProfileActivity profile = Host.start(ProfileActivity.class, new Intent());
        profile.findViewById(R.id.edit).performClick();
        FrameActivity edit = (FrameActivity) Host.startNext();
        // Each row is {field id, text to type, expected error}. A null id only clicks Save, and a
        // null error types the fix without clicking. The rows follow the order in which the form
        // checks its fields.
        Object[][] cases = {
                {R.id.firstName, " ", "Enter your first name"},
                {R.id.firstName, "Sam", null},
                {R.id.mobile, "", "Enter your phone number"},
                {R.id.mobile, "12345", "Enter a valid phone number"},
                {R.id.mobile, "2015550101", null},
                {R.id.email, "sam.example.com", "Enter a valid email address"},
                {R.id.email, "sam@example.com", null},
                {null, null, "Enter your password"},
        };
        for (Object[] step : cases) {
            if (step[0] != null) {
                field(edit, (Integer) step[0]).setText((String) step[1]);
            }
            if (step[2] != null) {
                edit.findViewById(R.id.save).performClick();
                // The last row has no field, so its error is read from the password field.
                int id = step[0] != null ? (Integer) step[0] : R.id.password;
                assertEquals(step[2], String.valueOf(field(edit, id).getError()));
            }
        }
        // None of the failed saves closed the edit screen.
        assertFalse(edit.isFinishing());

        // With every field right, a refused save shows the server's message and stays.
        field(edit, R.id.password).setText("Secret123");
        // An unknown token makes the server refuse the save, although the fields are all valid.
        AccountUtils.setApiToke("expired");
        edit.findViewById(R.id.save).performClick();
        // The wait requires a MaterialDialog that is showing, because the latest dialog may not be
        // the error dialog yet.
        Host.waitFor("error dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Missing or unknown token",
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        assertFalse(edit.isFinishing());
    }
}
