package com.ralverex.sparklers;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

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

    static {
        if (System.getProperty("sparklers.host") == null) {
            try {
                SERVER = ApiServer.start(0);
            } catch (java.io.IOException e) {
                throw new ExceptionInInitializerError(e);
            }
            System.setProperty("sparklers.host", "http://127.0.0.1:" + SERVER.port());
        } else {
            SERVER = null;
        }
    }

    private Host() {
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
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /** The next activity the app asked for, started; null when it asked for none. */
    @SuppressWarnings("unchecked")
    public static Activity startNext() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return null;
        }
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
