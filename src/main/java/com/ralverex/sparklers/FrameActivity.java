package com.ralverex.sparklers;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;

import com.ralverex.sparklers.fragment.BaseFragment;

/**
 * Hosts one screen fragment, named by the "fragment_class" extra, with the "_bundle_extras" Bundle
 * as its arguments. "_show_toolbar" shows this activity's toolbar, titled by the fragment;
 * otherwise the fragment brings its own.
 */
public class FrameActivity extends BaseActivity {

    /**
     * Lets the hosted fragment take over the back key.
     */
    public static interface OnBackPressed {
        void onBackPressed();
    }

    /**
     * When set, the back key goes here instead of closing the screen.
     */
    public OnBackPressed backPressed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);
        BaseFragment fragment;
        if (savedInstanceState == null) {
            fragment = (BaseFragment) Fragment.instantiate(this, getIntent().getStringExtra("fragment_class"),
                    getIntent().getBundleExtra("_bundle_extras"));
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        } else {
            fragment = getCurrentFragment();
        }
        if (toolbar()) {
            getSupportActionBar().setTitle(fragment.getToolBarTile());
        } else {
            findViewById(R.id.toolbar).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (backPressed != null) {
            backPressed.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super routes the result to the fragment that asked for it.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean drawer() {
        return false;
    }

    @Override
    public boolean toolbar() {
        return getIntent().getBooleanExtra("_show_toolbar", false);
    }

    @Override
    public int drawerMenuRes() {
        return 0;
    }

    @Override
    public NavigationView.OnNavigationItemSelectedListener drawerMenuItemClickListener() {
        return null;
    }

    @Override
    protected BaseFragment getCurrentFragment() {
        return (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
