/*
 * Robolectric tests that drive booking 101 of the signed-in cleanser through the job screen, a
 * FrameActivity holding OrderStartFragmentV2. They cover starting with navigation, arrival at the
 * customer's fix, the countdown and its 5-minute extensions, finishing into feedback, and what
 * happens on back, on restart and on cancellation. Tests enter through launch and openJob, move
 * the looper clock with Host.runFor and the device with Host.fix, and check the stub server's
 * booking status along the way.
 */
package com.ralverex.sparklers;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralverex.sparklers.communication.Api;
import com.ralverex.sparklers.communication.network.requests.GetBookingRequest;
import com.ralverex.sparklers.communication.network.response.BaseResponse;
import com.ralverex.sparklers.communication.network.response.Order;
import com.ralverex.sparklers.fragment.FeedBackFragment;
import com.ralverex.sparklers.fragment.OrderStartFragmentV2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Doing a booking on OrderStartFragmentV2, its timer rules and the restart into it. */
@RunWith(RobolectricTestRunner.class)
public class JobTest {

    /** Booking 101: the customer's address, and its time: package 45 min × 2 cars + add-on 15 min. */
    static final double DEST_LAT = 24.7311, DEST_LNG = 46.6700;
    /**
     * (45 × 2 + 15) minutes is 105 minutes, or 6,300,000 ms, which the screen shows as 1 hour, 45
     * minutes.
     */
    static final long JOB_MILLIS = (45 * 2 + 15) * 60_000L;

    @Before
    public void setUp() {
        Host.resetServer();
    }

    @After
    public void tearDown() {
        Host.closeAll();
    }

    /** Opens the app from its launcher, as after a restart. */
    static Activity launch() {
        Activity splash = Host.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        // Moving the looper clock 4 seconds lets the splash screen's delayed start fire; follow
        // then starts each queued screen in turn and returns the last.
        Host.runFor(Duration.ofSeconds(4));
        return Host.follow(splash);
    }

    /** Presses Start on the upcoming booking 101 of the main screen; the job screen's controller. */
    static ActivityController<FrameActivity> openJob() {
        Activity main = launch();
        View start = main.findViewById(R.id.start);
        Host.waitFor("start button", () -> start.getVisibility() == View.VISIBLE);
        start.performClick();
        ActivityController<FrameActivity> job = next();
        assertTrue(job.get().getSupportFragmentManager().findFragmentById(R.id.container) instanceof OrderStartFragmentV2);
        return job;
    }

    /** The screen the app asked for last, started with a controller that can end it. */
    static ActivityController<FrameActivity> next() {
        // Unlike Host.startNext, this skips the Parcel round trip and assumes the intent names
        // FrameActivity; the controller joins Host's list, so closeAll still destroys it, while
        // callers can drive its lifecycle.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Host.controller(FrameActivity.class, next);
    }

    /** The process ends with the job screen; the launcher opens the main screen, which returns to the job. */
    static ActivityController<FrameActivity> restart(ActivityController<FrameActivity> job) {
        // Pausing, stopping and destroying the job screen acts as the process ending; the splash
        // then queues MainActivity, which in turn queues the job screen again.
        job.pause().stop().destroy();
        Activity splash = Host.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        Host.runFor(Duration.ofSeconds(4));
        assertTrue(Host.startNext() instanceof MainActivity);
        ActivityController<FrameActivity> again = next();
        assertTrue(again.get().getSupportFragmentManager().findFragmentById(R.id.container) instanceof OrderStartFragmentV2);
        Host.runFor(Duration.ofSeconds(1));
        return again;
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Waits for the booking to start, on the server and on the screen (the finish button shows). */
    static void started(Activity job) {
        Host.waitFor("booking started", () -> shown(job, R.id.finish));
        // The finish button shows once the start answer has arrived, and the server must then hold
        // status start.
        assertEquals("start", Host.SERVER.bookingStatus("101"));
    }

    /** At the customer's, reports arrival; the countdown runs. */
    static void arrive(Activity job) {
        // The fix at the customer's address plus a looper second turns the button into arrived;
        // clicking it reports arrival, and the label becomes finish once the server answers.
        Host.fix(DEST_LAT, DEST_LNG);
        Host.runFor(Duration.ofSeconds(1));
        job.findViewById(R.id.finish).performClick();
        Host.waitFor("arrival", () -> text(job, R.id.finish).equals(Application.string(R.string.finish)));
        assertEquals("arrive", Host.SERVER.bookingStatus("101"));
    }

    /** Drives booking 101 to the customer, reports arrival and finishes; the "you took ..." dialog is up. */
    static Dialog doJob(Activity job) {
        started(job);
        arrive(job);
        job.findViewById(R.id.finish).performClick();
        Dialog took = tookDialog();
        assertEquals("finish", Host.SERVER.bookingStatus("101"));
        return took;
    }

    /** Waits for the "you took ..." dialog. */
    static Dialog tookDialog() {
        // The dialog follows the finish call's answer, so the latest Robolectric dialog is polled
        // until it is showing with a text that starts with the you_took string.
        Host.waitFor("job time", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).stream()
                        .anyMatch(t -> t.startsWith(Application.string(R.string.you_took))));
        return ShadowDialog.getLatestDialog();
    }

    static void ok(Dialog dialog) {
        ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE).performClick();
        Host.runFor(Duration.ofSeconds(1));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static long remaining(Activity job) {
        return ((CountdownView) job.findViewById(R.id.countdownView)).getRemainTime();
    }

    @Test
    public void doTheJobFromRouteToFeedback() {
        Host.signIn(Host.PHONE, Host.PIN);
        Activity job = openJob().get();
        started(job);
        // Navigation runs: the navigation button and the order card make room for it.
        assertFalse(shown(job, R.id.navigation));
        assertFalse(shown(job, R.id.orderLayout));
        assertEquals(Order.START, Order.getOnGoingOrder().status);

        // Reaching the customer's fix brings the order card back and turns the button into the
        // arrived button.
        Host.fix(DEST_LAT, DEST_LNG);
        Host.runFor(Duration.ofSeconds(1));
        assertTrue(shown(job, R.id.orderLayout));
        assertEquals(Application.string(R.string.label_arrived), text(job, R.id.finish));

        job.findViewById(R.id.finish).performClick();
        Host.waitFor("arrival", () -> text(job, R.id.finish).equals(Application.string(R.string.finish)));
        assertEquals("arrive", Host.SERVER.bookingStatus("101"));
        assertTrue(shown(job, R.id.countdownView));
        // Up to 5 seconds may pass after arrival, so remaining lies in (6,295,000, 6,300,000] ms.
        assertTrue(remaining(job) > JOB_MILLIS - 5000 && remaining(job) <= JOB_MILLIS);
        assertTrue(Host.texts(job.getWindow().getDecorView()).contains("You have 1 hour, 45 minutes to finish the job."));

        job.findViewById(R.id.finish).performClick();
        ok(tookDialog());
        assertEquals("finish", Host.SERVER.bookingStatus("101"));
        FrameActivity feedback = (FrameActivity) Host.startNext();
        assertTrue(feedback.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FeedBackFragment);
        assertNull(Order.getOnGoingOrder());
    }

    @Test
    public void restartReturnsToTheJobAndTimerExtends() {
        Host.signIn(Host.PHONE, Host.PIN);
        ActivityController<FrameActivity> job = openJob();
        started(job.get());
        arrive(job.get());
        Host.runFor(Duration.ofMinutes(10));

        // The countdown goes on from what was left.
        job = restart(job);
        assertEquals(Application.string(R.string.finish), text(job.get(), R.id.finish));
        // 6,300,000 minus the 600,000 ms that ran before the restart leaves 5,700,000 ms, or 95
        // minutes, again with 5 seconds of slack.
        long left = JOB_MILLIS - 600_000;
        assertTrue("remaining " + remaining(job.get()), remaining(job.get()) > left - 5000 && remaining(job.get()) <= left);

        // The countdown's end starts the first of three 5-minute extensions.
        Host.runFor(Duration.ofMillis(left));
        // A 5-minute round is 300,000 ms; the bounds allow up to 10 seconds of it to be used.
        assertTrue(remaining(job.get()) > 290_000 && remaining(job.get()) <= 300_000);

        // Restored in an extension, the round runs its 5 minutes and counts once.
        job = restart(job);
        // Three rounds of 300 s end about 900 s after the restart, so at 700 s the third round
        // still has roughly 200 s, above 100,000 ms; if the restored round counted twice, the
        // rounds would end near 600 s. The next 220 s pass the 900 s end.
        Host.runFor(Duration.ofSeconds(700));
        assertTrue(remaining(job.get()) > 100_000);
        // After the third extension the booking finishes by itself and feedback opens.
        Host.runFor(Duration.ofSeconds(220));
        // job is reassigned above, so the lambda needs this effectively final copy.
        ActivityController<FrameActivity> ended = job;
        Host.waitFor("timer finish", () -> ended.get().isFinishing());
        assertEquals("finish", Host.SERVER.bookingStatus("101"));
        Activity feedback = Host.startNext();
        assertTrue(((FrameActivity) feedback).getSupportFragmentManager().findFragmentById(R.id.container) instanceof FeedBackFragment);
        tookDialog();
    }

    @Test
    public void atTheCustomerTheJobStartsWithoutNavigation() {
        Host.signIn(Host.PHONE, Host.PIN);
        // The fix is at the customer's address before Start, so no navigation begins and the
        // arrived button shows at once.
        Host.fix(DEST_LAT, DEST_LNG);
        Activity job = openJob().get();
        started(job);
        assertFalse(shown(job, R.id.navigation));
        assertTrue(shown(job, R.id.orderLayout));
        assertEquals(Application.string(R.string.label_arrived), text(job, R.id.finish));
    }

    @Test
    public void backStopsNavigationAndTheButtonStartsItAgain() {
        Host.signIn(Host.PHONE, Host.PIN);
        FrameActivity job = openJob().get();
        started(job);
        // Back while navigating asks for confirmation; the positive button stops navigation,
        // bringing back the navigation button and order card, and the navigation button later
        // starts it again with the screen still open.
        job.onBackPressed();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(Host.texts(confirm.getWindow().getDecorView()).contains(Application.string(R.string.exit_navigation_msg)));
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.runFor(Duration.ofSeconds(1));
        assertTrue(shown(job, R.id.navigation));
        assertTrue(shown(job, R.id.orderLayout));

        job.findViewById(R.id.navigation).performClick();
        Host.waitFor("navigation again", () -> !shown(job, R.id.orderLayout));
        assertFalse(shown(job, R.id.navigation));
        assertFalse(job.isFinishing());
    }

    @Test
    public void bookingCanceledMeanwhileClosesTheJobScreen() {
        Host.signIn(Host.PHONE, Host.PIN);
        Activity main = launch();
        View start = main.findViewById(R.id.start);
        Host.waitFor("start button", () -> start.getVisibility() == View.VISIBLE);
        // The customer cancels while the card is shown.
        GetBookingRequest cancel = new GetBookingRequest();
        cancel.orderId = "101";
        AtomicBoolean done = new AtomicBoolean();
        Api.SERVICE.onBookingCancel(cancel, new Callback<BaseResponse>() {
            @Override
            public void success(BaseResponse response, Response raw) {
                done.set(true);
            }

            @Override
            public void failure(RetrofitError error) {
                throw error;
            }
        });
        Host.waitFor("cancel", done::get);

        // The card still offers booking 101, but the job screen it opens finishes itself and
        // leaves no ongoing order.
        start.performClick();
        Activity job = next().get();
        Host.waitFor("job screen closed", job::isFinishing);
        assertEquals("canceled", Host.SERVER.bookingStatus("101"));
        assertNull(Order.getOnGoingOrder());
    }

    /** Canceled during the drive, the arrival is refused: no countdown, nothing saved as arrived. */
    @Test
    public void arrivalRefusedByServerIsNotRecorded() {
        Host.signIn(Host.PHONE, Host.PIN);
        Activity job = openJob().get();
        started(job);
        UpcomingTest.cancelOnServer("101");
        Host.fix(DEST_LAT, DEST_LNG);
        Host.runFor(Duration.ofSeconds(1));
        job.findViewById(R.id.finish).performClick();
        // A refused arrival changes nothing on screen, so there is no state to wait on; the looper
        // idles for one real second to let the answer land, and then the label must still read
        // arrived.
        long answered = System.currentTimeMillis() + 1000;
        Host.waitFor("the server's answer", () -> System.currentTimeMillis() > answered);
        assertEquals(Application.string(R.string.label_arrived), text(job, R.id.finish));
        assertFalse(shown(job, R.id.countdownView));
        assertFalse(Order.getOnGoingOrder().isArrived());
    }
}
