/*
 * Robolectric tests of the app's background work, each starting from a reset fake server and
 * closing all screens afterwards through the shared Host helper. One test follows the tracking
 * service from the main screen's start request to a position stored on the server. Another checks
 * that a tracking service built with no extra setup stops itself. A third fires the scheduled
 * reminder alarm and follows its notification to the main screen. The last runs the token-refresh
 * service after sign-in and checks that both the server and the preferences received the token.
 */
package com.ralverex.sparklers;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.ralverex.sparklers.utils.MyFirebaseInstanceIDService;
import com.ralverex.sparklers.utils.SharedPrefUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Location tracking, the booking reminder and the push token. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    @Before
    public void setUp() {
        Host.resetServer();
    }

    @After
    public void tearDown() {
        Host.closeAll();
    }

    @Test
    public void trackingServiceStartedByMainScreenSendsFixes() {
        UpcomingTest.launchMain();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LocationTrackingService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the start request, so the test creates the service by hand with
        // the captured intent and delivers the start command.
        Robolectric.buildService(LocationTrackingService.class, started).create().startCommand(0, 1);

        Host.fix(24.75, 46.70);
        // Polls until the server holds a position whose latitude matches the injected fix, because
        // the upload completes later than the fix.
        Host.waitFor("position on the server", () -> Host.SERVER.lastLocation(1) != null
                && Host.SERVER.lastLocation(1)[0] == 24.75);
        assertArrayEquals(new double[]{24.75, 46.70}, Host.SERVER.lastLocation(1), 0);
    }

    @Test
    public void trackingServiceStopsWithoutLocationPermission() {
        LocationTrackingService service = Robolectric.buildService(LocationTrackingService.class).create().get();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void reminderAlarmPostsNotificationThatOpensMainScreen() throws Exception {
        UpcomingTest.launchMain();
        final AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        Host.waitFor("reminder alarm", () -> shadowOf(alarms).peekNextScheduledAlarm() != null);

        // Sends the alarm's PendingIntent directly instead of advancing the clock; the short run
        // that follows lets the resulting work post its notification.
        shadowOf(alarms).peekNextScheduledAlarm().operation.send();
        Host.runFor(Duration.ofMillis(10));
        List<Notification> posted = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(Application.string(R.string.new_order_reminder), shadowOf(posted.get(0)).getContentText().toString());
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        // The notification's saved intent, started and followed through start-up, must end on the
        // main screen.
        assertTrue(Host.follow(Host.start(MainActivity.class, open)) instanceof MainActivity);
    }

    @Test
    public void tokenRefreshRegistersDeviceAndStoresToken() {
        Host.signIn(Host.PHONE, Host.PIN);
        // Signing in alone must not register a token, so the value checked later can only have
        // come from the service.
        assertNull(Host.SERVER.deviceToken(1));

        Robolectric.buildService(MyFirebaseInstanceIDService.class, new Intent()).create().startCommand(0, 1);
        Host.waitFor("device registered", () -> Host.SERVER.deviceToken(1) != null);
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, Host.SERVER.deviceToken(1));
        assertEquals(token, SharedPrefUtil.getString("gsm_token"));
    }
}
