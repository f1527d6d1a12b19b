/*
 * Robolectric tests of the history screen. One opens it from the main screen's drawer and follows
 * the single finished booking to its detail screen, checking its date, times and map route. The
 * other starts it with an unknown token, checks the error state, then retries with the real token
 * into the empty state. The static helpers here are also used by other tests, such as HelpTest.
 */
package com.ralverex.sparklers;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.ralverex.sparklers.fragment.HistoryFragment;
import com.ralverex.sparklers.utils.AccountUtils;
import com.ralverex.sparklers.utils.DateUtils;
import com.ralverex.sparklers.utils.IntentBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The history list from the drawer and its detail screen. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Before
    public void setUp() {
        Host.resetServer();
    }

    @After
    public void tearDown() {
        Host.closeAll();
    }

    /** The main screen of the signed-in active cleanser. */
    static MainActivity mainScreen() {
        Host.signIn(Host.PHONE, Host.PIN);
        // Signing in through the API stores the session, so MainActivity starts as it would for a
        // cleanser who is already signed in.
        return Host.start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
    }

    /** Picks a drawer item and starts the screen it asks for. */
    static Activity drawer(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // The menu action only queues an intent; Host.startNext starts the screen it names, or
        // returns null.
        return Host.startNext();
    }

    /** Lays the list out so its rows exist as views. */
    static RecyclerView rows(Activity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // Until the list is measured and laid out, here in a fixed 1080 by 3000 box, it has no row
        // views and getChildAt(0) returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 3000);
        return list;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Minutes from now to a time of the device's calendar day today that lies on another GMT day. */
    static long minutesToOtherGmtDayToday() {
        ZoneId zone = DateUtils.TIME_ZONE_Default.toZoneId();
        long now = System.currentTimeMillis(), day = 86_400_000L;
        long start = LocalDate.now(zone).atStartOfDay(zone).toInstant().toEpochMilli();
        long end = LocalDate.now(zone).plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli();
        // Flooring start to whole days and adding one gives the first GMT midnight after the local
        // day begins; it falls inside the local day only when the zone is offset from GMT.
        long gmtMidnight = (start / day + 1) * day;
        // The target is the middle of the part of the local day that lies across that midnight
        // from now. Under GMT+10 at local 08:00 (22:00 GMT), the local day ends at 14:00 GMT, so
        // the target is 07:00 GMT, local 17:00, and 540 is returned. Once past the GMT midnight,
        // the target lies before it and the result is negative.
        return ((now < gmtMidnight ? gmtMidnight + end : start + gmtMidnight) / 2 - now) / 60_000;
    }

    /**
     * Booking 104 is moved to a time today that falls on another GMT day, so the date reads Today
     * only if the screen uses the device zone.
     */
    @Test
    public void finishedOrderOpensItsTimesAndRoute() {
        // Under a device zone far from GMT (see pom.xml), "Today" follows the device's day.
        Host.SERVER.rescheduleBooking("104", minutesToOtherGmtDayToday());
        FrameActivity history = (FrameActivity) drawer(mainScreen(), R.id.history);
        assertEquals("History", history.getSupportActionBar().getTitle());
        RecyclerView list = (RecyclerView) history.findViewById(R.id.recycler_view);
        Host.waitFor("history", () -> list.getAdapter().getItemCount() > 0);
        // Only booking 104 is finished; 105 was canceled.
        assertEquals(1, list.getAdapter().getItemCount());
        List<String> row = Host.texts(rows(history).getChildAt(0));
        assertTrue(row.toString(), row.containsAll(Arrays.asList("Omar Reed", "35 SAR",
                "Prince Sultan Road, Al Muhammadiyah, Riyadh")));

        rows(history).getChildAt(0).performClick();
        FrameActivity detail = (FrameActivity) Host.startNext();
        assertEquals("Omar Reed", text(detail, R.id.userName));
        assertEquals("35 minutes", text(detail, R.id.total_time));
        assertEquals("Today", text(detail, R.id.date));
        assertFalse(text(detail, R.id.start_time).trim().isEmpty());
        assertNotEquals(text(detail, R.id.start_time), text(detail, R.id.finish_time));

        Fragment screen = detail.getSupportFragmentManager().findFragmentById(R.id.container);
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((SupportMapFragment) screen.getChildFragmentManager().findFragmentById(R.id.mapFragment))
                .getMapAsync(map::set);
        // The map and its route arrive through the main looper, so the test waits for a polyline
        // before reading it.
        Host.waitFor("route", () -> map.get() != null && !map.get().getPolylines().isEmpty());
        List<LatLng> route = map.get().getPolylines().get(0).getPoints();
        // The route starts at the home fix that Host.signIn simulated, compared within 1e-4
        // degrees.
        assertEquals(Host.HOME_LATITUDE, route.get(0).latitude, 1e-4);
        assertEquals(new LatLng(24.7402, 46.6521), route.get(route.size() - 1));
    }

    @Test
    public void errorRetryAndEmptyStates() {
        // The inactive cleanser has no finished order; the stored token is no longer known.
        Host.signIn(Host.INACTIVE_PHONE, Host.INACTIVE_PIN);
        // The real token is kept to restore later; with the fake one the first load fails with the
        // server's message and a Retry button.
        String token = AccountUtils.getApiToke();
        AccountUtils.setApiToke("expired");
        Intent intent = IntentBuilder.buildIntentWithFragment(RuntimeEnvironment.getApplication(),
                HistoryFragment.class.getName());
        intent.putExtra("_show_toolbar", true);
        FrameActivity history = Host.start(FrameActivity.class, intent);
        Host.waitFor("error", () -> Host.texts(history.getWindow().getDecorView()).contains("Retry"));
        assertTrue(Host.texts(history.getWindow().getDecorView()).contains("Missing or unknown token"));

        AccountUtils.setApiToke(token);
        // With the token back, Retry loads again and the inactive cleanser's empty history
        // replaces the error.
        clickText(history, "Retry");
        Host.waitFor("empty", () -> Host.texts(history.getWindow().getDecorView())
                .contains("You have no finished orders yet."));
        assertFalse(Host.texts(history.getWindow().getDecorView()).contains("Retry"));
    }

    /** Clicks the visible view showing this text. */
    static void clickText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Hidden matches are skipped; the first shown one is clicked, and if none is shown the
        // test fails.
        for (View view : found) {
            if (view.isShown()) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no view shows " + text);
    }
}
