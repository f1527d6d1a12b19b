/*
 * Shows a cleanser's current booking on a Google map and keeps it in step with the server.
 * getCleanserBookings fetches the signed-in user's bookings and keeps those within roughly two
 * hours of now. It hands the first one to upDateUi, which fills the order card, decides whether
 * the start button shows, and requests a driving route that onRouteDirection draws. A main-thread
 * Handler repeats the time-window check every 10 minutes, and a reminder alarm is set 2 hours
 * before the booking. Bus events for accepted, finished and cancelled orders trigger the reload
 * again, and googleMap, currentMarker and order are the state that the map callbacks and click
 * handlers share.
 */
package com.ralverex.sparklers.fragment;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.ralverex.sparklers.AlarmReceiver;
import com.ralverex.sparklers.Application;
import com.ralverex.sparklers.R;
import com.ralverex.sparklers.adapters.MapInfoWindowAdapter;
import com.ralverex.sparklers.communication.CallbacksManager;
import com.ralverex.sparklers.communication.event.Event;
import com.ralverex.sparklers.communication.event.EventRunnable;
import com.ralverex.sparklers.communication.event.OnBookingCancelEvent;
import com.ralverex.sparklers.communication.event.OnOrderAcceptedEvent;
import com.ralverex.sparklers.communication.event.OnOrderFinishEvent;
import com.ralverex.sparklers.communication.event.sendFeedbackAgainEvent;
import com.ralverex.sparklers.communication.network.requests.GetBookingRequest;
import com.ralverex.sparklers.communication.network.requests.LocationUpdateRequest;
import com.ralverex.sparklers.communication.network.response.BaseResponse;
import com.ralverex.sparklers.communication.network.response.GMapDirections;
import com.ralverex.sparklers.communication.network.response.Order;
import com.ralverex.sparklers.communication.network.response.User;
import com.ralverex.sparklers.utils.AccountUtils;
import com.ralverex.sparklers.utils.BusProvider;
import com.ralverex.sparklers.utils.CommonUtil;
import com.ralverex.sparklers.utils.DateUtils;
import com.ralverex.sparklers.utils.DialogUtils;
import com.ralverex.sparklers.utils.GlideUtils;
import com.ralverex.sparklers.utils.GoogleMapUtils;
import com.ralverex.sparklers.utils.IntentBuilder;
import com.ralverex.sparklers.utils.InternetUtils;
import com.ralverex.sparklers.utils.LogUtils;
import com.ralverex.sparklers.utils.StringUtils;
import com.google.maps.android.ui.IconGenerator;
import com.ralverex.sparklers.widgets.PathwayButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Shows the cleanser's upcoming booking on a map
 */

public class UpComingSparkleFragment extends LocationUpdateFragment implements OnMapReadyCallback, View.OnClickListener {
    /**
     * Order card widgets, looked up once in initView; upDateUi writes them again for each new
     * order.
     */
    private TextView price, time, fullName, address, packageName, paymentMethod, addons;
    /**
     * Opens the order start screen; visible only while the booking is inside the time window
     * checked in upDateUi and timeDelayCheckerRunnable.
     */
    private PathwayButton start;

    private ImageView userImage;
    /**
     * Set in onMapReady and null until then; callers such as getCleanserBookings and lastLocation
     * check it before drawing.
     */
    private GoogleMap googleMap;
    /**
     * Last route drawn by onRouteDirection, removed before the next one is added so only one route
     * line is on the map.
     */
    private Polyline newPolyline;
    /**
     * The driver's own marker. It is set to null whenever the map is cleared, because clear
     * removes the marker and the next call must add a fresh one.
     */
    private Marker currentMarker;
    private TextView eta;
    private ImageView mImageView;
    /**
     * Renders mImageView into a bitmap for addMarkers; created at the end of onViewCreated.
     */
    private IconGenerator mIconGenerator;
    private RelativeLayout orderLayout;
    /**
     * Order last passed to upDateUi; the periodic check, the route drawing and the card's buttons
     * all read it.
     */
    private Order order;
    /**
     * Main-thread handler for the 10-minute window re-check; created lazily in upDateUi or
     * onRouteDirection and drained in onDestroy.
     */
    private Handler timeDelayChecker;
    /**
     * 3,600,000 ms; it fits in an int, as does twice it (7,200,000) used for the alarm lead time.
     */
    private int onehour = 1000 * 60 * 60;
    /**
     * Route time in minutes plus a 10-minute margin from getTripDuration; reset to 0 on each
     * reload and whenever the window opens.
     */
    private int tripTimeInMin = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccountUtils.getUserFormServer();

        // Each runnable is keyed by event class, and the matching onEvent bus method passes the
        // event to the inherited handleEvent. Accepted and finished orders simply reload the
        // bookings.
        addEventRunnable(OnOrderAcceptedEvent.class, new EventRunnable() {
            @Override
            public void run(Event event) {
                getCleanserBookings();
            }
        });
        addEventRunnable(OnOrderFinishEvent.class, new EventRunnable() {
            @Override
            public void run(Event event) {
                getCleanserBookings();
            }
        });
        addEventRunnable(OnBookingCancelEvent.class, new EventRunnable() {
            @Override
            public void run(Event event) {
                // Clearing the map and hiding the card first keeps the cancelled order off screen
                // while the reload is in flight. The driver marker goes with it and is added again
                // on the next fix.
                if (googleMap != null) {
                    currentMarker = null;
                    googleMap.clear();
                }
                orderLayout.setVisibility(View.GONE);
                getCleanserBookings();
            }
        });
        // A request to resume pending feedback shows the prompt built in sendFeedBackAgain.
        addEventRunnable(sendFeedbackAgainEvent.class, new EventRunnable() {
            @Override
            public void run(Event event) {
                sendFeedBackAgain();
            }
        });
        // Registered here and unregistered in onDestroy, so the pairing spans the fragment's whole
        // life.
        BusProvider.getInstance().register(this);
    }

    /**
     * Bus entry point for the feedback event; handleEvent is inherited.
     */
    public void onEvent(sendFeedbackAgainEvent event) {
        handleEvent(event);
    }

    /**
     * The positive action opens the feedback screen with the stored order under order_data inside
     * _bundle_extras, the same bundle layout the other screens opened here receive. The negative
     * action stores null, dropping the pending feedback.
     */
    private void sendFeedBackAgain() {
        //if an order is still waiting for feedback, ask to continue or drop it
        if (Order.getOrderForFeedBack() != null) {
            DialogUtils.showErrorDialogWithOutTitle(getBaseActivity(),
                    Application.string(R.string.panding_feedback_msg),
                    Application.string(R.string._continue),
                    Application.string(R.string.cancel),
                    new DialogUtils.DialogCallBackAdapter() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            super.onCancel(dialog);
                        }

                        @Override
                        public void onPositiveClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            super.onPositiveClick(dialog, which);
                            dialog.dismiss();
                            Intent i = IntentBuilder.buildFeedBackFragmentIntent(getBaseActivity());
                            Bundle extras = new Bundle();
                            extras.putParcelable("order_data", Order.getOrderForFeedBack());
                            i.putExtra("_bundle_extras", extras);
                            startActivity(i);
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

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_upcoming_sparkle, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // initMap starts the async map load and getCleanserBookings sends the first request before
        // the widgets are looked up, which is why getCleanserBookings guards start for null. The
        // Retrofit response is delivered later on the main thread, after this method has assigned
        // the views.
        super.onViewCreated(view, savedInstanceState);

        // Initialize map
        initMap();
        //_init first update
        getCleanserBookings();
        // Hidden until a booking falls inside the start window.
        start = (PathwayButton) view.findViewById(R.id.start);
        start.setOnClickListener(this);
        start.setVisibility(View.GONE);
        // These targets and start all go to onClick, which first blocks inactive users.
        view.findViewById(R.id.location).setOnClickListener(this);
        view.findViewById(R.id.navigation).setOnClickListener(this);
        view.findViewById(R.id.cardView).setOnClickListener(this);
        view.findViewById(R.id.call).setOnClickListener(this);
        view.findViewById(R.id.callwhatsapp).setOnClickListener(this);
        initView(view);
        // Used only by addMarkers.
        mIconGenerator = new IconGenerator(getBaseActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing pending checks keeps timeDelayCheckerRunnable from touching views after the
        // fragment is gone; the handler is still null if no order was ever shown.
        BusProvider.getInstance().unregister(this);
        if (timeDelayChecker != null)
            timeDelayChecker.removeCallbacks(timeDelayCheckerRunnable);
    }

    private void initView(final View view) {
        fullName = (TextView) view.findViewById(R.id.fullName);
        address = (TextView) view.findViewById(R.id.address);
        packageName = (TextView) view.findViewById(R.id.package_name);
        addons = (TextView) view.findViewById(R.id.addons_name);
        time = (TextView) view.findViewById(R.id.time);
        eta = (TextView) view.findViewById(R.id.min);
        price = (TextView) view.findViewById(R.id.price_car);
        paymentMethod = (TextView) view.findViewById(R.id.paymentMethod);
        userImage = (ImageView) view.findViewById(R.id.userImage);
        orderLayout = (RelativeLayout) view.findViewById(R.id.orderLayout);
    }

    /**
     * Fills the card from the order, stores it in the order field, decides the start button from
     * the booking time and requests a driving route from the driver's position to the order's
     * coordinates. The route answer is finished in onRouteDirection.
     */
    private void upDateUi(final Order order) {
        orderLayout.setVisibility(View.VISIBLE);
        fullName.setText(order.getUserName());
        address.setText(order.location);
        packageName.setText(order.getPackages());
        // Addon names are joined with a trailing comma and space, so two addons A and B give "A,
        // B, ". Arabic names are used when the default locale's string contains ar, such as ar or
        // ar_EG.
        if (order.addons.size() > 0) {
            String addonsText = "";
            Log.e("tag", "upDateUi: addons  " + Locale.getDefault() + " ///  " + order.addons.toString());
            if (Locale.getDefault().toString().contains("ar")) {
                for (int i = 0; i < order.addons.size(); i++) {
                    addonsText = addonsText + order.addons.get(i).getName_arabic() + ", ";
                }
            } else {
                for (int i = 0; i < order.addons.size(); i++) {
                    addonsText = addonsText + order.addons.get(i).getName() + ", ";
                }
            }

            addons.setVisibility(View.VISIBLE);
            addons.setText(addonsText);
        } else {
            // INVISIBLE keeps the row's space in the layout, unlike GONE.
            addons.setVisibility(View.INVISIBLE);
        }
        // In an Arabic locale the minutes label and the known payment methods are shown from local
        // string resources.
        if (Locale.getDefault().toString().contains("ar")) {
            eta.setText(getString(R.string.min));
            // Matching is by case-sensitive substring. If no case matches, the server value is
            // shown.
            if (order.paymentMethod.contains("Cash")) paymentMethod.setText(getString(R.string.cash));
            else if (order.paymentMethod.contains("POINTS"))
                paymentMethod.setText(getString(R.string.points));
            else if (order.paymentMethod.contains("Credit"))
                paymentMethod.setText(getString(R.string.credit));
            else if (order.paymentMethod.contains("PayPal"))
                paymentMethod.setText(getString(R.string.paypal));
            else paymentMethod.setText(order.paymentMethod);
        } else
            paymentMethod.setText(order.paymentMethod);

        // Price and number of cars are formatted by string resources and joined with a slash.
        price.setText(Application.string(R.string.value_price, order.price) + "/" + Application.string(R.string.value_car, order.numberOfCars));

        GlideUtils.setCircleImage(getBaseActivity(), userImage, order.user.getImage(), ResourcesCompat.getDrawable(Application.resources(), R.drawable.ic_person_black, null));
        time.setText(DateUtils.getLogDate(order.bookingTime));
        this.order = order;
        Log.e("tag", "upDateUi: this order  "  + order.toString());
        // Route origin is the last fix, or the location stored by AccountUtils when no fix has
        // arrived yet.
        LatLng latLng;
        if (mLastLocation == null) {
            //TODO handle this state
            LocationUpdateRequest request = AccountUtils.getUserLocation();
            latLng = new LatLng(request.latitude, request.longitude);
        } else
            latLng = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());


        Calendar bookingDate = Calendar.getInstance();
        Calendar now = Calendar.getInstance();
        // bookingTime is parsed as GMT with FORMAT_LONG_INPUT.
        bookingDate.setTime(DateUtils.stringtoDate(order.bookingTime, DateUtils.FORMAT_LONG_INPUT, DateUtils.GMT));
        // This only changes which zone the calendar fields report. The parsed GMT instant used for
        // diffMillis stays the same.
        bookingDate.setTimeZone(TimeZone.getDefault());

        // Both calendars hold absolute instants, so diffMillis is booking time minus now in
        // milliseconds, whatever zone is set. toHours truncates toward zero. 1h59m ahead gives 1
        // and 2h ahead gives 2. 1h59m past gives -1 and 2h past gives -2.
        long diffMillis = bookingDate.getTime().getTime() - now.getTime().getTime();
        long diffHours = TimeUnit.MILLISECONDS.toHours(diffMillis);
        Log.e("taghour *", "run: hours difference " + diffHours);
        // The shift happens after diffHours is taken, so it changes only the logged OrderTime,
        // not the window check.
        bookingDate.add(Calendar.MINUTE, -tripTimeInMin);
        Log.e("OrderTime",
                DateUtils.dateToString(bookingDate.getTime(), DateUtils.DAY_MONTH_TIME_FORMATTER, TimeZone.getDefault()));
        Log.e("currentTime",
                DateUtils.dateToString(now.getTime(), DateUtils.DAY_MONTH_TIME_FORMATTER, TimeZone.getDefault()));

        // Handler() binds to the looper of the calling thread, here the main thread, so the
        // runnable may touch views. One handler serves the fragment's life, so onDestroy removes
        // every pending check.
        if (timeDelayChecker == null) timeDelayChecker = new Handler();
        // Only a diffHours of 1, 0 or -1 passes, so the button shows while the booking is under 2
        // hours ahead or under 2 hours past. For example, 1h30m ahead gives 1 and shows it, while
        // 2h05m ahead gives 2 and hides it.
        if (diffHours <= 1 && diffHours > -2) {
            Log.e("tagdate", "upDateUi: order time " + DateUtils.dateToString(bookingDate.getTime(),
                    DateUtils.DAY_MONTH_TIME_FORMATTER, TimeZone.getDefault()) + " currenttime "
                    + DateUtils.dateToString(now.getTime(),
                    DateUtils.DAY_MONTH_TIME_FORMATTER, TimeZone.getDefault()));
            start.setVisibility(View.VISIBLE);
            // The removal is followed by startTimeDelayChecker below, so a check is still posted
            // 10 minutes later in either branch.
            timeDelayChecker.removeCallbacks(timeDelayCheckerRunnable);
            tripTimeInMin = 0;
        } else {
            start.setVisibility(View.INVISIBLE);
        }
        // Posts the first re-check; timeDelayChecker was created just above, as
        // startTimeDelayChecker requires.
        startTimeDelayChecker();
        // Order coordinates are strings turned into doubles by CommonUtil; isDrawRoute set to true
        // makes the response draw the route.
        findDirections(latLng.latitude, latLng.longitude, CommonUtil.getDoubleValue(order.latitude), CommonUtil.getDoubleValue(order.longitude), "driving", true);
    }



    /**
     * Repeats upDateUi's window check on the stored order and reposts itself, so the button
     * appears or hides as time passes without a reload. It reads the order field, which upDateUi
     * sets before anything is posted.
     */
    private Runnable timeDelayCheckerRunnable = new Runnable() {
        @Override
        public void run() {
            //start button appears from 1 hour before the order until 2 hours after it

            Calendar bookingDate = Calendar.getInstance();
            Calendar now = Calendar.getInstance();
            bookingDate.setTime(DateUtils.stringtoDate(order.bookingTime, DateUtils.FORMAT_LONG_INPUT, DateUtils.GMT));
            bookingDate.setTimeZone(TimeZone.getDefault());
            long diffMillis = bookingDate.getTime().getTime() - now.getTime().getTime();
            long diffHours = TimeUnit.MILLISECONDS.toHours(diffMillis);
            Log.e("taghour +", "run: hours difference " + diffHours);
            bookingDate.add(Calendar.MINUTE, -tripTimeInMin);

            if (diffHours <= 1 && diffHours > -2) {
                start.setVisibility(View.VISIBLE);
                timeDelayChecker.removeCallbacks(timeDelayCheckerRunnable);
                tripTimeInMin = 0;
            } else {
                start.setVisibility(View.INVISIBLE);
            }
            // Reposts on every run, so the check keeps going until onDestroy removes it.
            startTimeDelayChecker();
        }
    };

    /**
     * Needs timeDelayChecker to be non-null. Each call replaces the pending run on it.
     */
    private void startTimeDelayChecker() {
        // re-check every 10 minutes
        timeDelayChecker.removeCallbacks(timeDelayCheckerRunnable);
        // The removal above keeps at most one run pending, so calls from upDateUi,
        // onRouteDirection and the runnable itself do not stack up.
        timeDelayChecker.postDelayed(timeDelayCheckerRunnable, (onehour / 6));
    }

    protected void initMap() {
        // Expects the layout to hold a SupportMapFragment with id mapFragment; onMapReady receives
        // the map asynchronously.
        SupportMapFragment supportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapFragment);
        supportMapFragment.getMapAsync(this);
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Gestures and the map toolbar are turned off until the tiles load; setUpMap turns the
        // gestures back on in onMapLoaded.
        this.googleMap = googleMap;
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        // If neither location permission is granted the method returns here, so setUpMap does not
        // run and gestures keep their defaults. setMyLocationEnabled needs one of these
        // permissions, which is why the check comes first.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The built-in my-location layer stays off; the driver is drawn as currentMarker instead.
        this.googleMap.setMyLocationEnabled(false);
        googleMap.getUiSettings().setScrollGesturesEnabled(false);
        googleMap.getUiSettings().setZoomGesturesEnabled(false);
        googleMap.getUiSettings().setRotateGesturesEnabled(false);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        setUpMap();
    }

    /**
     * Builds a marker icon from the signed-in user's image. An ImageView sized to view_height with
     * padding_smaller on each side becomes the IconGenerator content, Glide loads the image into
     * it, and makeIcon renders it to a bitmap. The marker is 70% opaque and cannot be dragged.
     */
    private void addMarkers(LatLng latLng) {
        User user = AccountUtils.getUser();
        mImageView = new ImageView(getBaseActivity());
        int markersize = (int) getResources().getDimension(R.dimen.view_height);
        mImageView.setLayoutParams(new ViewGroup.LayoutParams(markersize, markersize));
        int padding = (int) getResources().getDimension(R.dimen.padding_smaller);
        mImageView.setPadding(padding, padding, padding, padding);
        mIconGenerator.setContentView(mImageView);
        GlideUtils.setImage(getBaseActivity(), mImageView, user.getImage());

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.icon(BitmapDescriptorFactory
                .fromBitmap(mIconGenerator.makeIcon())).title(user.firstName);
        markerOptions.position(latLng);
        markerOptions.alpha(0.7f).draggable(false);
        googleMap.addMarker(markerOptions);
    }


    /**
     * Bus entry points for order events; each hands the event to the inherited handleEvent, and
     * onCreate added a runnable for each of these classes.
     */
    public void onEvent(OnOrderAcceptedEvent event) {
        handleEvent(event);
    }

    public void onEvent(OnOrderFinishEvent event) {
        handleEvent(event);
    }

    public void onEvent(OnBookingCancelEvent event) {
        handleEvent(event);
    }

    /**
     * Runs only with a ready map and an attached activity. When the tiles finish loading, it
     * re-enables gestures, shows the options menu, centers the camera on the driver, and places or
     * moves the driver marker.
     */
    private void setUpMap() {
        if (googleMap != null && getActivity() != null) {

            googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    googleMap.getUiSettings().setScrollGesturesEnabled(true);
                    googleMap.getUiSettings().setZoomGesturesEnabled(true);
                    googleMap.getUiSettings().setRotateGesturesEnabled(true);
                    // The map-type and refresh menu appears only once the map is loaded.
                    setHasOptionsMenu(true);

                    LatLng latLng;
                    if (mLastLocation == null) {
                        //TODO handle this state
                        LocationUpdateRequest request = AccountUtils.getUserLocation();
                        latLng = new LatLng(request.latitude, request.longitude);
                    } else
                        latLng = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());

                    GoogleMapUtils.moveCamera(googleMap, latLng);

                    // The marker is added only when missing and then moved, so repeated loads
                    // reuse one marker.
                    if (currentMarker == null)
                        currentMarker = GoogleMapUtils.addMarker(googleMap, latLng, R.drawable.ic_driver_marker);
                    currentMarker.setPosition(latLng);
                }
            });
        }
    }

    /**
     * Loads the signed-in cleanser's bookings and shows the first one inside the window. Each call
     * resets the trip time and hides start until the answer decides.
     */
    private void getCleanserBookings() {
        tripTimeInMin = 0;
        if (start != null) start.setVisibility(View.GONE);
        CallbacksManager.CancelableCallback<List<Order>> cancelableCallback =
                callbacksManager.new CancelableCallback<List<Order>>() {
                    @Override
                    protected void onSuccess(List<Order> orderList, Response response) {
                        LogUtils.LOGD("Booking", "dasdas");
                        // The button is hidden on every response. upDateUi then sets its final
                        // state from the time window, and with no order in it, it stays hidden.
                        start.setVisibility(View.GONE);

                        if (orderList != null && orderList.size() > 0) {
                            Log.e("yyyyy", "onSuccess: orderlist)) " + orderList.toString());
                            // Sorted by Order's own compareTo, so the shown order is the first in
                            // that ordering that passes getUpcomingOrder.
                            Collections.sort(orderList);
                            List<Order> orders = getUpcomingOrder(orderList);
                            // The filtered list can be empty even when the server list is not, if
                            // no booking passes the window.
                            if (orders.size() > 0) {
                                upDateUi(orders.get(0));

                                // bookingTime is GMT, as in the window checks. The Date getters
                                // below return fields in the device zone, so handleAlarm rebuilds
                                // the instant parsed here.
                                SimpleDateFormat format = new SimpleDateFormat(DateUtils.FORMAT_LONG_INPUT);
                                format.setTimeZone(DateUtils.GMT);
                                Date date = null;
                                try {
                                    date = format.parse(orders.get(0).bookingTime);
                                    int min = date.getMinutes();
                                    int hour = date.getHours();
                                    int day = date.getDate();
                                    int month = date.getMonth() + 1;
                                    int year = date.getYear() + 1900;
                                    // handleAlarm rebuilds the same instant from these fields and
                                    // sets the alarm 2 hours before it.
                                    handleAlarm(min, hour, day, month, year);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }


                            } else {
                                // With no booking in the window, the card is hidden, the map is
                                // cleared of route and markers, and setCurrentMarker redraws only
                                // the driver.
                                orderLayout.setVisibility(View.GONE);
                                if (googleMap != null) {
                                    currentMarker = null;
                                    googleMap.clear();
                                    setCurrentMarker();
                                }
                            }
                        } else {
                            // An empty or null list is handled the same way as no booking in the
                            // window.
                            orderLayout.setVisibility(View.GONE);
                            if (googleMap != null) {
                                currentMarker = null;
                                googleMap.clear();
                                setCurrentMarker();
                            }
                        }
                    }

                    @Override
                    protected void onFailure(RetrofitError retrofitError) {
                        // On failure only a log line is written; the card and map keep whatever
                        // the previous response showed.
                        LogUtils.LOGD("getCleanserBookings", "dsdss");
                    }
                };
        apiFor(cancelableCallback).getCleanserBookings(new GetBookingRequest(AccountUtils.getUserId()), cancelableCallback);
    }


    /**
     * Returns, in input order, each order whose booking time passes the shifted window check
     * below; an empty input gives an empty list.
     */
    private List<Order> getUpcomingOrder(List<Order> orders) {
        List<Order> upcomingOrders = new ArrayList<Order>();
        for (Order order : orders) {
            Calendar bookingDate = Calendar.getInstance();
            Calendar now = Calendar.getInstance();
            // Changing the zone does not move the instant, so only the 10-minute shift affects
            // diffMillis.
            now.setTimeZone(DateUtils.GMT);
            now.add(Calendar.MINUTE, -10);
            bookingDate.setTime(DateUtils.stringtoDate(order.bookingTime, DateUtils.FORMAT_LONG_INPUT, DateUtils.GMT));
            long diffMillis = bookingDate.getTime().getTime() - now.getTime().getTime();
            // now was moved back 10 minutes, so diffMillis is 10 minutes larger than the true gap.
            // With the same truncation, an order is kept while its booking is less than 1h50m
            // ahead and less than 2h10m past. For example, a booking 1h45m ahead gives 1h55m,
            // which is hours 1, so it is kept.
            long diffHours = TimeUnit.MILLISECONDS.toHours(diffMillis);
            Log.e("taghour +", "run: hours difference first " + diffHours);

            //from 1 hour before until 2 hours after the booking
            if (diffHours <= 1 && diffHours > -2)
                upcomingOrders.add(order);
        }
        return upcomingOrders;
    }

    /**
     * Rebuilds the booking instant from device-zone calendar fields, with month 1-based here and
     * turned back to 0-based. It then schedules a wake-up broadcast to AlarmReceiver 2 hours
     * earlier, so a booking at 18:00 gets an alarm at 16:00.
     */
    public void handleAlarm(int min, int hour, int day, int month, int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.YEAR, year);
        Log.e("bla 2", "handleAlarm:date " + calendar.getTime().toString());
        long eventTime = calendar.getTimeInMillis();
        long remindertime = eventTime - (onehour * 2);
        Log.e("blaa 2", "handleAlarm: 2 onehour " + onehour + " remindertime " + remindertime + " event " + eventTime);
        Intent intentAlarm = new Intent(getContext(), AlarmReceiver.class);
        // Request code 0 with the same intent yields the same PendingIntent each time, and
        // AlarmManager.set replaces an alarm already set for it, so only the latest booking's
        // reminder is kept. A reminder time already in the past fires right away.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), 0, intentAlarm, 0);
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, remindertime, pendingIntent);
    }

    /**
     * Centers the camera on the driver, adds the driver marker if it was cleared, and makes its
     * info window show the signed-in user's image and full name. Returning true from the click
     * listener consumes the click, so the map's default centering gives way to showing the
     * driver's window.
     */
    private void setCurrentMarker() {
        LatLng latLng;
        if (mLastLocation == null) {
            //TODO handle this state
            LocationUpdateRequest request = AccountUtils.getUserLocation();
            latLng = new LatLng(request.latitude, request.longitude);
        } else
            latLng = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());

        GoogleMapUtils.moveCamera(googleMap, latLng);

        if (currentMarker == null)
            currentMarker = GoogleMapUtils.addMarker(googleMap, latLng, R.drawable.ic_driver_marker);
        currentMarker.setPosition(latLng);

        User user = AccountUtils.getUser();
        googleMap.setInfoWindowAdapter(new MapInfoWindowAdapter(getBaseActivity(), user.getImage(),StringUtils.getFullName(user.firstName, user.lastName)));
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                currentMarker.showInfoWindow();
                return true;
            }
        });

    }


    @Override
    public String getToolBarTile() {
        return null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu holds the map-type items and the refresh item handled below.
        inflater.inflate(R.menu.menu_upcoming, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Map-type items switch the base layer; refresh reruns the booking request.
        switch (item.getItemId()) {
            case R.id.roadMap:
                GoogleMapUtils.setMapType(googleMap, GoogleMap.MAP_TYPE_NORMAL);
                break;
            case R.id.hybridMap:
                GoogleMapUtils.setMapType(googleMap, GoogleMap.MAP_TYPE_HYBRID);
                break;
            case R.id.satelliteMap:
                GoogleMapUtils.setMapType(googleMap, GoogleMap.MAP_TYPE_SATELLITE);
                break;
            case R.id.terrainMap:
                GoogleMapUtils.setMapType(googleMap, GoogleMap.MAP_TYPE_TERRAIN);
                break;
            case R.id.refresh:
                getCleanserBookings();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks the directions service for a route between two points. The query holds origin and
     * destination as "lat,lng", for example "24.7,46.6", plus mode, metric units and sensor=false.
     * Only an Ok status, in any case, with isDrawRoute true reaches onRouteDirection; other
     * statuses draw nothing.
     */
    public void findDirections(double originLatitude, double originLongitude, double destinationLatitude, double destinationLongitude, String mode, final boolean isDrawRoute) {
        Map<String, String> map = new HashMap<>();
        map.put("origin", originLatitude + "," + originLongitude);
        map.put("destination", destinationLatitude + "," + destinationLongitude);
        map.put("mode", mode);
        map.put("units", "metric");
        map.put("sensor", "false");

        CallbacksManager.CancelableCallback<GMapDirections> cancelableCallback =
                callbacksManager.new CancelableCallback<GMapDirections>() {
                    @Override
                    protected void onSuccess(GMapDirections gMapDirections, Response response) {
                        // The progress dialog is hidden only for route-drawing calls, on success
                        // and failure alike.
                        if (isDrawRoute) {
                            ProgressDialogFragment.hide(getBaseActivity());
                        }
                        if (gMapDirections.status.equalsIgnoreCase("Ok")) {
                            if (isDrawRoute) {
                                onRouteDirection(gMapDirections);
                            }
                        }
                    }

                    @Override
                    protected void onFailure(RetrofitError retrofitError) {
                        LogUtils.LOGE(">>Direc", "Exception", retrofitError);
                        if (isDrawRoute) {
                            ProgressDialogFragment.hide(getBaseActivity());
                        }
                    }
                };
        apiForGMap(cancelableCallback).getDirection("01000000000", map, cancelableCallback);
    }

    /**
     * Rounds seconds to whole minutes and adds 10; 1500 s gives 25 + 10 = 35, and 89 s gives
     * round(1.48) = 1, plus 10 = 11.
     */
    public static int getTripDuration(int durationSeconds) {
        return (int) Math.round((double) durationSeconds / 60) + 10;
    }

    /**
     * Draws the first route's overview polyline, updates the ETA and trip time, restarts the
     * window check, and fits the camera to the route's start and the order's location.
     */
    private void onRouteDirection(GMapDirections gMapDirections) {
        String points = gMapDirections.routes.get(0).overviewPolyline.points;
        if (googleMap != null) {
            PolylineOptions polylineOptions = new PolylineOptions().width(12).color(Color.parseColor("#2980FF"));
            // The decoded path is followed by the order's own coordinates, so the line always ends
            // on the order's point.
            ArrayList<LatLng> list = GoogleMapUtils.decodePoly(points);
            for (int index = 0; index < list.size(); index++) {
                polylineOptions.add(list.get(index));
            }
            // Removes the earlier route so repeated reloads do not stack lines.
            if (newPolyline != null) {
                newPolyline.remove();
            }
            LatLng destination = new LatLng(CommonUtil.getDoubleValue(order.latitude), CommonUtil.getDoubleValue(order.longitude));
            polylineOptions.add(destination);
            newPolyline = googleMap.addPolyline(polylineOptions);


            getLastLocation();
            GMapDirections.Leg leg = gMapDirections.routes.get(0).legs.get(0);
            GMapDirections.LatLong startLatLong = leg.start_location;
            // The leg's seconds become minutes plus 10, while the label shows the service's own
            // duration text.
            tripTimeInMin = getTripDuration(leg.duration.value);
            eta.setText(leg.duration.text);
            // Only a negative duration reaches this branch; -700 s gives round(-11.67) + 10 = -2,
            // which becomes 10.
            if (tripTimeInMin <= 0) tripTimeInMin = 10;
            if (timeDelayChecker == null) timeDelayChecker = new Handler();
            startTimeDelayChecker();
            LatLng sourceLatLong = new LatLng(startLatLong.lat, startLatLong.lng);
            LatLngBounds latLngBounds = GoogleMapUtils.createLatLngBoundsObject(sourceLatLong, destination);
            googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition position) {
                }
            });
            // Padding is 10% of the view's smaller side, for example 108 px for a 1080 x 1920
            // view, and 10 px when there is no view.
            int margin = 10;

            if (getView() != null) {
                margin = (int) (Math.min(getView().getWidth(), getView().getHeight()) * 0.1);
            }
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, margin));
            // Destination marker; the adapter set next defaults the info window to the customer's
            // image and name.
            Marker marker = GoogleMapUtils.addMarker(googleMap, destination, R.drawable.ic_marker_car);
            googleMap.setInfoWindowAdapter(new MapInfoWindowAdapter(getBaseActivity(), order.user.getImage(), order.getUserName()));
            // The map holds one info window adapter, so each click installs the one for the tapped
            // marker. currentMarker gets the driver's details; any other marker gets the
            // customer's, and the window is shown on the destination marker.
            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker argMarker) {
                    if (argMarker.getId().equals(currentMarker.getId())) {
                        User user = AccountUtils.getUser();
                        googleMap.setInfoWindowAdapter(new MapInfoWindowAdapter(getBaseActivity(), user.getImage(),StringUtils.getFullName(user.firstName, user.lastName)));
                        currentMarker.showInfoWindow();
                    } else {
                        googleMap.setInfoWindowAdapter(new MapInfoWindowAdapter(getBaseActivity(), order.user.getImage(), order.getUserName()));
                        marker.showInfoWindow();
                    }
                    return true;
                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        // Every button is blocked for an inactive user before any other check.
        if (!AccountUtils.getUser().isActive()) {
            DialogUtils.showBlockUserDialog(getBaseActivity());
            return;
        }
        switch (v.getId()) {
            case R.id.navigation:
                // Without a fix, the base-class location settings flow starts instead of
                // navigation.
                if (mLastLocation == null) {
                    buildLocationSettingsRequest();
                    checkLocationSettings();
                    return;
                }
                if (order != null) {
                    Log.e("TAG", "onClick: " + Locale.getDefault().toString());
                    // In an Arabic locale, the coordinates go to the maps app as
                    // degree-minute-second strings from convert; latitude and longitude are
                    // base-class fields.
                    if (Locale.getDefault().toString().contains("ar")) {
                        Log.e("TAG", "onClick:ar " + Locale.getDefault().toString() + " lat " + latitude + " long " + longitude + " order lat " + order.latitude + " order long " + order.longitude);

                        GoogleMapUtils.lunchGoogleMapApplication(getBaseActivity(), convert(String.valueOf(latitude)) + ", " + convert(String.valueOf(longitude)), convert(order.latitude) + ", " + convert(order.longitude));
                        Log.e("TAG", "onClick:ar " + Locale.getDefault().toString() + " lat " + convert(String.valueOf(latitude)) + " long " + convert(String.valueOf(longitude)) + " order lat " + convert(order.latitude) + " order long " + convert(order.longitude));


                    } else {
                        Log.e("TAG", "onClick:en " + Locale.getDefault().toString() + " lat " + latitude + " long " + longitude + " order lat " + order.latitude + " order long " + order.longitude);
                        GoogleMapUtils.lunchGoogleMapApplication(getBaseActivity(),
                                new LatLng(latitude, longitude),
                                new LatLng(CommonUtil.getDoubleValue(order.latitude), CommonUtil.getDoubleValue(order.longitude)));
                    }

                }
                break;
            case R.id.call:

                // Dialer and WhatsApp both use the shown order's phone number.
                IntentBuilder.lunchDialerIntent(getBaseActivity(), order.getUserPhone());
                break;
            case R.id.callwhatsapp:

                openWhatsApp(order.getUserPhone());
                break;
            case R.id.cardView:
                // The order details screen receives the current order under order_data in
                // _bundle_extras.
                Intent i = IntentBuilder.buildOrderDetailsFragmentIntent(getBaseActivity());
                Bundle extras = new Bundle();
                extras.putParcelable("order_data", order);
                i.putExtra("_bundle_extras", extras);
                startActivity(i);
                break;
            case R.id.start:
                // Start needs a connection and a location; a missing one shows the Wi-Fi dialog or
                // the location settings flow and stops there.
                if (!InternetUtils.isConnected(getBaseActivity())) {
                    InternetUtils.showWiFiDialog(getBaseActivity());
                    return;
                }
                if (getLocation() == null) {
                    buildLocationSettingsRequest();
                    checkLocationSettings();
                    return;
                }
                // The screen opens only if the location is present and isConnectedToInternet also
                // succeeds; otherwise the click does nothing.
                if (getLocation() != null && InternetUtils.isConnectedToInternet(getBaseActivity())) {

                    Intent startIntent = IntentBuilder.buildOrderStartFragmentIntent(getBaseActivity());
                    Bundle startExtras = new Bundle();
                    startExtras.putParcelable("order_data", order);
                    startIntent.putExtra("_bundle_extras", startExtras);
                    startActivity(startIntent);
                }

                break;
            case R.id.location:
                if (mLastLocation == null) {
                    buildLocationSettingsRequest();
                    checkLocationSettings();
                    return;
                }
                // With a fix available, asks the base class for the last location again.
                getLastLocation();
                break;
        }
    }

    /**
     * Open WhatsApp
     */
    private void openWhatsApp(String smsNumber) {
        try {
            // The MAIN action set by the constructor is replaced by ACTION_SEND on the next line.
            Intent sendIntent = new Intent("android.intent.action.MAIN");
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.washtobe));
            sendIntent.putExtra("jid", smsNumber + "@s.whatsapp.net");
            sendIntent.setPackage("com.whatsapp");
            startActivity(sendIntent);
        } catch (Exception e) {
            Log.e("CrashlyticsCore", "openWhatsApp: " + e.toString());

        }
    }

    // decimal degrees to degrees, minutes and seconds
    private String convert(String latitude_longitude) {
        // Works on the text. The part before the point is the degrees, the fraction times 60 gives
        // minutes, and that result's fraction times 60 gives seconds, each cut to the digits
        // before its point. For "24.75", .75 x 60 = 45.0 and .0 x 60 = 0.0, giving 24°45'0''. A
        // value with no point, or null, throws inside the try and returns null.
        try {
            String groups[] = latitude_longitude.replace(".", ";").split(";");
            Float min = 60 * Float.parseFloat("." + groups[1]);
            String mins[] = min.toString().replace(".", ";").split(";");
            Float sec = 60 * Float.parseFloat("." + mins[1]);
            String secs[] = sec.toString().replace(".", ";").split(";");
            return groups[0] + "°" + mins[0] + "'" + secs[0] + "''";
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Posts a cancel for the shown order's id. On success the map is cleared, a message offers to
     * call the owner_phone_2 number, and bookings reload; on failure the API error dialog is
     * shown.
     */
    private void onBookingCancel() {
        ProgressDialogFragment.show(getBaseActivity());
        GetBookingRequest request = new GetBookingRequest();
        request.orderId = order.id;
        CallbacksManager.CancelableCallback<BaseResponse> cancelableCallback =
                callbacksManager.new CancelableCallback<BaseResponse>() {
                    @Override
                    protected void onSuccess(BaseResponse baseResponse, Response response) {
                        if (googleMap != null)
                            googleMap.clear();
                        ProgressDialogFragment.hide(getBaseActivity());
                        DialogUtils.showMessageDialogWithOutTitle(getBaseActivity(),
                                Application.string(R.string.cancel_order_success_msg),
                                Application.string(R.string.call),
                                new DialogUtils.DialogCallBackAdapter() {
                                    @Override
                                    public void onPositiveClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        super.onPositiveClick(dialog, which);
                                        IntentBuilder.lunchDialerIntent(getBaseActivity(), Application.string(R.string.owner_phone_2));
                                    }
                                });
                        getCleanserBookings();
                    }

                    @Override
                    protected void onFailure(RetrofitError retrofitError) {
                        ProgressDialogFragment.hide(getBaseActivity());
                        DialogUtils.showAPiErrorDialog(getBaseActivity(), retrofitError);
                    }
                };
        apiFor(cancelableCallback).onBookingCancel(request, cancelableCallback);
    }

    /**
     * Posts a start for the shown order with the customer id, the order id and the cleanser's id;
     * only a success flag opens the start screen.
     */
    private void onBookingStart() {
        ProgressDialogFragment.show(getBaseActivity());
        GetBookingRequest request = new GetBookingRequest(CommonUtil.getIntValue(order.userID), order.id, String.valueOf(AccountUtils.getUserId()));
        CallbacksManager.CancelableCallback<BaseResponse> cancelableCallback =
                callbacksManager.new CancelableCallback<BaseResponse>() {
                    @Override
                    protected void onSuccess(BaseResponse baseResponse, Response response) {
                        ProgressDialogFragment.hide(getBaseActivity());
                        if (baseResponse.success) {
                            Intent i = IntentBuilder.buildOrderStartFragmentIntent(getBaseActivity());
                            Bundle extras = new Bundle();
                            extras.putParcelable("order_data", order);
                            i.putExtra("_bundle_extras", extras);
                            startActivity(i);
                        }
                    }

                    @Override
                    protected void onFailure(RetrofitError retrofitError) {
                        ProgressDialogFragment.hide(getBaseActivity());
                        DialogUtils.showAPiErrorDialog(getBaseActivity(), retrofitError);
                    }
                };
        apiFor(cancelableCallback).onBookingStart(request, cancelableCallback);
    }

    @Override
    protected void lastLocation(Location location) {
        if (googleMap != null) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            GoogleMapUtils.moveCamera(googleMap, latLng);
            if (currentMarker == null) {
                User user = AccountUtils.getUser();
                currentMarker = GoogleMapUtils.addMarker(googleMap, latLng, R.drawable.ic_driver_marker);
                googleMap.setInfoWindowAdapter(new MapInfoWindowAdapter(getBaseActivity(), user.getImage(),StringUtils.getFullName(user.firstName, user.lastName)));
                googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        currentMarker.showInfoWindow();
                        return true;
                    }
                });
            }

            GoogleMapUtils.updateMarkerPosition(currentMarker, latLng);
        }
    }

}
