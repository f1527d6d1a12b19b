/*
 * Robolectric tests of the My order tab and the order details screen, run against a reset fake
 * server, with all screens closed after each test. A helper pages to the second tab, waits for
 * rows, and lays the list out at a fixed 1080×1920 so its row views exist to read and click. The
 * tests check the list's contents and order, the details screen with its map route and markers,
 * and the cancel flow that reloads both tabs and offers a call. The last test covers an error
 * state whose retry turns into the empty state.
 */
package com.ralverex.sparklers;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.ralverex.sparklers.communication.Api;
import com.ralverex.sparklers.communication.network.requests.GetBookingRequest;
import com.ralverex.sparklers.communication.network.response.BaseResponse;
import com.ralverex.sparklers.communication.network.response.Order;
import com.ralverex.sparklers.fragment.OrderDetailsFragment;
import com.ralverex.sparklers.utils.AccountUtils;
import com.ralverex.sparklers.utils.DateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The My order tab and the order details with their cancel. */
@RunWith(RobolectricTestRunner.class)
public class BookingsTest {

    @Before
    public void setUp() {
        Host.resetServer();
    }

    @After
    public void tearDown() {
        Host.closeAll();
    }

    /** Opens the My order tab and waits for its list to be laid out. */
    private static RecyclerView myOrders(MainActivity main) {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        // A short run lets the tab's page settle before its list is looked up.
        Host.runFor(Duration.ofMillis(100));
        final RecyclerView list = main.findViewById(R.id.recycler_view);
        Host.waitFor("rows", () -> list.getAdapter().getItemCount() > 0);
        // RecyclerView creates row views only during layout; without this measure and layout pass,
        // getChildAt would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static String rowText(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void myOrderTabListsOpenBookingsByTime() {
        MainActivity main = UpcomingTest.launchMain();
        RecyclerView list = myOrders(main);

        // Finished (104), canceled (105) and another cleanser's (106) bookings are left out.
        assertEquals(3, list.getAdapter().getItemCount());
        List<String> prices = new ArrayList<>();
        for (int row = 0; row < 3; row++)
            prices.add(rowText(list, row, R.id.price));
        // The expected prices are listed in row order, so this line pins the list's sorting as
        // well as its contents.
        assertEquals(Arrays.asList("105 SAR", "35 SAR", "85 SAR"), prices);
        assertEquals("Omar Reed", rowText(list, 1, R.id.fullName));
        assertEquals("1 cars", rowText(list, 1, R.id.no_of_cars));
        assertEquals("Credit", rowText(list, 1, R.id.paymentMethod));
        // The expected time is produced by DateUtils.getLogDate from the server's booking rather
        // than written out by hand.
        assertEquals(DateUtils.getLogDate(UpcomingTest.order("102").bookingTime), rowText(list, 1, R.id.time));
        // Add-on names are joined with a trailing comma and space, and the expected text keeps
        // that trailing separator.
        assertEquals("Wax Polish, Seat Shampoo, ", rowText(list, 2, R.id.addon_name));

        list.getChildAt(1).performClick();
        FrameActivity details = (FrameActivity) Host.startNext();
        assertTrue(details.getSupportFragmentManager().findFragmentById(R.id.container) instanceof OrderDetailsFragment);
        assertEquals("Omar Reed", ((TextView) details.findViewById(R.id.userName)).getText().toString());
    }

    @Test
    public void orderDetailsShowTheOrderAndItsRoute() {
        MainActivity main = UpcomingTest.launchMain();
        myOrders(main).getChildAt(0).performClick();
        FrameActivity details = (FrameActivity) Host.startNext();
        Order booking = UpcomingTest.order("101");

        List<String> texts = Host.texts(details.getWindow().getDecorView());
        // Passing the full text list as the message prints every on-screen string when one of the
        // expected texts is missing.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Nora Hill", DateUtils.getOrderDate(booking.bookingTime),
                DateUtils.getOrderTime(booking.bookingTime), "King Fahd Road, Al Olaya, Riyadh", booking.getPackages(),
                "Wax Polish, ", "105 SAR", "Toyota", "ABC 1234", "Honda", "XYZ 5678")));
        final GoogleMap map = UpcomingTest.map(details.getSupportFragmentManager().findFragmentById(R.id.container));
        // The route is drawn some time after the screen opens, so the test polls until exactly one
        // polyline exists.
        Host.waitFor("route", () -> map.getPolylines().size() == 1);
        // The route ends at the customer's place; driver and customer markers are shown.
        List<LatLng> route = map.getPolylines().get(0).getPoints();
        assertEquals(new LatLng(24.7311, 46.67), route.get(route.size() - 1));
        assertEquals(2, map.getMarkers().size());

        // Cancel: confirmed, sent, both tabs reload without it, and the dialog offers the call.
        // The Upcoming tab then shows booking 102, moved into its window, beside the driver.
        Host.SERVER.rescheduleBooking("102", 60);
        details.findViewById(R.id.callwhatsapp).performClick();
        SignInTest.dialogAfter(null).getActionButton(DialogAction.POSITIVE).performClick();
        MaterialDialog done = SignInTest.dialogAfter(ShadowDialog.getLatestDialog());
        assertEquals("canceled", Host.SERVER.bookingStatus("101"));
        RecyclerView list = myOrders(main);
        // The three open rows become two once the canceled booking drops out of the reloaded list.
        Host.waitFor("reload", () -> list.getAdapter().getItemCount() == 2);
        GoogleMap upcoming = UpcomingTest.map(UpcomingTest.upcoming(main));
        Host.waitFor("next booking", () -> upcoming.getPolylines().size() == 1);
        assertTrue(upcoming.getMarkers().stream().anyMatch(m -> m.getPosition().equals(new LatLng(Host.HOME_LATITUDE, Host.HOME_LONGITUDE))));
        // The dialog is accepted only after the reload checks; accepting it must start a dial
        // intent and finish the details screen.
        done.getActionButton(DialogAction.POSITIVE).performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertTrue(details.isFinishing());
    }

    /** A refused request shows the server's message and a retry; an empty answer the empty text. */
    @Test
    public void errorStateRetriesIntoEmptyState() {
        Host.signIn(Host.PHONE, Host.PIN);
        // With all three open bookings canceled, the server has nothing left for the tab to list.
        for (String id : new String[]{"101", "102", "103"})
            UpcomingTest.cancelOnServer(id);
        final AtomicReference<Object> out = new AtomicReference<>();
        // Calls the logout endpoint directly to revoke the session token, so the tab's next
        // request is refused; success and failure both end the wait below.
        Api.SERVICE.logout(new GetBookingRequest(AccountUtils.getUserId()), new Callback<BaseResponse>() {
            public void success(BaseResponse response, Response raw) {
                out.set(response);
            }

            public void failure(RetrofitError error) {
                out.set(error);
            }
        });
        Host.waitFor("token revoked", () -> out.get() != null);

        // Started after the token is gone, so the My order tab's request fails and shows the
        // server's message.
        MainActivity main = (MainActivity) Host.follow(Host.start(MainActivity.class, new Intent()));
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        final View tab = main.findViewById(R.id.multiStateView);
        Host.waitFor("error", () -> Host.texts(tab).contains("Missing or unknown token"));

        // Signing in again restores a valid token, so the retried request succeeds and, with no
        // bookings left, yields only the empty message.
        Host.signIn(Host.PHONE, Host.PIN);
        findButton(tab, Application.string(R.string.msv_retry)).performClick();
        // Comparing the whole list with equals requires the empty message to be the only text
        // Host.texts reports for the tab.
        Host.waitFor("empty", () -> Host.texts(tab).equals(Arrays.asList(Application.string(R.string.empty_booking_msg))));
    }

    /**
     * Depth-first search for the first TextView, including buttons since Button extends TextView,
     * whose text equals the given one; it returns null when nothing matches.
     */
    private static View findButton(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
            return root;
        if (root instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View found = findButton(((android.view.ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }
}
