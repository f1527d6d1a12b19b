/*
 * Base activity for the app's screens, wiring the toolbar and optional navigation drawer when a
 * subclass calls setContentView, and owning per-activity helpers. onCreate must run first, since
 * it creates the CallbacksManager and the event map; callbacks built from the manager are
 * cancelled in onDestroy. The drawer's toggle is built in setContentView and synced in
 * onPostCreate. Events reach the activity through handleEvent, which looks up a runnable
 * registered with addEventRunnable by the event's exact class and runs it on the main thread.
 */
package com.ralverex.sparklers;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralverex.sparklers.communication.Api;
import com.ralverex.sparklers.communication.CallbacksManager;
import com.ralverex.sparklers.communication.event.Event;
import com.ralverex.sparklers.communication.event.EventRunnable;
import com.ralverex.sparklers.communication.network.response.User;
import com.ralverex.sparklers.fragment.BaseFragment;
import com.ralverex.sparklers.utils.AccountUtils;
import com.ralverex.sparklers.utils.GlideUtils;
import com.ralverex.sparklers.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the app's activities. The layout passed to setContentView provides the toolbar
 * (R.id.toolbar) when toolbar() is true, and the drawer (R.id.drawer_layout, R.id.nav_view) when
 * drawer() is true. Without a drawer, the toolbar's Up acts as back.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Stays null when toolbar() is false.
     */
    protected Toolbar toolbar;
    protected DrawerLayout mDrawerLayout;
    /**
     * Created in onCreate and cancelled in onDestroy, so callbacks built from it stop delivering
     * once the activity is destroyed.
     */
    protected CallbacksManager callbacksManager;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Holds one runnable per event class: registering a class again replaces its runnable. Keys
     * are matched against event.getClass(), so an event subclass does not reach a runnable
     * registered for its parent class.
     */
    private Map<Class<? extends Event>, EventRunnable> eventRunnables;

    public abstract boolean drawer();

    public abstract boolean toolbar();

    /**
     * Menu inflated into the drawer on top of the layout's; 0 for none.
     */
    public abstract int drawerMenuRes();

    public abstract NavigationView.OnNavigationItemSelectedListener drawerMenuItemClickListener();

    protected abstract BaseFragment getCurrentFragment();

    /**
     * Touches no views: subclasses may finish before setting their content.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both helpers exist only after this call, so addEventRunnable or handleEvent before
        // onCreate would hit a null map.
        super.onCreate(savedInstanceState);
        callbacksManager = new CallbacksManager();
        eventRunnables = new HashMap<>();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The toolbar must be in the toolbar field before setUpDrawer runs, because the drawer
        // toggle is built from that field.
        if (toolbar()) {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
        }
        if (drawer()) {
            setUpDrawer();
        } else if (toolbar()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    private void setUpDrawer() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // A value of 0 means the layout's own menu is used alone.
        if (drawerMenuRes() != 0) {
            navigationView.inflateMenu(drawerMenuRes());
        }
        navigationView.setNavigationItemSelectedListener(drawerMenuItemClickListener());
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
                R.string.drawer_open_desc, R.string.drawer_close_desc);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // Reads the stored user right away, so a user must be stored before a drawer screen sets
        // its content.
        setNavigationHeaderView();
    }

    /**
     * Fills the drawer header with the stored user's picture and name.
     */
    protected void setNavigationHeaderView() {
        User user = AccountUtils.getUser();
        // Index 0 is the first header view of the NavigationView.
        View header = ((NavigationView) findViewById(R.id.nav_view)).getHeaderView(0);
        GlideUtils.setCircleImage(this, (ImageView) header.findViewById(R.id.userImage), user.getImage(),
                ResourcesCompat.getDrawable(getResources(), R.drawable.ic_person_black, null));
        ((TextView) header.findViewById(R.id.name)).setText(StringUtils.getFullName(user.firstName, user.lastName));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The toggle is null on screens without a drawer. syncState runs here, after any saved
        // state is restored, so the drawer icon matches whether the drawer is open.
        if (mDrawerToggle != null) {
            mDrawerToggle.syncState();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Same condition under which setContentView enabled the Up arrow; with a drawer, the home
        // item goes to the superclass instead.
        if (!drawer() && toolbar() && item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // Cancelling before super stops results that arrive during or after destruction from
        // touching this activity.
        callbacksManager.cancelAll();
        super.onDestroy();
    }

    public Api apiFor(CallbacksManager.CancelableCallback<?> callback) {
        return Api.SERVICE;
    }

    public void addEventRunnable(Class<? extends Event> eventClass, EventRunnable runnable) {
        eventRunnables.put(eventClass, runnable);
    }

    /**
     * Runs the runnable registered for the event's class on the main thread, unless the activity
     * is destroyed by then.
     */
    public void handleEvent(final Event event) {
        final EventRunnable runnable = eventRunnables.get(event.getClass());
        // An event with no registered runnable is dropped without posting anything.
        if (runnable == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked when the posted runnable runs, not when it was posted, because the
                // activity can be destroyed in between.
                if (!isDestroyed()) {
                    runnable.run(event);
                }
            }
        });
    }
}
