package com.ralverex.sparklers;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralverex.sparklers.fragment.FeedBackFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 12: the feedback screen after a job, and the pending feedback offered on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    private String bookingTime;

    @Before
    public void setUp() {
        Host.resetServer();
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
        assertEquals(FeedBackFragment.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getStringExtra("fragment_class"));
        job.pause().stop().destroy();
    }

    private static boolean prompting() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing()
                && Host.texts(dialog.getWindow().getDecorView()).contains(Application.string(R.string.panding_feedback_msg));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void pendingFeedbackContinuesToFeedbackAndOkReturnsToMain() {
        finishJobAndClose();
        JobTest.launch();
        assertTrue(prompting());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        FrameActivity feedback = (FrameActivity) Host.startNext();
        assertTrue(feedback.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FeedBackFragment);
        assertEquals(Application.string(R.string.sar_price, "105"), text(feedback, R.id.fare));
        assertEquals("Cash", text(feedback, R.id.paymentMethod));
        assertEquals(bookingTime, text(feedback, R.id.time));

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
        assertTrue(prompting());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        JobTest.launch();
        assertFalse(prompting());
    }
}
