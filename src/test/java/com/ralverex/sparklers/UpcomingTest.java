/*
 * Robolectric tests of the Upcoming tab on the main screen: the next booking's card, its route,
 * buttons and menu, the reminder alarm, and the time window that decides whether the card and its
 * start button show. The helpers call the app's Api service with callbacks and wait for the
 * result, so tests can compare the screen with the booking the server holds. The default time zone
 * is saved when the test object is made and restored in tearDown, because one test changes it.
 */
package com.ralverex.sparklers;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.ralverex.sparklers.communication.Api;
import com.ralverex.sparklers.communication.network.requests.GetBookingRequest;
import com.ralverex.sparklers.communication.network.response.BaseResponse;
import com.ralverex.sparklers.communication.network.response.Order;
import com.ralverex.sparklers.fragment.OrderDetailsFragment;
import com.ralverex.sparklers.fragment.OrderStartFragmentV2;
import com.ralverex.sparklers.fragment.UpComingSparkleFragment;
import com.ralverex.sparklers.utils.DateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Upcoming tab, its buttons, menu and time window. */
@RunWith(RobolectricTestRunner.class)
public class UpcomingTest {

    /**
     * Saved before any test changes the default zone and restored after each test, so a zone
     * change does not carry into the next test.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() {
        Host.resetServer();
    }

    @After
    public void tearDown() {
        Host.closeAll();
        TimeZone.setDefault(zone);
    }

    /** Signs in and starts the app from the launcher; returns the main screen. */
    static MainActivity launchMain() {
        // Always signs in as the active test user, so the splash leads to the main screen.
        Host.signIn(Host.PHONE, Host.PIN);
        Activity splash = Host.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        Host.runFor(Duration.ofSeconds(4));
        return (MainActivity) Host.follow(splash);
    }

    /** A booking as the server has it. */
    static Order order(String id) {
        // The callback may run after the call returns, so the result goes through an
        // AtomicReference that waitFor polls until it is set.
        final AtomicReference<Order> result = new AtomicReference<>();
        GetBookingRequest request = new GetBookingRequest();
        request.orderId = id;
        Api.SERVICE.getActiveOrder(request, new Callback<Order>() {
            public void success(Order order, Response response) {
                result.set(order);
            }

            public void failure(RetrofitError error) {
                // A failure is rethrown, not stored, so the result is never set when the request
                // fails.
                throw error;
            }
        });
        Host.waitFor("order " + id, () -> result.get() != null);
        return result.get();
    }

    /** Cancels a booking on the server, as the customer's side would. */
    static void cancelOnServer(String id) {
        // Same wait as in order; only the arrival of an answer counts, and its content is not
        // checked.
        final AtomicReference<BaseResponse> result = new AtomicReference<>();
        GetBookingRequest request = new GetBookingRequest();
        request.orderId = id;
        Api.SERVICE.onBookingCancel(request, new Callback<BaseResponse>() {
            public void success(BaseResponse response, Response raw) {
                result.set(response);
            }

            public void failure(RetrofitError error) {
                throw error;
            }
        });
        Host.waitFor("cancel " + id, () -> result.get() != null);
    }

    /** The map of a screen's map fragment, once ready. */
    static GoogleMap map(Fragment screen) {
        // getMapAsync hands the map to the callback once the map is ready, possibly after the call
        // returns, hence the wait.
        final AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((SupportMapFragment) screen.getChildFragmentManager().findFragmentById(R.id.mapFragment)).getMapAsync(map::set);
        Host.waitFor("map", () -> map.get() != null);
        return map.get();
    }

    static UpComingSparkleFragment upcoming(MainActivity main) {
        // Looks only at the main screen's top-level fragments; the AssertionError makes a missing
        // tab fail with a clear message.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments())
            if (fragment instanceof UpComingSparkleFragment)
                return (UpComingSparkleFragment) fragment;
        throw new AssertionError("no Upcoming tab");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void nextBookingShowsWithRouteStartButtonAndReminder() {
        DateUtils.getLogDate(null); // the app's zone constants are taken before the device zone changes
        // Changing the default zone after DateUtils is loaded checks that the shown time and the
        // reminder still agree with the server's booking.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Riyadh"));
        final MainActivity main = launchMain();
        // The route's minutes appear only once the route is fetched, so they mark the card as
        // fully loaded.
        Host.waitFor("route", () -> text(main, R.id.min).equals("4 mins"));
        Order booking = order("101");

        assertEquals(View.VISIBLE, main.findViewById(R.id.orderLayout).getVisibility());
        assertEquals("Nora Hill", text(main, R.id.fullName));
        assertEquals("King Fahd Road, Al Olaya, Riyadh", text(main, R.id.address));
        assertEquals(booking.getPackages(), text(main, R.id.package_name));
        // Each add-on name is followed by a comma and a space, so even a single add-on ends in ",
        // ".
        assertEquals("Wax Polish, ", text(main, R.id.addons_name));
        // The price label combines total, currency and car count: 105 SAR for 2 cars.
        assertEquals("105 SAR/2 cars", text(main, R.id.price_car));
        assertEquals("Cash", text(main, R.id.paymentMethod));
        assertEquals(DateUtils.getLogDate(booking.bookingTime), text(main, R.id.time));
        assertEquals(View.VISIBLE, main.findViewById(R.id.start).getVisibility());
        GoogleMap map = map(upcoming(main));
        // One polyline for the route and two markers, one at each end.
        assertEquals(1, map.getPolylines().size());
        assertEquals(2, map.getMarkers().size());

        // The reminder: two hours before the booking, whatever the device's zone.
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        long bookingAt = DateUtils.stringtoDate(booking.bookingTime, DateUtils.FORMAT_LONG_INPUT).getTime();
        long reminderAt = shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime;
        // Worked: a booking at 18:00 gives a reminder at 16:00, that is bookingAt minus 7,200,000
        // ms, with up to a minute of difference allowed.
        assertTrue("reminder at " + reminderAt, Math.abs(bookingAt - 2 * 3600000L - reminderAt) < 60000);
    }

    @Test
    public void cardButtonsAndMenuOpenTheirTargets() {
        final MainActivity main = launchMain();
        Host.waitFor("route", () -> text(main, R.id.min).equals("4 mins"));
        // Clears the intents started during launch, so each getNextStartedActivity below returns
        // the intent of its own click.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        main.findViewById(R.id.call).performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries the customer's number with a leading + in a tel: URI.
        assertEquals("tel:+12015550111", dial.getDataString());

        main.findViewById(R.id.callwhatsapp).performClick();
        Intent whatsApp = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The chat button targets the chat app's package and passes the number without + as the
        // jid extra.
        assertEquals("com.whatsapp", whatsApp.getPackage());
        assertEquals("12015550111@s.whatsapp.net", whatsApp.getStringExtra("jid"));

        main.findViewById(R.id.navigation).performClick();
        Intent navigation = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigation.getAction());
        // Only the tail of the navigation URI is checked: the source and destination coordinates.
        assertTrue(navigation.getDataString(), navigation.getDataString()
                .endsWith("saddr=24.7136,46.6753&daddr=24.7311,46.67"));

        main.findViewById(R.id.start).performClick();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Start opens a frame activity; the fragment class name goes in an extra, and the order
        // goes as a parcelable inside the _bundle_extras bundle.
        assertEquals(OrderStartFragmentV2.class.getName(), start.getStringExtra("fragment_class"));
        assertEquals("101", ((Order) start.getBundleExtra("_bundle_extras").getParcelable("order_data")).id);

        main.findViewById(R.id.cardView).performClick();
        FrameActivity details = (FrameActivity) Host.startNext();
        // Tapping the card opens a frame activity hosting OrderDetailsFragment, whose text
        // includes the booking's address.
        assertTrue(details.getSupportFragmentManager().findFragmentById(R.id.container) instanceof OrderDetailsFragment);
        assertTrue(Host.texts(details.getWindow().getDecorView()).contains("King Fahd Road, Al Olaya, Riyadh"));

        GoogleMap map = map(upcoming(main));
        // Calls the activity's menu handler directly with a fake item instead of opening the
        // options menu.
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.satelliteMap));
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
    }

    /**
     * The card keeps a booking up to 2h10m past (ten minutes of slack) and less than 1h50m ahead;
     * its start button shows only less than two hours either side. Refresh reloads.
     */
    @Test
    public void cardAndStartButtonFollowTheTimeWindow() {
        // At 125 minutes past, the booking is inside the 130-minute limit but outside the two-hour
        // start window, so the card shows without the start button.
        Host.SERVER.rescheduleBooking("101", -125);
        final MainActivity main = launchMain();
        final View card = main.findViewById(R.id.orderLayout);
        Host.waitFor("card", () -> card.getVisibility() == View.VISIBLE);
        assertEquals("Nora Hill", text(main, R.id.fullName));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.start).getVisibility());
        GoogleMap map = map(upcoming(main));
        // The route is drawn first, so its removal after the refresh shows a real change.
        Host.waitFor("route", () -> map.getPolylines().size() == 1);

        // 2h15m past: gone; the other bookings are 3 and 25 hours ahead.
        Host.SERVER.rescheduleBooking("101", -135);
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.refresh));
        Host.waitFor("card hidden", () -> card.getVisibility() == View.GONE);
        // Hiding the card also clears the route from the map.
        assertTrue(map.getPolylines().isEmpty());

        // At 100 minutes ahead, the booking is under both the 110-minute card limit and the
        // 120-minute button limit, so both show.
        Host.SERVER.rescheduleBooking("101", 100);
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.refresh));
        Host.waitFor("card", () -> card.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.start).getVisibility());
    }
}
