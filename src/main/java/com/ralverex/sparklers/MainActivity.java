/*
 * Serves as the home screen shown after sign-in: onCreate lets a user in only after the login flow
 * is finished, a user is stored and that user is active. It then sends the push token, builds two
 * tabs, starts location tracking and shows an intro hint over the toolbar. Depending on the launch
 * intent, it forwards to the order-accept screen, resumes a stored ongoing order, or prompts for
 * pending feedback and fetches reviews to store an average rating. Drawer items go through
 * selectFragment, which either returns an Intent for the listener to start or handles the item
 * itself. The event bus is registered in onCreate and unregistered in onDestroy.
 */
package com.ralverex.sparklers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.iid.FirebaseInstanceId;
import com.ralverex.sparklers.communication.Api;
import com.ralverex.sparklers.communication.CallbacksManager;
import com.ralverex.sparklers.communication.event.Event;
import com.ralverex.sparklers.communication.event.EventRunnable;
import com.ralverex.sparklers.communication.event.ProfilePictureUpdateEvent;
import com.ralverex.sparklers.communication.event.sendFeedbackAgainEvent;
import com.ralverex.sparklers.communication.network.requests.GetBookingRequest;
import com.ralverex.sparklers.communication.network.response.BaseResponse;
import com.ralverex.sparklers.communication.network.response.Order;
import com.ralverex.sparklers.communication.network.response.Rating;
import com.ralverex.sparklers.communication.network.response.User;
import com.ralverex.sparklers.fragment.BaseFragment;
import com.ralverex.sparklers.fragment.HelpFragment;
import com.ralverex.sparklers.fragment.HistoryFragment;
import com.ralverex.sparklers.fragment.ProgressDialogFragment;
import com.ralverex.sparklers.fragment.SettingFragment;
import com.ralverex.sparklers.fragment.SparkleBookingFragment;
import com.ralverex.sparklers.fragment.UpComingSparkleFragment;
import com.ralverex.sparklers.materialintro.Focus;
import com.ralverex.sparklers.materialintro.FocusGravity;
import com.ralverex.sparklers.materialintro.MaterialIntroView;
import com.ralverex.sparklers.utils.AccountUtils;
import com.ralverex.sparklers.utils.BusProvider;
import com.ralverex.sparklers.utils.CommonUtil;
import com.ralverex.sparklers.utils.DateUtils;
import com.ralverex.sparklers.utils.DialogUtils;
import com.ralverex.sparklers.utils.FileUtils;
import com.ralverex.sparklers.utils.IntentBuilder;
import com.ralverex.sparklers.utils.LogUtils;
import com.ralverex.sparklers.utils.LoginManager;
import com.ralverex.sparklers.utils.MyFirebaseInstanceIDService;
import com.ralverex.sparklers.utils.SharedPrefUtil;
import com.ralverex.sparklers.utils.Singleton;

import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class MainActivity extends BaseActivity {
    /**
     * Pager holding the two tabs; selectFragment relies on index 1 being the orders tab.
     */
    private ViewPager mViewPager;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each check below finishes this activity and returns before setContentView, so nothing
        // after it runs for a user who has not finished the first flow, has no stored account or
        // is inactive.
        if (!LoginManager.isFirstFlowFinish()) {
            LoginManager.launchLoginFragment(this);
            finish();
            return;
        }

        // Set by logout(): a launch carrying this extra starts a fresh MainActivity without it and
        // closes itself, so the new instance runs the checks again.
        if (getIntent().getBooleanExtra("finish",false)){

            startActivity(new Intent(getBaseContext(), MainActivity.class));
            finish();
            return;
        }

        User user = AccountUtils.getUser();

        if (user == null) {
            LoginManager.launchLoginFragment(this);
            finish();
            return;
        }
        // The current Firebase token is sent to the server on each creation that passes the checks
        // above, and this happens before the active check.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.e("firebase11", "Refreshed token: " + refreshedToken);

        MyFirebaseInstanceIDService.sendRegistrationToServer(refreshedToken);

        // Any exception thrown while reading the active flag is swallowed, and the screen then
        // loads as it would for an active user.
        try {
            if (!user.isActive()) {
                startActivity(IntentBuilder.buildBlockUserFragmentIntent(this));
                finish();
                return;
            }
        } catch (Exception ex) {
        }

        // The layout must be set before initViewPager and showIntroView, because both look up
        // views in it.
        setContentView(R.layout.activity_main);
        Application.logUser();
        initViewPager(new Bundle());
        if (!LocationTrackingService.isMyServiceRunning(this, LocationTrackingService.class)) {
            startService(new Intent(this, LocationTrackingService.class));
        }
        // Points the intro hint at the toolbar's second child and uses the toolbar's class name as
        // the usage id.
        showIntroView(MainActivity.this, toolbar.getChildAt(1), toolbar.getClass().getSimpleName(),
                FocusGravity.CENTER, Application.string(R.string.drawer_intro_msg_2));
        // Whenever a ProfilePictureUpdateEvent is handled, the drawer header is rebuilt.
        addEventRunnable(ProfilePictureUpdateEvent.class, new EventRunnable() {
            @Override
            public void run(Event event) {
                setNavigationHeaderView();
            }
        });

        BusProvider.getInstance().register(this);
        // A launch from the order notification (carrying "order_data") opens the order-accept
        // screen. Without it, the app either resumes an ongoing order or prompts for pending
        // feedback and refreshes the average rating.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("order_data")) {
            // Only logs the keys of the notification payload; the navigation below uses
            // _bundle_extras, not this data bundle.
            if (getIntent().getExtras().getBundle("data")!=null){
                Bundle bundle = getIntent().getExtras().getBundle("data");

                if (bundle != null) {
                    for (String key : bundle.keySet()) {
                        Log.e("handel notification", "notif key" + key + " value: " + bundle.get(key));
                    }
                }
            }

            handleIfNotificationIntent(getIntent());
        } else {
            // An ongoing order takes precedence: the order-start screen opens, and neither the
            // feedback prompt nor the reviews fetch runs.
            if (Order.getOnGoingOrder() != null) {
                Intent intent = IntentBuilder.buildOrderStartFragmentIntent(this);
                Bundle bundle = new Bundle();
                bundle.putParcelable("order_data", Order.getOnGoingOrder());
                intent.putExtra("_bundle_extras", bundle);
                startActivity(intent);
            }else{
                // Prompts once now, and again each time a sendFeedbackAgainEvent is handled later.
                sendFeedBackAgain();
                addEventRunnable(sendFeedbackAgainEvent.class, new EventRunnable() {
                    @Override
                    public void run(Event event) {
                        sendFeedBackAgain();
                    }
                });

                getReviews();
            }

        }

    }


    /**
     * Schedules one wake-up broadcast to AlarmReceiver two hours before the given local date and
     * time; month is 1-based and is converted to Calendar's 0-based value. The request code and
     * intent are the same on every call, so a newer call replaces the alarm set before. Only
     * seconds are zeroed, so milliseconds keep the current time's value. Example: 15:30 on day 10
     * gives an alarm at 13:30 that day, and a reminder time already in the past fires right away.
     */
    public void handleAlarm(int min, int hour, int day, int month, int yr) {
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.SECOND, 0);

        calendar.set(Calendar.MINUTE, min);

        calendar.set(Calendar.HOUR_OF_DAY, hour);

        calendar.set(Calendar.DAY_OF_MONTH, day);

        calendar.set(Calendar.MONTH, month - 1);

        calendar.set(Calendar.YEAR, yr);


        Log.e("bla", "handleAlarm:date "+calendar.getTime().toString());

        long eventTime =  calendar.getTimeInMillis();
        // 3,600,000 ms is one hour, so reminderTime lands 7,200,000 ms before eventTime.
        long onehour = 3600000L;
        long reminderTime = eventTime - 2*onehour;
        Log.e("blaa", "handleAlarm: 2 onehour "+onehour +" remindertime "+reminderTime + " event "+eventTime);
        Intent myIntent = new Intent(MainActivity.this, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(MainActivity.this, 0, myIntent, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, reminderTime, pendingIntent);

    }


    /**
     * Fetches this user's bookings, sorts them, keeps those near the current time and sets the
     * reminder alarm for the first one kept; a failure or an empty result sets no alarm.
     */
    private void getCleanserBookings() {
        CallbacksManager.CancelableCallback<List<Order>> callback = callbacksManager.new CancelableCallback<List<Order>>() {
            @Override
            protected void onSuccess(final List<Order> orders, Response response) {


                LogUtils.LOGD("Booking","dasdas");
                if (orders!=null&& orders.size()>0){
                    Log.e("yyyyy", "onSuccess: orderlist)) "+orders.toString());
                    // Sorting uses Order's natural ordering, which decides which booking ends up
                    // at index 0 below.
                    Collections.sort(orders);
                    List<Order> upcomingOrder = getUpcomingOrder(orders);

                    if (upcomingOrder.size()>0) {


                        Log.e("tagg", "bk time  "+upcomingOrder.get(0).bookingTime);
                        DateFormat format = new SimpleDateFormat(DateUtils.FORMAT_LONG_INPUT);
                        // bookingTime is GMT; the Date getters below give the device zone's
                        // fields, which handleAlarm puts together again.
                        format.setTimeZone(DateUtils.GMT);
                        Date date = null;
                        try {
                            date = format.parse(upcomingOrder.get(0).bookingTime);
                            // getMonth is 0-based and getYear counts from 1900, so adding 1 and
                            // 1900 gives the values handleAlarm expects; for example, month 0
                            // becomes 1, which handleAlarm turns back into 0.
                            handleAlarm(date.getMinutes(), date.getHours(), date.getDate(), date.getMonth() + 1, date.getYear() + 1900);

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }


                }



            }

            @Override
            protected void onFailure(RetrofitError error) {
                LogUtils.LOGD("getCleanserBookings","dsdss");
            }
        };

        apiFor(callback).getCleanserBookings(new GetBookingRequest(AccountUtils.getUserId()),callback);
    }

    /**
     * Returns the orders whose GMT booking instant lies less than two hours either side of now
     * minus ten minutes, in input order.
     */
    private List<Order> getUpcomingOrder(List<Order> orders){

        // orders starting between about two hours ago and one hour from now (ten minutes of slack)
        List<Order> upcomingOrder = new ArrayList<>();
        for (Order ord : orders) {
            final Calendar bookingCal = Calendar.getInstance();
            Calendar currentcal = Calendar.getInstance();
            // Setting the zone changes only how fields are read; the instant compared below is
            // still the current time.
            currentcal.setTimeZone(DateUtils.GMT);


            currentcal.add(Calendar.MINUTE, -10);


            bookingCal.setTime(DateUtils.stringtoDate(ord.bookingTime, DateUtils.FORMAT_LONG_INPUT, DateUtils.GMT));
            long diffMillis = bookingCal.getTime().getTime() - currentcal.getTime().getTime();
            // Integer division truncates toward zero, so diffHours is 1 for any gap from 1h up to
            // 1h59m, and -1 for any gap from -1h down to -1h59m.
            long diffHours = diffMillis / (1000 * 60 * 60);// for hour

            Log.e("taghour +", "run: hours difference first " + diffHours);

            // Keeps diffHours of -1, 0 or 1. Example: a booking 1h40m from now is 1h50m from the
            // shifted clock, giving hour 1, so it is kept. One 1h55m away gives 2h05m and hour 2,
            // so it is dropped. One 2h ago gives -1h50m, so it is kept.
            if (diffHours <= 1 &&  diffHours >-2)
                upcomingOrder.add(ord);

        }


        return upcomingOrder;

    }

    /**
     * Bus delivery point for sendFeedbackAgainEvent; the event goes to the base class's
     * handleEvent.
     */
    public void onEvent(sendFeedbackAgainEvent event) {
        handleEvent(event);
    }

    /**
     * Shows the pending-feedback dialog only while an order is stored for feedback. Continue opens
     * the feedback screen with that order and the status held in Singleton. Cancel clears the
     * stored order, so later launches do not prompt again.
     */
    private void sendFeedBackAgain() {
        if (Order.getOrderForFeedBack() != null) {
            DialogUtils.showErrorDialogWithOutTitle(this, Application.string(R.string.panding_feedback_msg),
                    Application.string(R.string._continue), Application.string(R.string.cancel),
                    new DialogUtils.DialogCallBackAdapter() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            super.onCancel(dialog);
                        }

                        @Override
                        public void onPositiveClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            super.onPositiveClick(dialog, which);
                            dialog.dismiss();
                            Intent intent = IntentBuilder.buildFeedBackFragmentIntent(MainActivity.this);
                            Bundle bundle = new Bundle();
                            bundle.putString("status", Singleton.getInstance().status);
                            bundle.putParcelable("order_data", Order.getOrderForFeedBack());
                            intent.putExtra("_bundle_extras", bundle);
                            startActivity(intent);
                        }

                        @Override
                        public void onNegativeClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            super.onNegativeClick(dialog, which);
                            dialog.dismiss();
                            Order.saveOrderForFeedBack(null);
                        }
                    }, false);
        }
    }

    /**
     * Requests the ratings left for this user, sending the user id as decimal text in toUser; a
     * failure is ignored and the stored average stays as it was.
     */
    private void getReviews() {
        GetBookingRequest request = new GetBookingRequest();
        request.toUser = Long.toString(AccountUtils.getUserId());
        CallbacksManager.CancelableCallback<List<Rating>> callback = callbacksManager.new CancelableCallback<List<Rating>>() {
            @Override
            protected void onSuccess(List<Rating> ratings, Response response) {


                saveAverageRating(ratings);


            }

            @Override
            protected void onFailure(RetrofitError error) {

            }
        };

        apiFor(callback).getReviews(request, callback);
    }


    /**
     * Averages the kept ratings with integer division and stores the result under Rating's class
     * name. Ratings whose value is 20, or whose comment is exactly "Sparklers", are left out.
     * Example: kept ratings 4, 5 and 5 give 14 / 3 = 4.
     */
    private void saveAverageRating(List<Rating> rating) {

        int total = 0;
        List<Rating> newRating = new ArrayList<>();
        for (Rating rat:rating){
            if (CommonUtil.getIntValue(rat.rating) !=20 && !rat.comment.equals("Sparklers")){
                newRating.add(rat);
            }
        }

        for (Rating x : newRating)
            total += CommonUtil.getIntValue(x.rating);
        // A positive total means at least one rating was kept, so the division never divides by
        // zero; when the total is zero, nothing is stored.
        if (total > 0) {
            int meanRating = total / newRating.size();

            SharedPrefUtil.setInt(Rating.class.getName(), meanRating);
        }
    }


    public void forceCrash() {
        throw new RuntimeException("This is a crash");
    }


    /**
     * Builds two tabs in a fixed order: index 0 is upcoming and index 1 is orders.
     */
    private void initViewPager(final Bundle arguments) {
        mViewPager = (ViewPager) findViewById(R.id.pager);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(this, getSupportFragmentManager());

        mSectionsPagerAdapter.addFragmentInfo(UpComingSparkleFragment.class.getName(), Application.string(R.string.upcoming), arguments);
        // The second tab gets a copy because addFragmentInfo writes _index into the bundle; if
        // both tabs shared one bundle, both would end up with the last index.
        mSectionsPagerAdapter.addFragmentInfo(SparkleBookingFragment.class.getName(), Application.string(R.string.my_order), new Bundle(arguments));


        mViewPager.setAdapter(mSectionsPagerAdapter);
        tabLayout.setupWithViewPager(mViewPager);
    }

    private void handleIfNotificationIntent(final Intent intent) {


        // The notification's _bundle_extras (holding "order_data") becomes the target screen's
        // _bundle_extras.
        Intent OrderIntent = IntentBuilder.buildOrderAcceptFragmentIntent(this);
        //pass data into bundle
        OrderIntent.putExtra("_bundle_extras", intent.getBundleExtra("_bundle_extras"));
        startActivity(OrderIntent);

    }

    /**
     * Builds and shows an intro overlay on the given view, with the message text, focus gravity
     * and usage id passed in.
     */
    private void showIntroView(AppCompatActivity context, View view, String usageID, FocusGravity focusGravity, String message) {
        new MaterialIntroView.Builder(context)
                .enableDotAnimation(false)
                .enableIcon(false)
                .setFocusGravity(focusGravity)
                .setFocusType(Focus.NORMAL)
                .setMaskColor(R.color.colorPrimary)
                .dismissOnTouch(true)
                .setDelayMillis(200)
                .enableFadeAnimation(true)
                .performClick(true)
                .setInfoText(message)
                .setTarget(view)
                .setUsageId(usageID)
                .show();
    }

    /**
     * Logs the Base64 SHA-1 digest of each signing certificate of this package; any failure is
     * only printed.
     */
    private void printFacebookKeyHash() {

        try {
            PackageInfo info = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("Facebook KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the bus, then removes files through FileUtils.
        BusProvider.getInstance().unregister(this);
        FileUtils.deleteAllFiles(this);
        FileUtils.deleteImageCopies(this);

    }

    /**
     * Maps a drawer item to an Intent for the caller to start, or returns null after handling it
     * here. Sign-out opens a confirm dialog, my_order switches to tab 1 and profile starts its
     * activity directly. Unknown ids also give null.
     */
    private Intent selectFragment(int selectedId) {

        switch (selectedId) {
            // Logout runs only if the dialog's positive button is pressed.
            case R.id.sign_out:
                new AlertDialog.Builder(this)
                        .setTitle(R.string.log_out)
                        .setMessage(R.string.logout_text)
                        .setPositiveButton(R.string.logout, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Log.e("logout ", "logout: 1234566999");
                                logout();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                dialog.dismiss();
                            }
                        }).show();
                break;
            case R.id.action_settings:
                return IntentBuilder.buildIntentWithFragment(this, SettingFragment.class.getName());

            case R.id.my_order:
                mViewPager.setCurrentItem(1);
                break;
            case R.id.history:
                Intent intent = IntentBuilder.buildIntentWithFragment(this, HistoryFragment.class.getName());
                intent.putExtra("_show_toolbar", true);
                return intent;
            case R.id.help:
                return IntentBuilder.buildIntentWithFragment(this, HelpFragment.class.getName());
            case R.id.profile:
                startActivity(new Intent(this, ProfileActivity.class));
                break;

        }
        return null;
    }

    /**
     * Calls the logout endpoint behind a progress dialog. On success the local account is cleared
     * and MainActivity relaunches in a new, cleared task with finish set, so onCreate runs its
     * checks again. On failure the dialog is hidden, an error is shown and the local account is
     * kept.
     */
    private void logout() {
        ProgressDialogFragment.show(this, null, false);
        GetBookingRequest logoutRequest = new GetBookingRequest(AccountUtils.getUserId());
        Api.SERVICE.logout(logoutRequest, new retrofit.Callback<BaseResponse>() {
            @Override
            public void success(BaseResponse baseResponse, Response response) {
                ProgressDialogFragment.hide(MainActivity.this);
                AccountUtils.logOut();
                startActivity(new Intent(getApplicationContext(), MainActivity.class)
                        .putExtra("finish", true)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();
            }

            @Override
            public void failure(RetrofitError error) {
                ProgressDialogFragment.hide(MainActivity.this);
                DialogUtils.showAPiErrorDialog(MainActivity.this, error);
            }
        });
    }

    /**
     * Bus delivery point for ProfilePictureUpdateEvent, passed to handleEvent by the same path as
     * the feedback event.
     */
    public void onEvent(ProfilePictureUpdateEvent event) {
        handleEvent(event);
    }

    @Override
    public boolean drawer() {
        return true;
    }

    @Override
    public boolean toolbar() {
        return true;
    }

    @Override
    public int drawerMenuRes() {
        return 0;
    }

    /**
     * Returns the fragment in the container only while it is visible; otherwise returns null.
     */
    @Override
    protected BaseFragment getCurrentFragment() {
        BaseFragment currentFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        if (currentFragment != null && currentFragment.isVisible()) {
            return currentFragment;
        }
        return null;
    }

    /**
     * Each selection closes the drawer first and is reported as handled, whether or not an Intent
     * comes back.
     */
    @Override
    public NavigationView.OnNavigationItemSelectedListener drawerMenuItemClickListener() {
        return new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                mDrawerLayout.closeDrawers();
                Intent intent = selectFragment(menuItem.getItemId());
                if (intent == null) {
                    return true;
                }
                startActivity(intent);
                return true;
            }
        };
    }

    /**
     * Pager adapter built from FragmentInfo entries added in tab order; each entry's position is
     * written into its argument bundle as _index before the fragment is created from its class
     * name.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        private final Context mContext;
        private List<FragmentInfo> mFragmentInfoList;


        /**
         * Describes one tab: the fragment class name, title, icon and the arguments handed to the
         * fragment.
         */
        public class FragmentInfo {
            String title;
            String fragmentName;
            int icon;
            Bundle args;

            public FragmentInfo(String fragmentName, String title, int icon, Bundle args) {
                this.title = title;
                this.fragmentName = fragmentName;
                this.icon = icon;
                this.args = args;
            }
        }


        public SectionsPagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            mContext = context;
            mFragmentInfoList = new ArrayList<>();
        }

        public void addFragmentInfo(String fragmentClsName, String title, Bundle argument) {
            addFragmentInfo(fragmentClsName, title, 0, argument);
        }

        public void addFragmentInfo(String fragmentClsName, String title, int icon, Bundle argument) {
            // A null bundle is replaced so the index can still be stored.
            if (argument == null) {
                argument = new Bundle();
            }

            // The index equals the list size before adding, so it matches the tab's position.
            argument.putInt("_index", mFragmentInfoList.size());
            mFragmentInfoList.add(new FragmentInfo(fragmentClsName, title, icon, argument));
        }


        @Override
        public Fragment getItem(int position) {
            FragmentInfo fragmentInfo = getFragmentInfo(position);
            // Creates the fragment by class name with the stored bundle; FragmentPagerAdapter
            // calls this only for positions it has not already created.
            return Fragment.instantiate(mContext, fragmentInfo.fragmentName, fragmentInfo.args);
        }

        public FragmentInfo getFragmentInfo(int position) {
            return mFragmentInfoList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentInfoList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return mFragmentInfoList.get(position).title;
        }


        /**
         * Returns the position of the first tab whose class name matches, or -1 for a null or
         * empty name or when nothing matches.
         */
        public int getTabIndex(String fragmentName) {
            if (TextUtils.isEmpty(fragmentName)) {
                return -1;
            }
            for (int i = 0; i < mFragmentInfoList.size(); i++) {
                if (mFragmentInfoList.get(i).fragmentName.equals(fragmentName)) {
                    return i;
                }
            }
            return -1;
        }

    }

}
