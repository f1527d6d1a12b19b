package com.ralverex.sparklers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.ralverex.sparklers.communication.Api;
import com.ralverex.sparklers.communication.network.requests.LocationUpdateRequest;
import com.ralverex.sparklers.communication.network.requests.LoginRequest;
import com.ralverex.sparklers.communication.network.response.User;
import com.ralverex.sparklers.utils.AccountUtils;
import com.ralverex.sparklers.utils.LoginManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import stubserver.ApiServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part for the app under Robolectric: points the app's endpoints at the API server
 * from stubs/server (started once per run, unless "sparklers.host" is already set), runs the main
 * looper while network answers arrive, and starts each activity the app asks for.
 */
public final class Host {

    public static final ApiServer SERVER;
    private static final List<ActivityController<?>> STARTED = new ArrayList<>();

    static {
        if (System.getProperty("sparklers.host") == null) {
            try {
                SERVER = ApiServer.start(0);
            } catch (IOException e) {
                throw new ExceptionInInitializerError(e);
            }
            System.setProperty("sparklers.host", "http://127.0.0.1:" + SERVER.port());
        } else {
            SERVER = null;
        }
    }

    /** The seeded active cleanser and the inactive one (stubs/server/seed.json). */
    public static final String PHONE = "12015550101";
    public static final String PIN = "1234";
    public static final String INACTIVE_PHONE = "12015550102";
    public static final String INACTIVE_PIN = "5678";
    public static final double HOME_LATITUDE = 24.7136;
    public static final double HOME_LONGITUDE = 46.6753;

    private Host() {
    }

    /** Fresh server state for a test, with booking times relative to now. */
    public static void resetServer() {
        try {
            if (SERVER != null) {
                SERVER.reset();
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Signs the cleanser in through the app's API and stores the session as the sign-in screen
     * does, so a test can start behind the login.
     */
    public static User signIn(String phone, String pin) {
        final AtomicReference<Object> result = new AtomicReference<>();
        Api.SERVICE.login(new LoginRequest(phone, pin), new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                result.set(user);
            }

            @Override
            public void failure(RetrofitError error) {
                result.set(error);
            }
        });
        waitFor("sign-in", () -> result.get() != null);
        if (!(result.get() instanceof User)) {
            throw new AssertionError("sign-in failed", (Throwable) result.get());
        }
        User user = (User) result.get();
        LoginManager.setFirstFlowFinish(true);
        LoginManager.setLoginFinish(true);
        AccountUtils.setUser(user);
        AccountUtils.setApiToke(user.token);
        AccountUtils.setUserId(user.id);
        // The sign-in screen stores each fix it receives; here the device is at the seeded home.
        LocationUpdateRequest location = new LocationUpdateRequest();
        location.latitude = HOME_LATITUDE;
        location.longitude = HOME_LONGITUDE;
        AccountUtils.setUserLocation(location);
        fix(HOME_LATITUDE, HOME_LONGITUDE);
        return user;
    }

    /** Grants location (and storage) permission and turns the device's location on. */
    public static LocationManager enableLocation() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        return manager;
    }

    /** Gives the device a GPS position fix, as the location hardware would. */
    public static void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(enableLocation()).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while background calls finish. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the main looper's clock run, e.g. past the splash delay. */
    public static void runFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Starts an activity as the system does: created, started, resumed and visible. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return controller(type, intent).get();
    }

    /** Starts an activity like start() and hands back its controller, to end it later. */
    public static <T extends Activity> ActivityController<T> controller(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        STARTED.add(controller);
        return controller;
    }

    /**
     * Ends every activity still alive, as the system does when the process goes, so that their
     * pending network callbacks and bus subscriptions don't reach the next test.
     */
    public static void closeAll() {
        for (int i = STARTED.size() - 1; i >= 0; i--) {
            if (!STARTED.get(i).get().isDestroyed()) {
                STARTED.get(i).destroy();
            }
        }
        STARTED.clear();
    }

    /**
     * The next activity the app asked for, started; null when it asked for none. Its intent goes
     * through a Parcel first, as it does through the system.
     */
    @SuppressWarnings("unchecked")
    public static Activity startNext() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        next.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        next = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        try {
            Class<? extends Activity> type = (Class<? extends Activity>)
                    Class.forName(next.getComponent().getClassName());
            return start(type, next);
        } catch (ClassNotFoundException e) {
            // An activity of another app (dialer, maps, settings): the host only records it.
            return null;
        }
    }

    /** Follows the app from the given activity through every activity it starts in turn. */
    public static Activity follow(Activity activity) {
        Activity current = activity;
        Activity next;
        while ((next = startNext()) != null) {
            current = next;
        }
        return current;
    }

    /** Writes a small PNG picture of the given size, as a camera or gallery would give. */
    public static void picture(String path, int size) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The texts of the visible TextViews (buttons and fields included) under the view. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
