/*
 * Shows a driver an incoming wash order: its booking time, date, price, packages and cars, a map
 * with the driving route to the customer, and a countdown. onCreate reads the Order from the
 * arguments, initView fills the views and asks for the map, and onMapReady leads through setUpMap
 * to findDirections from the driver's position to the order's coordinates. A successful directions
 * reply goes to onRouteDirection, which draws the route and markers and then calls
 * setMinAndDistance to start the countdown. When the countdown ends the screen closes. The static
 * isVisible flag and a shared-preference flag record whether this screen is showing: they are set
 * in onCreate and cleared on countdown end or onDestroy.
 */
package com.ralverex.sparklers.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.ralverex.sparklers.Application;
import com.ralverex.sparklers.MainActivity;
import com.ralverex.sparklers.R;
import com.ralverex.sparklers.adapters.MapInfoWindowAdapter;
import com.ralverex.sparklers.communication.CallbacksManager;
import com.ralverex.sparklers.communication.network.requests.LocationUpdateRequest;
import com.ralverex.sparklers.communication.network.response.Cars;
import com.ralverex.sparklers.communication.network.response.GMapDirections;
import com.ralverex.sparklers.communication.network.response.Order;
import com.ralverex.sparklers.communication.network.response.User;
import com.ralverex.sparklers.utils.AccountUtils;
import com.ralverex.sparklers.utils.AudioPlayer;
import com.ralverex.sparklers.utils.CommonUtil;
import com.ralverex.sparklers.utils.DateUtils;
import com.ralverex.sparklers.utils.GoogleMapUtils;
import com.ralverex.sparklers.utils.LogUtils;
import com.ralverex.sparklers.utils.SharedPrefUtil;
import com.ralverex.sparklers.utils.StringUtils;
import com.ralverex.sparklers.widgets.PathwayButton;
import com.ralverex.sparklers.widgets.swipeselector.SwipeItem;
import com.ralverex.sparklers.widgets.swipeselector.SwipeSelector;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Location state comes from the parent class, not from this class: mLastLocation, latitude,
 * longitude, checkLocationSettings, getLastLocation and the lastLocation callback. So do the
 * network helpers callbacksManager and apiForGMap.
 */
public class OrderAcceptFragment extends LocationCheckFragment implements View.OnClickListener, OnMapReadyCallback {

    /**
     * Set once in onCreate and read by almost every method here, from the labels and the car list
     * to the map coordinates and the customer info window.
     */
    private Order order;
    private LinearLayout timerMsg;
    private CountdownView countdownView;
    private AppCompatTextView text;
    private GoogleMap googleMap;
    private PathwayButton accept;
    private User mUser;
    /**
     * The driver's map marker. It is created lazily in three places and set back to null in
     * setUpMapAgain after the map is cleared, so a fresh one is added.
     */
    private Marker currentMarker;
    /**
     * Becomes true once onRouteDirection has drawn a route.
     */
    private boolean isRoutDrawn;
    private TextView min, distance;
    /**
     * Static, so one value is shared by every instance. It is true from onCreate until the
     * countdown ends or the fragment is destroyed, and it mirrors the preference stored under the
     * class's simple name.
     */
    public static boolean isVisible;
    /**
     * The route line now on the map. It is removed before a new line is added, so repeated redraws
     * don't stack lines.
     */
    private Polyline newPolyline;

    {
        // An instance initializer runs before the constructor body, so the logged-in user is read
        // each time a fragment object is created.
        mUser = AccountUtils.getUser();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Two argument keys are accepted. A parcelable under "order_data" wins, otherwise the
        // value under "data" is cast. If neither key is present, order stays null and initView
        // fails on it.
        if (bundle.containsKey("order_data"))
            order = bundle.getParcelable("order_data");
        else
            order = (Order) bundle.get("data");

        isVisible = true;
        SharedPrefUtil.setBoolean(OrderAcceptFragment.class.getSimpleName(), true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_accept, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);
    }

    private void initView(View view) {
        countdownView = (CountdownView) view.findViewById(R.id.countdownView);
        timerMsg = (LinearLayout) view.findViewById(R.id.timerMsg);
        text = (AppCompatTextView) view.findViewById(R.id.text);

        // One SwipeItem is built per car, in list order, from its id, make, plate and picture. A
        // null or empty car list hides the selector instead.
        SwipeSelector carSelector = (SwipeSelector) view.findViewById(R.id.sizeSelector);
        if (order.cars != null && order.cars.size() > 0) {
            SwipeItem carItems[] = new SwipeItem[order.cars.size()];

            for (int i = 0; i < order.cars.size(); i++) {
                Cars car = order.cars.get(i);
                carItems[i] = new SwipeItem(car.id, car.madeBy, car.numberPlate, car.picture);
            }

            carSelector.setItems(carItems);
        } else {
            carSelector.setVisibility(View.GONE);
        }
        // The map arrives asynchronously through onMapReady, so route drawing starts some time
        // after the rest of the views are filled here.
        initMap();
        accept = (PathwayButton) view.findViewById(R.id.accept);
        accept.setOnClickListener(this);
        view.findViewById(R.id.location).setOnClickListener(this);
        view.findViewById(R.id.navigation).setOnClickListener(this);
        accept.setVisibility(View.VISIBLE);
        min = (TextView) view.findViewById(R.id.min);
        distance = (TextView) view.findViewById(R.id.distance);
        TextView tvPackage = (TextView) view.findViewById(R.id.package_name);
        TextView time = (TextView) view.findViewById(R.id.time);
        time.setText(DateUtils.getOrderTime(order.bookingTime));
        TextView date = (TextView) view.findViewById(R.id.date);
        date.setText(DateUtils.getOrderDate(order.bookingTime));
        TextView price = (TextView) view.findViewById(R.id.price_car);
        // The price and car count come from two formatted resource strings joined by a slash, for
        // example a price string, then "/", then a car-count string.
        price.setText(Application.string(R.string.value_price, order.price) + "/" + Application.string(R.string.value_car, order.numberOfCars));
        tvPackage.setText(order.getPackages());
    }

    /**
     * Shows the leg's human-readable duration and distance exactly as the directions reply gives
     * them. The numeric duration is turned into minutes by getTripDuration to find when the driver
     * must leave.
     */
    private void setMinAndDistance(GMapDirections.Leg leg) {
        min.setText(leg.duration.text);
        distance.setText(leg.distance.text);
        int durationInMin = UpComingSparkleFragment.getTripDuration(leg.duration.value);
        Calendar countdownEnd = Calendar.getInstance();
        Calendar now = Calendar.getInstance();
        // The booking time is parsed as GMT. Changing the zone keeps the same instant and only
        // changes how fields read. If getTripDuration gives 25, a 10:00 GMT booking moves to 09:35
        // GMT, read in the device zone. The countdown runs from now until then.
        countdownEnd.setTime(DateUtils.stringtoDate(order.bookingTime, DateUtils.FORMAT_LONG_INPUT, DateUtils.GMT));
        countdownEnd.setTimeZone(TimeZone.getDefault());
        countdownEnd.add(Calendar.MINUTE, -durationInMin);
        // The difference is in milliseconds and integer division truncates it to whole seconds,
        // e.g. 125,900 ms gives 125 s, which setUpTimer expects.
        setUpTimer((countdownEnd.getTimeInMillis() - now.getTimeInMillis()) / 1000);
    }

    /**
     * Builds an android.resource URI from the app package name and the raw resource id, and plays
     * it through the shared AudioPlayer instance.
     */
    private void playAlarm(final int id) {
        //using Resource Id
        Uri uri = Uri.parse("android.resource://" + Application.packageName() + "/" + id);
        AudioPlayer.getInstance(getBaseActivity()).play(uri);
        AudioPlayer.getInstance(getBaseActivity()).setCompleteListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
            }
        });

    }

    /**
     * timer is in seconds. The end listener closes the screen, and the interval listener runs
     * every 1000 ms.
     */
    private void setUpTimer(long timer) {
        countdownView.setVisibility(View.VISIBLE);
        countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
            @Override
            public void onEnd(CountdownView cv) {
                // Both visibility flags are cleared before finish so other code stops treating
                // this order screen as open.
                isVisible = false;
                SharedPrefUtil.setBoolean(OrderAcceptFragment.class.getSimpleName(), false);
                finish();
            }
        });
        countdownView.setOnCountdownIntervalListener(1000, new CountdownView.OnCountdownIntervalListener() {
            @Override
            public void onInterval(CountdownView cv, long remainTime) {

                // remainTime is in milliseconds and the division truncates, so this matches while
                // 15,000 to 15,999 ms remain. With a one-second interval that plays the ticking
                // sound about once, roughly fifteen seconds before the end.
                if ((remainTime / 1000) == 15) {
                    playAlarm(R.raw.tick_tock);
                }
            }
        });
        // seconds to milliseconds
        countdownView.start(timer * 1000);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu appears only after setHasOptionsMenu(true), which is called once the map has
        // loaded.
        inflater.inflate(R.menu.menu_accept, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, whatever its id, redraws the map, route and driver marker.
        setUpMapAgain();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Each of the three buttons needs a location fix first. Without one, checkLocationSettings
        // runs instead. Accept opens MainActivity and closes this screen. Location asks for a new
        // fix, which arrives in lastLocation. Navigation opens external directions from the
        // inherited latitude and longitude to the order's coordinates.
        switch (v.getId()) {
            case R.id.accept:
                if (mLastLocation == null)
                    checkLocationSettings();
                else {
                    startActivity(new Intent(getActivity(), MainActivity.class));
                    finish();
                }
                break;
            case R.id.location:
                if (mLastLocation == null)
                    checkLocationSettings();
                else {
                    getLastLocation();
                }
                break;
            case R.id.navigation:
                if (mLastLocation == null)
                    checkLocationSettings();
                else
                    GoogleMapUtils.lunchGoogleMapApplication(getBaseActivity(), new LatLng(latitude, longitude), new LatLng(CommonUtil.getDoubleValue(order.latitude), CommonUtil.getDoubleValue(order.longitude)));
                break;
        }
    }

    /**
     * The map is a child fragment in this layout. getMapAsync later calls onMapReady on this
     * fragment.
     */
    protected void initMap() {
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapFragment);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        this.googleMap = googleMap;
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        // Without location permission Google Maps throws on the my-location layer, so it stays off.
        if (hasLocationPermission())
            this.googleMap.setMyLocationEnabled(true);
        // Drawing can start only now, because setUpMap does nothing while googleMap is still null.
        setUpMap();

    }

    /**
     * Clears the map, then defers gestures, menu, route request and driver marker to the
     * map-loaded callback so they run once the map has rendered. The guard skips work before
     * onMapReady or after the fragment has left its activity.
     */
    private void setUpMap() {
        if (googleMap != null && getActivity() != null) {
            googleMap.clear();
            googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {

                    googleMap.getUiSettings().setScrollGesturesEnabled(true);
                    googleMap.getUiSettings().setZoomGesturesEnabled(true);
                    googleMap.getUiSettings().setRotateGesturesEnabled(true);
                    setHasOptionsMenu(true);
                    LatLng driverLatLng;
                    // Without a live fix, the last saved user location is used.
                    if (mLastLocation == null) {
                        LocationUpdateRequest loc = AccountUtils.getUserLocation();
                        driverLatLng = new LatLng(loc.latitude, loc.longitude);
                    } else {
                        driverLatLng = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
                    }
                    // Driver position is the origin and the order's coordinates are the
                    // destination, in driving mode. Passing true shows the progress dialog and
                    // draws the route on success.
                    findDirections(driverLatLng.latitude, driverLatLng.longitude, CommonUtil.getDoubleValue(order.latitude),
                            CommonUtil.getDoubleValue(order.longitude), "driving", true);

                    GoogleMapUtils.moveCamera(googleMap, driverLatLng);
                    // A marker is created only when none is held. Otherwise the existing one is
                    // moved.
                    if (currentMarker == null) {
                        currentMarker = GoogleMapUtils.addMarker(googleMap, driverLatLng, R.drawable.ic_driver_marker);
                    }
                    currentMarker.setPosition(driverLatLng);
                }
            });

        }
    }

    /**
     * Repeats setUpMap's steps at once instead of waiting for the map-loaded callback. It also
     * doesn't enable the options menu, since it is only reached from that menu.
     */
    private void setUpMapAgain() {
        if (googleMap != null && getActivity() != null) {
            // clear removes the driver marker too, so it is added again below.
            googleMap.clear();
            currentMarker = null;
            googleMap.getUiSettings().setScrollGesturesEnabled(true);
            googleMap.getUiSettings().setZoomGesturesEnabled(true);
            googleMap.getUiSettings().setRotateGesturesEnabled(true);
            LatLng driverLatLng;
            if (mLastLocation == null) {
                LocationUpdateRequest loc = AccountUtils.getUserLocation();
                driverLatLng = new LatLng(loc.latitude, loc.longitude);
            } else {
                driverLatLng = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
            }
            findDirections(driverLatLng.latitude, driverLatLng.longitude, CommonUtil.getDoubleValue(order.latitude),
                    CommonUtil.getDoubleValue(order.longitude), "driving", true);

            GoogleMapUtils.moveCamera(googleMap, driverLatLng);
            if (currentMarker == null) {
                currentMarker = GoogleMapUtils.addMarker(googleMap, driverLatLng, R.drawable.ic_driver_marker);
            }
            currentMarker.setPosition(driverLatLng);

        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        isVisible = false;
        AudioPlayer.getInstance(getBaseActivity()).clear();
        SharedPrefUtil.setBoolean(OrderAcceptFragment.class.getSimpleName(), false);
    }


    /**
     * Builds the directions query, with origin and destination as "lat,lng" strings, e.g.
     * "24.7,46.6", plus mode, metric units and sensor=false. When isDrawRoute is true, the
     * progress dialog is shown here and hidden on both success and failure.
     */
    public void findDirections(double fromPositionDoubleLat, double fromPositionDoubleLong, double toPositionDoubleLat, double toPositionDoubleLong, String mode, final boolean isDrawRoute) {
        if (isDrawRoute)
            ProgressDialogFragment.show(getBaseActivity());
        HashMap<String, String> map = new HashMap<>();
        map.put("origin", fromPositionDoubleLat + "," + fromPositionDoubleLong);
        map.put("destination", toPositionDoubleLat + "," + toPositionDoubleLong);
        map.put("mode", mode);
        map.put("units", "metric");
        map.put("sensor", "false");
        CallbacksManager.CancelableCallback callback = callbacksManager.new CancelableCallback<GMapDirections>() {
            @Override
            protected void onSuccess(GMapDirections urlDirections, Response response) {
                if (isDrawRoute)
                    ProgressDialogFragment.hide(getBaseActivity());
                // Only a status of "Ok", in any letter case, is drawn. Any other status just hides
                // the dialog, so no route, markers or countdown appear.
                if (urlDirections.status.equalsIgnoreCase("Ok")) {
                    if (isDrawRoute) {
                        onRouteDirection(urlDirections);
                    }
                }
            }

            @Override
            protected void onFailure(RetrofitError error) {
                LogUtils.LOGE(">>Direc", "Exception", error);
                if (isDrawRoute)
                    ProgressDialogFragment.hide(getBaseActivity());
            }
        };
        apiForGMap(callback).
                getDirection("YOUR_DIRECTIONS_KEY", map, callback);
    }

    /**
     * Expects at least one route with at least one leg. It uses the first route's overview line
     * and the first leg's start point and duration.
     */
    private void onRouteDirection(GMapDirections urlDirections) {
        String encodeString = urlDirections.routes.get(0).overviewPolyline.points;
        if (googleMap != null) {
            PolylineOptions polylineOptions = new PolylineOptions().width(8).color(Color.RED);
            ArrayList<LatLng> list = GoogleMapUtils.decodePoly(encodeString);
            for (int i = 0; i < list.size(); i++) {
                polylineOptions.add(list.get(i));
            }
            if (newPolyline != null)
                newPolyline.remove();

            LatLng orderLatLng = new LatLng(CommonUtil.getDoubleValue(order.latitude), CommonUtil.getDoubleValue(order.longitude));
            // The order location is added as the last point so the line ends exactly at the
            // customer's pin, not only where the encoded route stops.
            polylineOptions.add(orderLatLng);

            newPolyline = googleMap.addPolyline(polylineOptions);

            // Asks for a fresh fix, and lastLocation then moves the driver marker to it.
            getLastLocation();
            GMapDirections.LatLong start_location = urlDirections.routes.get(0).legs.get(0).start_location;
            LatLng latLng = new LatLng(start_location.lat, start_location.lng);
            LatLngBounds bounds = GoogleMapUtils.createLatLngBoundsObject(latLng, orderLatLng);
            googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

                @Override
                public void onCameraChange(CameraPosition arg0) {
                }
            });
            int padding = 10; // offset from edges of the map in pixels
            if (getView() != null)
                padding = (int) (0.10 * Math.min(getView().getWidth(), getView().getHeight()));
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
            final Marker userMarker = GoogleMapUtils.addMarker(googleMap, orderLatLng, R.drawable.ic_user_marker);
            // The info window starts with the customer's image and name, matching the customer
            // marker.
            googleMap.setInfoWindowAdapter(new MapInfoWindowAdapter(getBaseActivity(), order.user.getImage(),
                    order.user.name));

            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    // The adapter is swapped on each tap. The customer marker shows the customer,
                    // and a tap on any other marker shows the logged-in user's image and full name
                    // on the driver marker.
                    if (marker.getId().equals(userMarker.getId())) {
                        googleMap.setInfoWindowAdapter(new MapInfoWindowAdapter(getBaseActivity(), order.user.getImage(),
                                order.user.name));
                        userMarker.showInfoWindow();
                    } else {
                        User user = AccountUtils.getUser();
                        googleMap.setInfoWindowAdapter(new MapInfoWindowAdapter(getBaseActivity(), user.getImage(),
                                StringUtils.getFullName(user.firstName, user.lastName)));
                        currentMarker.showInfoWindow();
                    }

                    // Event consumed; the default camera move is skipped
                    return true;
                }
            });
            // This is the only place the countdown is started, so it begins only after a route has
            // been drawn.
            setMinAndDistance(urlDirections.routes.get(0).legs.get(0));
            isRoutDrawn = true;
        }
    }

    @Override
    protected void lastLocation(Location location) {

        LatLng driverLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        GoogleMapUtils.moveCamera(googleMap, driverLatLng);
        if (currentMarker == null) {
            currentMarker = GoogleMapUtils.addMarker(googleMap, driverLatLng, R.drawable.ic_driver_marker);
        }
        GoogleMapUtils.updateMarkerPosition(currentMarker, driverLatLng);

    }

    @Override
    public String getToolBarTile() {
        return Application.string(R.string.new_wash);
    }

}
