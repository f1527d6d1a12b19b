package com.ralverex.sparklers.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

import com.ralverex.sparklers.BaseActivity;
import com.ralverex.sparklers.communication.Api;
import com.ralverex.sparklers.communication.CallbacksManager;
import com.ralverex.sparklers.communication.event.Event;
import com.ralverex.sparklers.communication.event.EventRunnable;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the app's screens: toolbar helpers, API access whose results are dropped once the
 * fragment is destroyed, and event runnables.
 */
public abstract class BaseFragment extends Fragment {

    protected Toolbar toolbar;
    protected CallbacksManager callbacksManager;
    private final Map<Class<? extends Event>, EventRunnable> eventRunnables = new HashMap<>();

    /**
     * The screen title; null for none.
     */
    public abstract String getToolBarTile();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callbacksManager = new CallbacksManager();
    }

    @Override
    public void onDestroy() {
        callbacksManager.cancelAll();
        super.onDestroy();
    }

    /**
     * The host activity, or null when detached.
     */
    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    /**
     * Makes the fragment's own toolbar the activity's action bar.
     */
    public void setSupportActionBar(Toolbar toolbar) {
        this.toolbar = toolbar;
        getBaseActivity().setSupportActionBar(toolbar);
    }

    public void setDisplayHomeAsUpEnabled(boolean enabled) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(enabled);
        }
    }

    /**
     * null removes the title.
     */
    public void setToolbarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * Finishes the host activity, if any.
     */
    public void finish() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    public Api apiFor(CallbacksManager.CancelableCallback<?> callback) {
        return Api.SERVICE;
    }

    public Api apiForGMap(CallbacksManager.CancelableCallback<?> callback) {
        return Api.G_MAP_DIRECTION_SERVICE;
    }

    public void addEventRunnable(Class<? extends Event> eventClass, EventRunnable runnable) {
        eventRunnables.put(eventClass, runnable);
    }

    /**
     * Runs the runnable registered for the event's class on the main thread, while the fragment
     * still has its view.
     */
    public void handleEvent(final Event event) {
        final EventRunnable runnable = eventRunnables.get(event.getClass());
        FragmentActivity activity = getActivity();
        if (runnable == null || activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getView() != null) {
                    runnable.run(event);
                }
            }
        });
    }

    private ActionBar getSupportActionBar() {
        BaseActivity activity = getBaseActivity();
        return activity == null ? null : activity.getSupportActionBar();
    }
}
