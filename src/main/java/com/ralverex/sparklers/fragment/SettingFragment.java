/*
 * Settings screen: a push-notification switch saved under "_notification", a hidden tester switch
 * saved under "tester", and an email switch whose listener does nothing. Tapping the location,
 * rate-app and change-PIN rows opens the system location settings, the store page or the
 * change-PIN screen. Each saved switch is set from shared preferences before its listener is
 * attached, so restoring the state does not write it back. openAppRating is static and needs only
 * a Context, so other screens can call it too.
 */
package com.ralverex.sparklers.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.ralverex.sparklers.Application;
import com.ralverex.sparklers.R;
import com.ralverex.sparklers.utils.CommonUtil;
import com.ralverex.sparklers.utils.IntentBuilder;
import com.ralverex.sparklers.utils.SharedPrefUtil;
import com.ralverex.sparklers.utils.SparkleAnimation;

import java.util.List;

/**
 * Display settings fragment to configure application.
 */

public class SettingFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public String getToolBarTile() {
        return Application.string(R.string.action_settings);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUpToolBar((Toolbar) view.findViewById(R.id.toolbar));
        ImageView imageView = (ImageView) view.findViewById(R.id.logo);
        SparkleAnimation.applyBubbleAnimation(imageView);
        SwitchCompat email = (SwitchCompat) view.findViewById(R.id.email_notification);
        // This switch's state is neither loaded nor saved.
        email.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });
        SwitchCompat push = (SwitchCompat) view.findViewById(R.id.push_notification);
        // Set before the listener is attached, like the tester switch below.
        push.setChecked(SharedPrefUtil.getBoolean("_notification"));
        push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPrefUtil.setBoolean("_notification", isChecked);
            }
        });

        SwitchCompat tester = (SwitchCompat) view.findViewById(R.id.tester);
        // The tester row is hidden, but its switch is still loaded and bound below.
        view.findViewById(R.id.layoutTester).setVisibility(View.GONE);

        tester.setChecked(SharedPrefUtil.getBoolean("tester"));
        tester.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPrefUtil.setBoolean("tester", isChecked);
            }
        });

        view.findViewById(R.id.location).setOnClickListener(this);

        view.findViewById(R.id.rate_app).setOnClickListener(this);

        view.findViewById(R.id.change_pin).setOnClickListener(this);
    }

    private void setUpToolBar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        setDisplayHomeAsUpEnabled(true);
        setToolbarTitle(getToolBarTile());
        CommonUtil.colorizeToolbar(toolbar, Application.color(R.color.colorPrimaryDark), getBaseActivity());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rate_app:
                openAppRating(getBaseActivity());
                break;

            case R.id.change_pin:
                //Start change PIN screen.
                startActivity(IntentBuilder.buildChangePinFragmentIntent(getBaseActivity()));
                break;
            case R.id.location:
                startActivity(new Intent(
                        Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                break;
        }
    }

    /**
     * Open the application in app store to add rating.
     */
    public static void openAppRating(Context context) {
        // Uses the market scheme with this app's package name. It first looks for an activity from
        // the Play Store package among the handlers and launches that one directly, so no app
        // chooser appears.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("market://details?id=" + context.getPackageName()));
        boolean marketFound = false;
        final List<ResolveInfo> otherApps = context.getPackageManager().queryIntentActivities(i, 0);
        for (ResolveInfo otherApp : otherApps) {
            if (otherApp.activityInfo.applicationInfo.packageName
                    .equals("com.android.vending")) {

                ActivityInfo otherAppActivity = otherApp.activityInfo;
                ComponentName componentName = new ComponentName(otherAppActivity.applicationInfo.packageName, otherAppActivity.name);

                // NEW_TASK lets a plain Context start the activity, and RESET_TASK_IF_NEEDED
                // brings the store up in its own task.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                i.setComponent(componentName);
                context.startActivity(i);
                marketFound = true;
                break;
            }
        }

        //Market app not found
        if (!marketFound) {
            // If the Play Store app does not handle the market link, the same page opens through
            // its web address instead.
            i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
            context.startActivity(i);
        }
    }
}
