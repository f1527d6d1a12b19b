/*
 * Small helpers for fragments and layouts: a check of a view's layout direction, a toolbar set-up
 * that calls the fragment's own action-bar methods in turn, and a click toggle for a panel's
 * content.
 */
package com.ralverex.sparklers.utils;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ralverex.sparklers.Application;
import com.ralverex.sparklers.R;
import com.ralverex.sparklers.fragment.BaseFragment;

public class ViewUtils {

    public static boolean isRTL(View view) {
        return ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }

    /**
     * The toolbar set-up the fragments otherwise do inline: action bar, up arrow, title, colours.
     */
    public static void setUpToolBar(BaseFragment fragment, Toolbar toolbar) {
        fragment.setSupportActionBar(toolbar);
        fragment.setDisplayHomeAsUpEnabled(true);
        fragment.setToolbarTitle(fragment.getToolBarTile());
        CommonUtil.colorizeToolbar(toolbar, Application.color(R.color.colorPrimaryDark), fragment.getBaseActivity());
    }

    /**
     * Bottom panel: a tap on the R.id.arrow handle shows or hides R.id.panelContent.
     */
    public static void setupSlidingUpPanelLayout(View root) {
        // Looked up once and captured by the listener; if the layout lacks R.id.arrow the next
        // line fails at once, and if it lacks R.id.panelContent the first click fails.
        final View panelContent = root.findViewById(R.id.panelContent);
        root.findViewById(R.id.arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only VISIBLE flips to GONE; INVISIBLE and GONE both become VISIBLE, so the first
                // tap on a panel that starts hidden shows it.
                panelContent.setVisibility(panelContent.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
    }
}
