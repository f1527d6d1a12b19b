/*
 * Robolectric tests of the feedback screen reached after a finished job. Set-up resets the fake
 * server, registers a camera activity for image-capture intents, and installs a small media-store
 * provider. finishJobAndClose completes booking 101 and destroys the job screen before the
 * feedback screen is opened, leaving feedback pending; each test then relaunches the app and
 * inspects the prompt dialog. One test follows the prompt to the feedback screen, takes two photos
 * and sends; the other shows the prompt returning until it is declined.
 */
package com.ralverex.sparklers;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralverex.sparklers.communication.network.response.Order;
import com.ralverex.sparklers.fragment.FeedBackFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The feedback screen after a job, and the pending feedback offered on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    /**
     * Time text read from the job screen, compared later with the time the feedback screen shows.
     */
    private String bookingTime;

    @Before
    public void setUp() {
        Host.resetServer();
        // The device has a camera app.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        // Registers the camera so that queries for ACTION_IMAGE_CAPTURE find an activity to handle
        // them.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Binds MediaScanner under the media store's authority so that calls to that authority
        // reach it.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    /** The platform's media store, which scans the camera's output file and answers its Uri. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Answers any call by treating arg as a file path and returning that file's Uri under
            // EXTRA_STREAM; the method name is ignored.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new java.io.File(arg)));
            return out;
        }

        public boolean onCreate() {
            return true;
        }

        /**
         * Queries, inserts, deletes and updates do nothing here; only call gives an answer.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @After
    public void tearDown() {
        Host.closeAll();
    }

    /** Does booking 101; the process ends while the feedback screen is being opened. */
    private void finishJobAndClose() {
        Host.signIn(Host.PHONE, Host.PIN);
        ActivityController<FrameActivity> job = JobTest.openJob();
        bookingTime = ((TextView) job.get().findViewById(R.id.time)).getText().toString();
        JobTest.ok(JobTest.doJob(job.get()));
        // The finished job must request the feedback screen; the test only checks the recorded
        // request and never starts it, so feedback stays pending.
        assertEquals(FeedBackFragment.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getStringExtra("fragment_class"));
        job.pause().stop().destroy();
    }

    private static boolean prompting() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Prompting means the latest dialog is still showing and contains the pending-feedback
        // message; no dialog, a dismissed one, or a different one gives false.
        return dialog != null && dialog.isShowing()
                && Host.texts(dialog.getWindow().getDecorView()).contains(Application.string(R.string.panding_feedback_msg));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Takes the slot's photo as the camera app does: the picture goes where the intent asks. */
    private static void photo(Activity screen, int slot) throws IOException {
        screen.findViewById(slot).performClick();
        // Takes the image-capture request that the click recorded, including the EXTRA_OUTPUT Uri
        // the screen chose.
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Host.picture(output.getPath(), 8);
        // Returns RESULT_OK with no data intent, so the screen has to read the photo from the
        // output path it chose itself.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    @Test
    public void pendingFeedbackContinuesToFeedbackAndOkReturnsToMain() throws IOException {
        finishJobAndClose();
        JobTest.launch();
        assertTrue(prompting());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        FrameActivity feedback = (FrameActivity) Host.startNext();
        assertTrue(feedback.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FeedBackFragment);
        assertEquals(Application.string(R.string.sar_price, "105"), text(feedback, R.id.fare));
        assertEquals("Cash", text(feedback, R.id.paymentMethod));
        assertEquals(bookingTime, text(feedback, R.id.time));

        // A photo of each of the two cars, then the feedback is sent: rating and photos.
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.imageLayout).getVisibility());
        // An order held for feedback must exist before sending and must be cleared after a
        // successful send, as checked below.
        assertNotNull(Order.getOrderForFeedBack());
        photo(feedback, R.id.firstPicView);
        photo(feedback, R.id.secondPicView);
        feedback.findViewById(R.id.submit).performClick();
        Host.waitFor("sent", () -> feedback.findViewById(R.id.feedBackSuccess).getVisibility() == View.VISIBLE);
        assertNull(Order.getOrderForFeedBack());

        // After a successful send, the same submit button leads back to the main screen.
        feedback.findViewById(R.id.submit).performClick();
        assertTrue(Host.startNext() instanceof MainActivity);
        assertFalse(prompting());
    }

    @Test
    public void pendingFeedbackIsOfferedUntilCanceled() {
        finishJobAndClose();
        JobTest.launch();
        assertTrue(prompting());
        JobTest.launch();
        // A second launch still prompts, so leaving the dialog unanswered keeps the feedback
        // pending.
        assertTrue(prompting());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        JobTest.launch();
        // After the negative button, a third launch shows no prompt.
        assertFalse(prompting());
    }
}
