/*
 * Shows one past order in detail. It fills text views and a swipe selector of cars from the Order
 * passed in the fragment arguments, and places a Google map below them. Map setup runs in a chain:
 * initMap, then onMapReady, then setUpMap, then the map-loaded callback, then findDirections, and
 * finally onRouteDirection, which draws the route and markers. The googleMap, currentMarker and
 * newPolyline fields are shared along that chain, and also with lastLocation and the menu and
 * click handlers. The order field must be set in onCreate before onViewCreated reads it.
 */
package com.ralverex.sparklers.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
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
import android.widget.TextView;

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
import com.ralverex.sparklers.R;
import com.ralverex.sparklers.adapters.MapInfoWindowAdapter;
import com.ralverex.sparklers.communication.CallbacksManager;
import com.ralverex.sparklers.communication.network.requests.LocationUpdateRequest;
import com.ralverex.sparklers.communication.network.response.Cars;
import com.ralverex.sparklers.communication.network.response.GMapDirections;
import com.ralverex.sparklers.communication.network.response.Order;
import com.ralverex.sparklers.communication.network.response.User;
import com.ralverex.sparklers.utils.AccountUtils;
import com.ralverex.sparklers.utils.CommonUtil;
import com.ralverex.sparklers.utils.DateUtils;
import com.ralverex.sparklers.utils.GlideUtils;
import com.ralverex.sparklers.utils.GoogleMapUtils;
import com.ralverex.sparklers.utils.IntentBuilder;
import com.ralverex.sparklers.utils.LogUtils;
import com.ralverex.sparklers.utils.SparkleAnimation;
import com.ralverex.sparklers.utils.StringUtils;
import com.ralverex.sparklers.utils.ViewUtils;
import com.ralverex.sparklers.widgets.swipeselector.SwipeItem;
import com.ralverex.sparklers.widgets.swipeselector.SwipeSelector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class HistoryDetailFragment extends LocationUpdateFragment implements View.OnClickListener, OnMapReadyCallback {
    private GoogleMap googleMap;
    /**
     * Comes from the fragment arguments; the view setup, click handlers and route drawing all read
     * it.
     */
    private Order order;
    /**
     * Marks the device or saved user location. It is created only once, by whichever of the
     * map-loaded callback or lastLocation runs first, and is moved after that.
     */
    private Marker currentMarker;
    /**
     * Holds the route drawn most recently, so that a redraw can remove it before adding the next
     * one.
     */
    private Polyline newPolyline;

    @Override
    public String getToolBarTile() {
        // Returns no toolbar title for this screen.
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This requires the arguments to hold a parcelable under "order_data". Without it order is
        // null, and every later read of its fields throws.
        order = getArguments().getParcelable("order_data");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.setupSlidingUpPanelLayout(view);
        SwipeSelector swipeSelector = view.findViewById(R.id.sizeSelector);
        // A null or empty car list hides the selector entirely. Otherwise it gets one SwipeItem
        // per car, in list order, built from the car's id, maker, plate and picture.
        if (order.cars != null && order.cars.size() > 0) {
            SwipeItem[] swipeItems = new SwipeItem[order.cars.size()];
            for (int i = 0; i < order.cars.size(); i++) {
                Cars car = order.cars.get(i);
                swipeItems[i] = new SwipeItem(car.id, car.madeBy, car.numberPlate, car.picture);
            }

            swipeSelector.setItems(swipeItems);
        } else {
            swipeSelector.setVisibility(View.GONE);
        }

        initUi(view);
    }


    private void initUi(View view) {
        // This starts the asynchronous map load first, so the map can be fetched while the text
        // views are being filled.
        initMap();
        SparkleAnimation.applyBubbleAnimation(view.findViewById(R.id.arrow), 0.85f, 1.1f);

        ImageView userImage = view.findViewById(R.id.userImage);

        TextView date = view.findViewById(R.id.date);
        TextView price = view.findViewById(R.id.price);
        TextView time = view.findViewById(R.id.time);
        TextView address = view.findViewById(R.id.address);
        TextView packageName = view.findViewById(R.id.package_name);
        TextView startTime = view.findViewById(R.id.start_time);
        TextView finishTime = view.findViewById(R.id.finish_time);
        TextView totalTime = view.findViewById(R.id.total_time);
        TextView userName = view.findViewById(R.id.userName);

        startTime.setText(DateUtils.getLogDate(order.arriveTime));
        finishTime.setText(DateUtils.getLogDate(order.finishTime));
        // The total time is worked out from the whole order, not from the two formatted timestamps
        // above it.
        totalTime.setText(DateUtils.getOrderTotalTime(order));

        date.setText(DateUtils.getOrderDate(order.bookingTime));
        time.setText(DateUtils.getOrderTime(order.bookingTime));
        address.setText(order.location);
        CommonUtil.getDoubleValue(order.packageX.price);
        // The price text uses order.price, not the package price read on the line above.
        price.setText(Application.string(R.string.value_price, order.price));
        packageName.setText(order.getPackages());
        userName.setText(order.getUserName());

        // Falls back to a person icon drawable when the user image cannot be shown.
        GlideUtils.setCircleImage(this, userImage, order.user.getImage(), ResourcesCompat.getDrawable(Application.resources(), R.drawable.ic_person_black, null));

        // Only the location and navigation views get this fragment as click listener here.
        view.findViewById(R.id.location).setOnClickListener(this);
        view.findViewById(R.id.navigation).setOnClickListener(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu only appears after setHasOptionsMenu(true) is called in the map-loaded
        // callback, so googleMap has already been assigned by the time these items can be chosen.
        inflater.inflate(R.menu.map_type, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each item switches the map to the matching map type. Any other id falls through to the
        // superclass unchanged.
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

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.call:
                IntentBuilder.lunchDialerIntent(getBaseActivity(), order.user.phoneNumber);
                break;

            case R.id.location:
                // With no known location yet, this asks for location settings to be checked
                // instead of moving the camera. Once a location is known, getLastLocation leads on
                // to lastLocation, which recenters on the driver marker.
                if (mLastLocation == null) {
                    buildLocationSettingsRequest();
                    checkLocationSettings();

                } else {
                    getLastLocation();
                }
                break;

            case R.id.navigation:
                // Navigation also needs a known location. Until one exists, a tap only starts the
                // same settings check as the location button.
                if (mLastLocation == null) {
                    buildLocationSettingsRequest();
                    checkLocationSettings();

                } else {
                    Log.e("TAG", "onClick: " + Locale.getDefault().toString());
                    // When the default locale string contains "ar", both points go to the maps app
                    // as degree-minute-second strings built by convert. Every other locale passes
                    // them as LatLng values, with the order coordinates parsed from strings.
                    if (Locale.getDefault().toString().contains("ar")) {
                        GoogleMapUtils.lunchGoogleMapApplication(getBaseActivity(), convert(String.valueOf(latitude)) + ", " + convert(String.valueOf(longitude)), convert(order.latitude) + ", " + convert(order.longitude));
                    } else {
                        GoogleMapUtils.lunchGoogleMapApplication(getBaseActivity(), new LatLng(latitude, longitude), new LatLng(CommonUtil.getDoubleValue(order.latitude), CommonUtil.getDoubleValue(order.longitude)));
                    }
                }
                break;
        }
    }

    // Converts a decimal degree string into degrees, minutes and seconds; returns null if it can't be parsed.
    private String convert(String decimalDeg) {
        String FinalValue = null;
        try {
            // The dot is swapped for ";" before splitting because split takes a regex, where "."
            // matches any character. A value with no dot, such as "24", gives a one-element array,
            // so reading index 1 throws and null is returned.
            String[] DegAndMins = decimalDeg.replace(".", ";").split(";");
            // Trace for "24.5": the fraction .5 times 60 gives 30.0 minutes. MinAndSecs is then
            // ["30","0"], the seconds come to .0 times 60 = 0.0, and the result is "24°30'0''".
            Float Minutes = Float.valueOf("." + DegAndMins[1]) * 60;
            String[] MinAndSecs = Minutes.toString().replace(".", ";").split(";");
            Float Seconds = Float.valueOf("." + MinAndSecs[1]) * 60;
            String[] secs = Seconds.toString().replace(".", ";").split(";");
            // Only the whole-number parts of the minutes and seconds are kept, so fractions of a
            // second are dropped, not rounded.
            FinalValue = DegAndMins[0] + "\u00B0" + MinAndSecs[0] + "'" + secs[0] + "''";
        } catch (Exception e) {
        }
        return FinalValue;
    }

    // Replaces Arabic-Indic and Extended Arabic-Indic digits with ASCII digits.
    public String convertArabicDigitsToAscii(String value) {
        char[] newChars = new char[value.length()];
        for (int i = 0; i < value.length(); i++) {
            int newVal = value.charAt(i);
            // Example: U+0663 (1635) minus 1584 gives 51, which is '3'. Both ranges are ten code
            // points long and are shifted so that their first digit lands on 48, which is '0'.
            if (newVal >= 1632 && newVal <= 1641) {
                newVal = newVal - 1584;
                newChars[i] = (char) newVal;
            } else if (newVal >= 1776 && newVal <= 1785) {
                newVal = newVal - 1728;
                newChars[i] = ((char) newVal);
            } else {
                newChars[i] = (char) newVal;
            }
        }
        return new String(newChars);
    }

    protected void initMap() {
        SupportMapFragment supportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapFragment);
        // Hands the map back to onMapReady on this fragment once it is ready.
        supportMapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap mGoogleMap) {
        googleMap = mGoogleMap;
        // The built-in my-location button stays hidden; the location view, handled in onClick,
        // takes its place.
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        // If neither location permission is granted, setup stops here. No route, markers or
        // options menu are added, and the gestures set below are never turned off.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(false);
            return;
        }

        // Gestures stay off until the map has finished loading, when the callback in setUpMap
        // turns them back on.
        googleMap.getUiSettings().setScrollGesturesEnabled(false);
        googleMap.getUiSettings().setZoomGesturesEnabled(false);
        googleMap.getUiSettings().setRotateGesturesEnabled(false);

        setUpMap();
    }

    private void setUpMap() {
        if (googleMap != null) {
            // This returns early if the fragment is no longer attached, since the callback below
            // needs the activity.
            if (getActivity() == null) {
                return;
            }

            googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    googleMap.getUiSettings().setScrollGesturesEnabled(true);
                    googleMap.getUiSettings().setZoomGesturesEnabled(true);
                    googleMap.getUiSettings().setRotateGesturesEnabled(true);
                    setHasOptionsMenu(true);
                    LatLng latLng;
                    // With no device fix yet, the origin falls back to the location stored for the
                    // account.
                    if (mLastLocation == null) {
                        LocationUpdateRequest userLocation = AccountUtils.getUserLocation();
                        latLng = new LatLng(userLocation.latitude, userLocation.longitude);

                    } else {
                        latLng = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
                    }

                    // This passes true, so a successful reply both hides the progress dialog and
                    // draws the route.
                    findDirections(latLng.latitude, latLng.longitude, CommonUtil.getDoubleValue(order.latitude), CommonUtil.getDoubleValue(order.longitude), "driving", true);

                    GoogleMapUtils.moveCamera(googleMap, latLng);

                    // Adds the driver marker only if lastLocation has not added it already, then
                    // places it at the origin.
                    if (currentMarker == null) {
                        currentMarker = GoogleMapUtils.addMarker(googleMap, latLng, R.drawable.ic_driver_marker);
                    }

                    currentMarker.setPosition(latLng);
                }
            });

        }
    }

    @Override
    protected void lastLocation(Location location) {
        LatLng userLatLang = new LatLng(location.getLatitude(), location.getLongitude());
        // Recenters on every location delivered, and creates the driver marker here if the
        // map-loaded callback has not yet done so.
        GoogleMapUtils.moveCamera(googleMap, userLatLang);

        if (currentMarker == null) {
            currentMarker = GoogleMapUtils.addMarker(googleMap, userLatLang, R.drawable.ic_driver_marker);
        }

        GoogleMapUtils.updateMarkerPosition(currentMarker, userLatLang);
    }

    public void findDirections(double fromPositionDoubleLat, double fromPositionDoubleLong, double toPositionDoubleLat, double toPositionDoubleLong, String mode, final boolean isDrawRoute) {
        Map<String, String> map = new HashMap<>();
        // Origin and destination are sent as "lat,lng" text built from the doubles, with metric
        // units.
        map.put("origin", fromPositionDoubleLat + "," + fromPositionDoubleLong);
        map.put("destination", toPositionDoubleLat + "," + toPositionDoubleLong);
        map.put("mode", mode);
        map.put("units", "metric");
        map.put("sensor", "false");
        CallbacksManager.CancelableCallback<GMapDirections> callback = callbacksManager.new CancelableCallback<GMapDirections>() {
            @Override
            protected void onSuccess(GMapDirections gMapDirections, Response response) {
                // The progress dialog is hidden only for route-drawing calls, on success and on
                // failure alike.
                if (isDrawRoute) {
                    ProgressDialogFragment.hide(getBaseActivity());
                }

                // The route is drawn only when the status equals "Ok", ignoring case. Any other
                // status leaves the map as it was, with no message.
                if (gMapDirections.status.equalsIgnoreCase("Ok")) {
                    if (isDrawRoute) {
                        onRouteDirection(gMapDirections);
                    }
                }
            }

            @Override
            protected void onFailure(RetrofitError error) {
                LogUtils.LOGE(">>Direc", "Exception", error);
                if (isDrawRoute) {
                    ProgressDialogFragment.hide(getBaseActivity());
                }
            }
        };

        apiForGMap(callback).getDirection("YOUR_DIRECTIONS_API_KEY", map, callback);

    }

    private void onRouteDirection(GMapDirections gMapDirections) {
        // This reads the first route unconditionally, so an "Ok" reply with an empty route list
        // would throw here.
        String routeOverviewPolyLine = gMapDirections.routes.get(0).overviewPolyline.points;

        if (googleMap != null) {
            PolylineOptions options = new PolylineOptions().width(8).color(Color.RED);
            ArrayList<LatLng> points = GoogleMapUtils.decodePoly(routeOverviewPolyLine);
            for (int i = 0; i < points.size(); i++) {
                options.add(points.get(i));
            }

            if (newPolyline != null) {
                newPolyline.remove();
            }

            LatLng destination = new LatLng(CommonUtil.getDoubleValue(order.latitude), CommonUtil.getDoubleValue(order.longitude));
            // The order point is appended after the decoded points, so the line always ends
            // exactly on the destination.
            options.add(destination);
            newPolyline = googleMap.addPolyline(options);
            getLastLocation();

            // The camera bounds run from the first leg's start point to the order point. That
            // start point can differ from the origin that was sent.
            GMapDirections.LatLong fromPos = gMapDirections.routes.get(0).legs.get(0).start_location;
            LatLng fromPosition = new LatLng(fromPos.lat, fromPos.lng);

            LatLngBounds cameraBounds = GoogleMapUtils.createLatLngBoundsObject(fromPosition,
                    destination);

            googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition pos) {

                }
            });

            // Padding is 10% of the view's smaller side; a 1080×1920 view gives 108 px. It falls
            // back to 10 when there is no view.
            int padding = getView() != null ? (int) (Math.min(getView().getWidth(), getView().getHeight()) * 0.1) : 10;

            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(cameraBounds, padding));

            // A destination marker is added on every call. Only the polyline is removed before a
            // redraw.
            final Marker marker = GoogleMapUtils.addMarker(googleMap, destination, R.drawable.ic_user_marker);

            // The default info window shows the customer from the order.
            googleMap.setInfoWindowAdapter(new MapInfoWindowAdapter(getBaseActivity(), order.user.getImage(), order.getUserName()));

            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker clickedMarker) {
                    // Tapping the driver marker swaps the adapter to the signed-in user's photo
                    // and full name. Any other marker shows the customer. Returning true consumes
                    // the tap, so the map's default click handling is skipped.
                    if (clickedMarker.getId().equals(currentMarker.getId())) {
                        User user = AccountUtils.getUser();
                        googleMap.setInfoWindowAdapter(new MapInfoWindowAdapter(getBaseActivity(), user.getImage(), StringUtils.getFullName(user.firstName, user.lastName)));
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
}
