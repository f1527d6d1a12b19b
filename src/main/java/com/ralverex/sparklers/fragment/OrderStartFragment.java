/*
 * Shows one booking to the driver and takes it through arrival, finish or cancellation. onCreate
 * reads the order, onViewCreated fills the detail panel and asks for the map, and once the map
 * tiles load the route from the driver to the customer is fetched and drawn inside a circle that
 * marks the destination. Each location fix from the base class moves the driver marker and, while
 * inside that circle and not yet arrived, plays an arrival sound. The arrived button first sends
 * the arrive request, which flips isArrived and records the start time, so the next tap sends the
 * finish request and then opens feedback.
 */
package com.ralverex.sparklers.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.ralverex.sparklers.Application;
import com.ralverex.sparklers.R;
import com.ralverex.sparklers.adapters.MapInfoWindowAdapter;
import com.ralverex.sparklers.communication.CallbacksManager;
import com.ralverex.sparklers.communication.event.OnBookingCancelEvent;
import com.ralverex.sparklers.communication.event.OnOrderFinishEvent;
import com.ralverex.sparklers.communication.network.requests.GetBookingRequest;
import com.ralverex.sparklers.communication.network.requests.LocationUpdateRequest;
import com.ralverex.sparklers.communication.network.response.BaseResponse;
import com.ralverex.sparklers.communication.network.response.GMapDirections;
import com.ralverex.sparklers.communication.network.response.Order;
import com.ralverex.sparklers.communication.network.response.User;
import com.ralverex.sparklers.materialintro.Focus;
import com.ralverex.sparklers.materialintro.FocusGravity;
import com.ralverex.sparklers.materialintro.MaterialIntroView;
import com.ralverex.sparklers.materialintro.PreferencesManager;
import com.ralverex.sparklers.utils.AccountUtils;
import com.ralverex.sparklers.utils.AudioPlayer;
import com.ralverex.sparklers.utils.BusProvider;
import com.ralverex.sparklers.utils.CommonUtil;
import com.ralverex.sparklers.utils.DateUtils;
import com.ralverex.sparklers.utils.DialogUtils;
import com.ralverex.sparklers.utils.GlideUtils;
import com.ralverex.sparklers.utils.GoogleMapUtils;
import com.ralverex.sparklers.utils.IntentBuilder;
import com.ralverex.sparklers.utils.LogUtils;
import com.ralverex.sparklers.utils.SparkleAnimation;
import com.ralverex.sparklers.utils.StringUtils;
import com.ralverex.sparklers.utils.TimeUtils;
import com.ralverex.sparklers.utils.ViewUtils;
import com.ralverex.sparklers.widgets.swipeselector.SwipeItem;
import com.ralverex.sparklers.widgets.swipeselector.SwipeSelector;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Relies on inherited location state (mLastLocation, latitude, longitude) and request helpers
 * (apiFor, callbacksManager, checkLocationSettings) from LocationUpdateFragment; lastLocation is
 * the hook through which new fixes reach this screen.
 */
public class OrderStartFragment extends LocationUpdateFragment implements View.OnClickListener, OnMapReadyCallback {

    private static final String TAG = "OrderStartFragment";
    /**
     * Null until onMapReady runs; the map type menu is only added after the tiles load, so menu
     * handlers see a set map.
     */
    private GoogleMap googleMap;
    private Order order;
    private ImageView userImage;
    /**
     * Set only when the arrive request succeeds; showJobComplete reads it, and the
     * arrive-then-finish order of the button keeps it set before finish is reached.
     */
    private Calendar arriveCal;
    /**
     * False until the arrive request succeeds; it picks which request the arrived button sends and
     * stops the arrival toast and sound from repeating after arrival.
     */
    private boolean isArrived;
    private TextView arrived;
    /**
     * Driver marker, created lazily by whichever runs first of the map-loaded callback and
     * lastLocation, so both check for null before adding.
     */
    private Marker currentMarker;
    /**
     * Non-null exactly while a schedule exists; the null checks in onViewCreated and onResume use
     * it to avoid starting a second timer.
     */
    private Timer timer;
    /**
     * Kept so a redrawn route can remove the previous line first, leaving one route on the map.
     */
    private Polyline newPolyline;
    /**
     * Destination area drawn once the map loads; lastLocation skips the arrival check while it is
     * still null.
     */
    private Circle mCircle;

    @Override
    public String getToolBarTile() {
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every later method dereferences order, so the fragment must be created with arguments
        // holding a parcelable under "order_data".
        order = getArguments().getParcelable("order_data");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_start, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This button does not call; its click opens the cancel-booking confirmation in onClick.
        view.findViewById(R.id.callwhatsapp).setOnClickListener(this);

        initMap();

        SwipeSelector selector = view.findViewById(R.id.sizeSelector);
        // The selector gets two fixed items; nothing here is taken from the order.
        selector.setItems(new SwipeItem(-1, "Honda City", "LHR 2323"),
                new SwipeItem(0, "Toyota Passo", "ISB 3456"));

        ViewUtils.setupSlidingUpPanelLayout(view);

        arrived = view.findViewById(R.id.arrived);
        arrived.setOnClickListener(this);
        arrived.setVisibility(View.VISIBLE);


        view.findViewById(R.id.location).setOnClickListener(this);
        view.findViewById(R.id.navigation).setOnClickListener(this);
        view.findViewById(R.id.call).setOnClickListener(this);


        // Runs after the arrived button is bound, and fills the panel from the order read in
        // onCreate.
        initUi(view);

        // A view made again (back stack) keeps the timer already running.
        if (timer == null) {
            reScheduleTimer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only schedules when no timer exists, so together with onViewCreated at most one timer
        // runs.
        if (isResumed() && timer == null) {
            reScheduleTimer();
        }
    }

    private void reScheduleTimer() {
        timer = new Timer();
        // First run after 18 seconds (18 * 1000 ms), then every 18 seconds, on the Timer's own
        // thread rather than the UI thread.
        timer.schedule(new LocationTimerTask(), 18 * 1000, 18 * 1000);
    }

    private void initUi(View view) {

        SparkleAnimation.applyBubbleAnimation(view.findViewById(R.id.arrow), 0.85f, 1.1f);
        userImage = view.findViewById(R.id.userImage);

        TextView date = view.findViewById(R.id.date);
        TextView price = view.findViewById(R.id.price);
        TextView time = view.findViewById(R.id.time);
        TextView address = view.findViewById(R.id.address);
        TextView packageName = view.findViewById(R.id.package_name);
        TextView userName = view.findViewById(R.id.userName);


        // The same booking time string feeds both the date and the time label.
        String strDate = order.bookingTime;
        date.setText(DateUtils.getOrderDate(strDate));
        time.setText(DateUtils.getOrderTime(strDate));
        address.setText(order.location);

        price.setText(Application.string(R.string.value_price, order.price));

        packageName.setText(order.getPackages());
        userName.setText(order.getUserName());
        // The image address is the user's image name appended to a fixed base path, with
        // ic_person_black passed as the drawable argument.
        GlideUtils.setCircleImage(getBaseActivity(), userImage, "http://images.example/api/images/" + order.user.getImage(), ResourcesCompat.getDrawable(Application.resources(), R.drawable.ic_person_black, null));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        PreferencesManager preferencesManager = new PreferencesManager(Application.context());
        // Clears what the intro library stored under TAG, the same usage id given to the intro
        // shown after arrival.
        preferencesManager.reset(TAG);

        // Purge and cancel stop further runs; nulling keeps the timer null checks consistent with
        // there being no schedule.
        if (timer != null) {
            timer.purge();
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.arrived:
                // With no fix yet, no request is sent; the base class is asked to build and check
                // location settings instead, and the user must tap again. The location and
                // navigation cases use the same guard.
                if (mLastLocation == null) {
                    buildLocationSettingsRequest();
                    checkLocationSettings();
                    return;
                }
                // Two-stage button: arrive while isArrived is false, finish once it is true.
                if (isArrived)
                    onBookingFinish();
                else
                    onBookingArrive();
                break;
            case R.id.call:
                IntentBuilder.lunchDialerIntent(getBaseActivity(), order.user.phoneNumber);
                break;
            case R.id.callwhatsapp:
                // Only the positive button cancels; the negative one just closes the dialog.
                DialogUtils.showErrorDialogWithTitle(getBaseActivity(), Application.string(R.string.cancel_order), Application.string(R.string.cancel_order_msg), Application.string(R.string.yes), Application.string(R.string.no), new DialogUtils.DialogCallBackAdapter() {
                    @Override
                    public void onPositiveClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        super.onPositiveClick(dialog, which);
                        dialog.dismiss();
                        onBookingCancel();
                    }
                });
                break;
            case R.id.location:
                if (mLastLocation == null) {
                    buildLocationSettingsRequest();
                    checkLocationSettings();
                    return;
                }
                getLastLocation();
                break;
            case R.id.navigation:
                if (mLastLocation == null) {
                    buildLocationSettingsRequest();
                    checkLocationSettings();
                    return;
                }
                // Launches navigation from the inherited latitude/longitude to the order
                // coordinates, which are stored as strings and parsed with getDoubleValue.
                GoogleMapUtils.lunchGoogleMapApplication(getBaseActivity(), new LatLng(latitude, longitude), new LatLng(CommonUtil.getDoubleValue(order.latitude), CommonUtil.getDoubleValue(order.longitude)));
                break;
        }

    }


    /**
     * Sends only the order id. On success the map is cleared, OnBookingCancelEvent is posted on
     * the bus for other subscribers, and the screen closes; on failure the API error is shown. The
     * progress dialog shown first is hidden on both paths.
     */
    private void onBookingCancel() {
        ProgressDialogFragment.show(getBaseActivity());
        GetBookingRequest request = new GetBookingRequest();
        request.orderId = order.id;
        CallbacksManager.CancelableCallback callback = callbacksManager.new CancelableCallback<BaseResponse>() {
            @Override
            protected void onSuccess(BaseResponse baseResponse, Response response) {
                if (googleMap != null)
                    googleMap.clear();
                ProgressDialogFragment.hide(getBaseActivity());
                BusProvider.getInstance().post(new OnBookingCancelEvent());
                finish();
                Application.toast(R.string.cancel_order_success_msg);
            }

            @Override
            protected void onFailure(RetrofitError error) {
                ProgressDialogFragment.hide(getBaseActivity());
                DialogUtils.showAPiErrorDialog(getBaseActivity(), error);
            }
        };
        apiFor(callback).onBookingCancel(request, callback);
    }

    private void onBookingArrive() {
        ProgressDialogFragment.show(getBaseActivity());
        // Carries the customer id parsed to int, the order id, and the signed-in account's id as a
        // string; onBookingFinish sends the same shape.
        GetBookingRequest request = new GetBookingRequest(CommonUtil.getIntValue(order.userID), order.id, String.valueOf(AccountUtils.getUserId()));
        CallbacksManager.CancelableCallback callback = callbacksManager.new CancelableCallback<BaseResponse>() {
            @Override
            protected void onSuccess(BaseResponse baseResponse, Response response) {
                ProgressDialogFragment.hide(getBaseActivity());
                // A response with success false only hides the progress dialog, leaving the button
                // on arrive so the user can retry.
                if (baseResponse.success) {
                    isArrived = true;
                    arrived.setText(R.string.finish);
                    // Allowed job time is 30 minutes per car, e.g. numberOfCars "3" gives 90,
                    // shown in the intro text between the two string resources.
                    int mins = CommonUtil.getIntValue(order.numberOfCars) * 30;
                    // The intro highlights the customer image and is recorded under TAG, which
                    // onDestroy resets.
                    new MaterialIntroView.Builder(getBaseActivity())
                            .enableDotAnimation(true)
                            .enableIcon(false)
                            .setFocusGravity(FocusGravity.CENTER)
                            .setFocusType(Focus.NORMAL)
                            .setMaskColor(R.color.colorPrimary)
                            .dismissOnTouch(true)
                            .setDelayMillis(0)
                            .setTargetPadding(150)
                            .enableFadeAnimation(true)
                            .performClick(true)
                            .setTextColor(Color.RED)
                            .setInfoText(String.format(Locale.getDefault(), "%s %s %s", Application.string(R.string.your_have), mins, Application.string(R.string.job_time_arrive_msg)))
                            .setTarget(userImage)
                            .setUsageId(TAG)
                            .show();
                    // Start of the job; showJobComplete measures from this moment.
                    arriveCal = Calendar.getInstance();
                }
            }

            @Override
            protected void onFailure(RetrofitError error) {
                ProgressDialogFragment.hide(getBaseActivity());
                DialogUtils.showAPiErrorDialog(getBaseActivity(), error);
            }
        };
        apiFor(callback).onBookingArrive(request, callback);
    }

    private void showJobComplete() {
        Calendar finishCal = Calendar.getInstance();
        // Difference between arrival and now, formatted with millisToLongDHMS into the completion
        // message.
        long diff = TimeUtils.timeDiff(arriveCal.getTime(), finishCal.getTime());
        DialogUtils.showMessageDialogWithOutTitle(getBaseActivity(), String.format(Locale.getDefault(), "%s %s %s", Application.string(R.string.you_took), TimeUtils.millisToLongDHMS(diff), Application.string(R.string.job_time_finish_msg)), Application.string(R.string.ok), new DialogUtils.DialogCallBackAdapter() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                super.onDismiss(dialog);
                Intent intent = IntentBuilder.buildFeedBackFragmentIntent(getBaseActivity());
                Bundle extras = new Bundle();
                // The feedback screen receives the same order, wrapped in a bundle under
                // "_bundle_extras".
                extras.putParcelable("order_data", order);
                intent.putExtra("_bundle_extras", extras);
                startActivity(intent);
                finish();
            }
        });
    }

    private void onBookingFinish() {
        ProgressDialogFragment.show(getBaseActivity());
        GetBookingRequest request = new GetBookingRequest(CommonUtil.getIntValue(order.userID), order.id, String.valueOf(AccountUtils.getUserId()));
        CallbacksManager.CancelableCallback callback = callbacksManager.new CancelableCallback<BaseResponse>() {
            @Override
            protected void onSuccess(BaseResponse baseResponse, Response response) {
                ProgressDialogFragment.hide(getBaseActivity());
                // OnOrderFinishEvent is posted before the completion dialog, so subscribers learn
                // of it even if the dialog is dismissed later.
                if (baseResponse.success) {
                    isArrived = true;
                    arrived.setText(R.string.finish);
                    BusProvider.getInstance().post(new OnOrderFinishEvent());
                    showJobComplete();
                }
            }

            @Override
            protected void onFailure(RetrofitError error) {
                ProgressDialogFragment.hide(getBaseActivity());
                DialogUtils.showAPiErrorDialog(getBaseActivity(), error);
            }
        };
        apiFor(callback).onBookingFinish(request, callback);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only reached after onMapLoaded calls setHasOptionsMenu(true), so map type items appear
        // once the map is usable.
        inflater.inflate(R.menu.map_type, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.roadMap:
                GoogleMapUtils.setMapType(googleMap, GoogleMap.MAP_TYPE_NORMAL);
                break;
            case R.id.satelliteMap:
                GoogleMapUtils.setMapType(googleMap, GoogleMap.MAP_TYPE_SATELLITE);
                break;
            case R.id.hybridMap:
                GoogleMapUtils.setMapType(googleMap, GoogleMap.MAP_TYPE_HYBRID);
                break;
            case R.id.terrainMap:
                GoogleMapUtils.setMapType(googleMap, GoogleMap.MAP_TYPE_TERRAIN);
                break;
        }
        // Always falls through to super and returns its result, even for handled items.
        return super.onOptionsItemSelected(item);
    }

    protected void initMap() {
        // The layout must contain a SupportMapFragment with id mapFragment as a child fragment;
        // the cast and call depend on it.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapFragment);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // Gestures stay off until tiles load; setUpMap turns them back on in onMapLoaded, so the
        // user cannot move the map before the route is requested.
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        this.googleMap.setMyLocationEnabled(false);
        googleMap.getUiSettings().setScrollGesturesEnabled(false);
        googleMap.getUiSettings().setZoomGesturesEnabled(false);
        googleMap.getUiSettings().setRotateGesturesEnabled(false);
        setUpMap();
    }

    private void setUpMap() {
        if (googleMap != null && getActivity() != null) {
            googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    googleMap.getUiSettings().setScrollGesturesEnabled(true);
                    googleMap.getUiSettings().setZoomGesturesEnabled(true);
                    googleMap.getUiSettings().setRotateGesturesEnabled(true);
                    setHasOptionsMenu(true);
                    LatLng currentLatLng;
                    // Without a fix yet, the origin falls back to the location stored with the
                    // account.
                    if (mLastLocation == null) {
                        LocationUpdateRequest req = AccountUtils.getUserLocation();
                        currentLatLng = new LatLng(req.latitude, req.longitude);
                    } else
                        currentLatLng = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());

                    // isDrawRoute is true, so a successful response draws the route.
                    findDirections(currentLatLng.latitude, currentLatLng.longitude, CommonUtil.getDoubleValue(order.latitude), CommonUtil.getDoubleValue(order.longitude), "driving", true);


                    // This circle is the arrival area tested in lastLocation.
                    mCircle = GoogleMapUtils.drawCircleOnGoogleMap(googleMap, new LatLng(CommonUtil.getDoubleValue(order.latitude), CommonUtil.getDoubleValue(order.longitude)));

                    GoogleMapUtils.moveCamera(googleMap, currentLatLng);
                    // The marker may already exist if a fix arrived before the tiles finished
                    // loading.
                    if (currentMarker == null) {
                        currentMarker = GoogleMapUtils.addMarker(googleMap, currentLatLng, R.drawable.ic_driver_marker);
                    }
                    currentMarker.setPosition(currentLatLng);
                }
            });
        }
    }

    @Override
    protected void lastLocation(Location objLocation) {
        // Every fix recenters the camera on the driver and moves the driver marker.
        final LatLng currentLatLng = new LatLng(objLocation.getLatitude(), objLocation.getLongitude());
        GoogleMapUtils.moveCamera(googleMap, currentLatLng);

        if (currentMarker == null) {
            currentMarker = GoogleMapUtils.addMarker(googleMap, currentLatLng, R.drawable.ic_driver_marker);
        }
        GoogleMapUtils.updateMarkerPosition(currentMarker, currentLatLng);

        if (mCircle != null) {
            // Get distance of points from the current location
            float[] distance = new float[2];

            // distanceBetween writes the distance in meters to distance[0]; e.g. 80 m against a
            // 100 m radius counts as inside.
            Location.distanceBetween(objLocation.getLatitude(), objLocation.getLongitude(), mCircle.getCenter().latitude, mCircle.getCenter().longitude, distance);

            if (distance[0] < mCircle.getRadius()) {

                // The button is made visible again inside the area.
                arrived.setVisibility(View.VISIBLE);

                // While isArrived is false, each fix inside the circle repeats the toast and
                // sound.
                if (!isArrived) {
                    Application.toast(R.string.you_have_arrived);

                    Uri uri;
                    // The Arabic clip is chosen when the button's layout direction is
                    // right-to-left, otherwise the English one.
                    if (!ViewUtils.isRTL(arrived))
                        uri = Uri.parse("android.resource://" + Application.packageName() + "/" + R.raw.arrived_en);
                    else
                        uri = Uri.parse("android.resource://" + Application.packageName() + "/" + R.raw.arrived_ar);
                    AudioPlayer.getInstance(getBaseActivity())
                            .play(uri);
                }

            }
        }
    }

    /**
     * Runs on the timer thread every 18 seconds.
     */
    private class LocationTimerTask extends TimerTask {
        @Override
        public void run() {
            // Acts only when there is no location; with a fix, each run does nothing.
            if (getLocation() == null) {
                checkLocationSettings();
            }
        }
    }


    public void findDirections(double fromPositionDoubleLat, double fromPositionDoubleLong,
                               double toPositionDoubleLat, double toPositionDoubleLong, String mode, boolean isDrawRoute) {
        // Origin and destination are "lat,lng" strings built from the doubles, e.g. 31.5 and 74.3
        // give "31.5,74.3".
        Map<String, String> map = new HashMap<>();
        map.put("origin", fromPositionDoubleLat + "," + fromPositionDoubleLong);
        map.put("destination", toPositionDoubleLat + "," + toPositionDoubleLong);
        map.put("mode", mode);
        map.put("units", "metric");
        map.put("sensor", "false");


        CallbacksManager.CancelableCallback callback = callbacksManager.new CancelableCallback<GMapDirections>() {
            @Override
            protected void onSuccess(GMapDirections directions, Response response) {
                if (isDrawRoute) ProgressDialogFragment.hide(getBaseActivity());
                // The route is drawn only when the status equals "Ok", ignoring case, and
                // isDrawRoute is set; other statuses are dropped without a message.
                if (directions.status.equalsIgnoreCase("Ok") && isDrawRoute)
                    onRouteDirection(directions);
            }

            @Override
            protected void onFailure(RetrofitError error) {
                // Failures are only logged; no route appears and no dialog is shown.
                LogUtils.LOGE(">>Direc", "Exception", error);
                if (isDrawRoute) ProgressDialogFragment.hide(getBaseActivity());
            }
        };
        apiForGMap(callback).getDirection("YOUR_DIRECTIONS_API_KEY", map, callback);
    }

    private void onRouteDirection(GMapDirections directions) {

        // Uses the first route's encoded overview line only.
        String strPoly = directions.routes.get(0).overviewPolyline.points;
        if (googleMap != null) {
            PolylineOptions options = new PolylineOptions().width(8).color(Color.RED);
            // Decoded points are added in order, then the order location is appended so the line
            // ends exactly at the customer.
            ArrayList<LatLng> list = GoogleMapUtils.decodePoly(strPoly);
            for (int i = 0; i < list.size(); i++) {
                options.add(list.get(i));
            }
            if (newPolyline != null)
                newPolyline.remove();
            LatLng latLng = new LatLng(CommonUtil.getDoubleValue(order.latitude), CommonUtil.getDoubleValue(order.longitude));
            options.add(latLng);
            newPolyline = googleMap.addPolyline(options);
            // Asks the base class for the last fix so the driver marker is refreshed after
            // drawing.
            getLastLocation();

            // Camera bounds span from the first leg's start to the customer location.
            GMapDirections.LatLong latLongStart = directions.routes.get(0).legs.get(0).start_location;
            LatLng from = new LatLng(latLongStart.lat, latLongStart.lng);

            LatLngBounds bounds = GoogleMapUtils.createLatLngBoundsObject(from, latLng);
            googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                }
            });


            // Defaults to 10 px; with a view, 10% of its smaller side, e.g. a 1080x1920 view gives
            // 108 px.
            int padding = 10; // offset from the map edges in pixels
            if (getView() != null)
                padding = (int) (Math.min(getView().getWidth(), getView().getHeight()) * 0.1);

            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
            // A customer marker is added each time a route is drawn.
            Marker marker = GoogleMapUtils.addMarker(googleMap, latLng, R.drawable.ic_user_marker);

            // The default info window shows the customer's image and name.
            googleMap.setInfoWindowAdapter(new MapInfoWindowAdapter(getBaseActivity(), order.user.getImage(), order.user.name));


            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker clickedMarker) {
                    // Markers are matched by id: the customer marker shows the customer's window;
                    // any other marker shows the signed-in user's name and image over the driver
                    // marker.
                    if (clickedMarker.getId().equals(marker.getId())) {
                        googleMap.setInfoWindowAdapter(new MapInfoWindowAdapter(getBaseActivity(), order.user.getImage(), order.user.name));
                        marker.showInfoWindow();
                    } else {
                        User user = AccountUtils.getUser();
                        googleMap.setInfoWindowAdapter(new MapInfoWindowAdapter(getBaseActivity(), user.getImage(), StringUtils.getFullName(user.firstName, user.lastName)));
                        currentMarker.showInfoWindow();
                    }
                    // Returning true consumes the click, so the map's default marker handling does
                    // not run.
                    return true;
                }
            });
        }
    }

}
