/*
 * Feeds orders to MyFirebaseMessagingService as push intents and checks the notification, the
 * order-accept screen it opens, and that screen's countdown and map. push() serializes an Order
 * with GsonUtils into the "data" extra, starts the service with it, and advances the clock
 * briefly. notifications() reads the posted notifications from the shadowed NotificationManager.
 * The accept screen must load its route before its distance, countdown and markers can be checked,
 * which routed() waits for. OrderAcceptFragment.isVisible is a static flag that outlives each
 * test, so setUp clears it.
 */
package com.ralverex.sparklers;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import com.ralverex.sparklers.communication.network.response.Order;
import com.ralverex.sparklers.fragment.OrderAcceptFragment;
import com.ralverex.sparklers.utils.AccountUtils;
import com.ralverex.sparklers.utils.DateUtils;
import com.ralverex.sparklers.utils.GsonUtils;
import com.ralverex.sparklers.utils.MyFirebaseMessagingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;
import java.util.List;

import cn.iwgang.countdownview.CountdownView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new order by push, the order-accept screen and its countdown. */
@RunWith(RobolectricTestRunner.class)
public class PushOrderTest {

    @Before
    public void setUp() {
        Host.resetServer();
        // A fresh process: no accept screen is showing.
        OrderAcceptFragment.isVisible = false;
    }

    @After
    public void tearDown() {
        Host.closeAll();
    }

    /** Delivers a push whose "data" is the order, as the messaging service receives it. */
    private static void push(Order order) {
        Intent message = new Intent().putExtra("data", GsonUtils.toJson(order));
        // The service is created and then handles the intent through startCommand, the way a
        // delivered message reaches it.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        // Advancing the clock 10 ms lets work posted by the service run before the notifications
        // are read.
        Host.runFor(Duration.ofMillis(10));
    }

    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the marker at the position; the name its info window shows. */
    private static String tap(GoogleMap map, LatLng position) {
        // Markers are matched by exact LatLng equality, so the position passed in must equal the
        // one the screen used.
        for (Marker marker : map.getMarkers())
            if (marker.getPosition().equals(position)) {
                // The marker is clicked first, then the info window contents for that marker are
                // built and read.
                map.getOnMarkerClickListener().onMarkerClick(marker);
                View window = map.getInfoWindowAdapter().getInfoContents(marker);
                return ((TextView) window.findViewById(R.id.fullName)).getText().toString();
            }
        throw new AssertionError("no marker at " + position);
    }

    /** Waits for the route of the accept screen; returns its countdown. */
    private static CountdownView routed(final Activity accept) {
        // The distance text shows "3.8 km" only once the route has arrived, so it marks the screen
        // as routed.
        Host.waitFor("route", () -> text(accept, R.id.distance).equals("3.8 km"));
        return accept.findViewById(R.id.countdownView);
    }

    @Test
    public void pushedOrderNotifiesAndOpensAcceptScreen() {
        Host.signIn(Host.PHONE, Host.PIN);
        // Order 102 arrives as a new order, and order 101 then arrives canceled.
        push(UpcomingTest.order("102"));
        // Another order's cancellation doesn't change what the new-order notification opens.
        Order canceled = UpcomingTest.order("101");
        canceled.status = Order.CANCEL;
        push(canceled);

        // Two notifications can exist, so the new-order one is picked by its content text.
        Notification notification = notifications().stream().filter(n -> shadowOf(n).getContentText()
                .toString().equals("New wash order from Omar")).findFirst().get();
        assertEquals("New order", shadowOf(notification).getContentTitle().toString());
        assertEquals("New wash order from Omar", shadowOf(notification).getContentText().toString());

        // The notification's saved intent is started on MainActivity and followed to the screen it
        // leads to, which is the accept screen.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        Activity accept = Host.follow(Host.start(MainActivity.class, open));
        assertTrue(accept instanceof FrameActivity);
        assertTrue(((FrameActivity) accept).getSupportFragmentManager().findFragmentById(R.id.container) instanceof OrderAcceptFragment);
        CountdownView countdown = routed(accept);
        // The 8-minute trip shown here is also the trip time used in the countdown test.
        assertEquals("8 mins", text(accept, R.id.min));
        assertEquals("35 SAR/1 cars", text(accept, R.id.price_car));
        assertTrue(Host.texts(accept.getWindow().getDecorView()).contains("KSA 4321"));
        assertEquals(View.VISIBLE, countdown.getVisibility());
        assertTrue(countdown.getRemainTime() > 0);

        // The order's marker shows the customer, the driver's the cleanser; both stay on a redraw.
        GoogleMap map = UpcomingTest.map(((FrameActivity) accept).getSupportFragmentManager().findFragmentById(R.id.container));
        // The driver marker sits at Host's home coordinates.
        LatLng driver = new LatLng(Host.HOME_LATITUDE, Host.HOME_LONGITUDE);
        assertEquals("Sam Carter", tap(map, driver));
        assertFalse("Sam Carter".equals(tap(map, new LatLng(24.7402, 46.6521))));
        // Refresh reloads the route. Afterwards exactly one polyline must be on the map, and the
        // driver marker must still be there.
        accept.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.refresh));
        Host.waitFor("route again", () -> map.getPolylines().size() == 1);
        assertEquals("Sam Carter", tap(map, driver));

        // Accepting closes this screen and opens MainActivity.
        accept.findViewById(R.id.accept).performClick();
        assertTrue(accept.isFinishing());
        assertTrue(Host.startNext() instanceof MainActivity);
    }

    /**
     * Opened from the system tray (the launcher with "data"), the countdown runs until the cleanser
     * must leave: booking time less the trip and ten minutes. Its end closes the screen.
     */
    @Test
    public void countdownRunsToLeavingTimeAndItsEndClosesTheScreen() {
        Host.signIn(Host.PHONE, Host.PIN);
        Order order = UpcomingTest.order("102");
        // The splash screen receives the order in "data" and starts the accept screen next.
        Host.start(SplashActivity.class, new Intent().putExtra("data", GsonUtils.toJson(order)));
        Activity accept = Host.startNext();
        CountdownView countdown = routed(accept);

        // The leaving time is the booking time less the 8-minute trip and 10 minutes, that is (8 +
        // 10) * 60000 = 1,080,000 ms before booking.
        long leaveAt = DateUtils.stringtoDate(order.bookingTime, DateUtils.FORMAT_LONG_INPUT).getTime() - (8 + 10) * 60000L;
        long remain = countdown.getRemainTime();
        // A 5-second tolerance covers the time spent loading between the start and reading the
        // countdown.
        assertTrue("remaining " + remain, Math.abs(leaveAt - System.currentTimeMillis() - remain) < 5000);
        // After running to 20 seconds before the end the screen is still open. The next 21 seconds
        // pass the end by one second, and then it is closing.
        Host.runFor(Duration.ofMillis(remain - 20000));
        assertFalse(accept.isFinishing());
        Host.runFor(Duration.ofSeconds(21));
        assertTrue(accept.isFinishing());
        // Closing at the end also clears the static visibility flag.
        assertFalse(OrderAcceptFragment.isVisible);
    }

    /** Only pending and canceled orders notify, only for a signed-in user, not over an open offer. */
    @Test
    public void pushIsShownOnlyForItsRules() {
        Host.signIn(Host.PHONE, Host.PIN);
        Order order = UpcomingTest.order("101");
        // After logging out, a pending order posts nothing.
        AccountUtils.logOut();
        order.status = Order.PENDING;
        push(order);
        assertTrue(notifications().isEmpty());

        Host.signIn(Host.PHONE, Host.PIN);
        // An accepted order posts nothing, while a canceled one posts exactly one notification.
        order.status = Order.ACCEPTED;
        push(order);
        assertTrue(notifications().isEmpty());
        order.status = Order.CANCEL;
        push(order);
        assertEquals(1, notifications().size());

        // With the accept screen showing order 102, another pending order adds no notification, so
        // the count stays at 1.
        Host.start(SplashActivity.class, new Intent().putExtra("data", GsonUtils.toJson(UpcomingTest.order("102"))));
        Host.startNext();
        order.status = Order.PENDING;
        push(order);
        assertEquals(1, notifications().size());
    }
}
