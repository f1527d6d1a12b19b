/*
 * Shows one booking: the order passed in the fragment arguments fills the detail panel and car
 * selector, and a map plots a route from the device position (drawn with the driver marker) to the
 * order's coordinates. The map arrives asynchronously through initMap and onMapReady. Only after
 * it has loaded, and only with a location permission, does setUpMap request directions, whose
 * result onRouteDirection draws as a polyline with markers. The googleMap, currentMarker and
 * newPolyline fields carry state between these callbacks and the location callbacks of the base
 * class. Buttons cancel the booking through the API, recentre on the device, or hand the trip to
 * an external maps app.
 */
package com.ralverex.sparklers.fragment;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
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
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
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
import com.ralverex.sparklers.communication.event.OnBookingCancelEvent;
import com.ralverex.sparklers.communication.network.requests.GetBookingRequest;
import com.ralverex.sparklers.communication.network.requests.LocationUpdateRequest;
import com.ralverex.sparklers.communication.network.response.BaseResponse;
import com.ralverex.sparklers.communication.network.response.Cars;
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

public class OrderDetailsFragment extends LocationUpdateFragment implements View.OnClickListener, OnMapReadyCallback {

    private static final int SIZE_KIDS = 0;
    private static final int SIZE_NORMAL = 1;
    private static final int SIZE_LARGE = 2;
    private static final int SIZE_HUGE = 3;

    /**
     * Parcelled order read in onCreate. The view code dereferences it, its addons list and its
     * user without null checks, so the arguments must carry a complete order.
     */
    private Order order;
    /**
     * Null until onMapReady delivers the map. It is cleared of overlays after a successful
     * cancellation.
     */
    private GoogleMap googleMap;
    /**
     * Route line currently drawn, kept so that a newer route can remove it before adding its own.
     */
    private Polyline newPolyline;
    /**
     * Marker for the device position. Whichever of setUpMap or lastLocation runs first creates it;
     * after that it is only moved.
     */
    private Marker currentMarker;

    @Override
    public String getToolBarTile() {
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key must match the one used when this fragment's arguments are built; a missing
        // arguments bundle throws here.
        order = getArguments().getParcelable("order_data");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_details, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The callwhatsapp view acts as the cancel-booking button handled in onClick.
        view.findViewById(R.id.callwhatsapp).setOnClickListener(this);
        // Starts the asynchronous map load now; the map itself is only configured later in
        // onMapReady.
        initMap();
        ViewUtils.setupSlidingUpPanelLayout(view);

        SwipeSelector sizeSelector = (SwipeSelector) view.findViewById(R.id.sizeSelector);
        // One swipe item per car on the order, carrying its id, maker, plate and picture. With a
        // null or empty car list the selector is hidden rather than shown empty.
        if (order.cars != null && order.cars.size() > 0)
        {
            SwipeItem[] items = new SwipeItem[order.cars.size()];
            for (int i = 0; i < order.cars.size(); i++)
            {
                Cars car = order.cars.get(i);
                items[i] = new SwipeItem(car.id, car.madeBy, car.numberPlate,car.picture);
            }
            sizeSelector.setItems(items);
        }
        else
        {
            sizeSelector.setVisibility(View.GONE);
        }
        view.findViewById(R.id.location).setOnClickListener(this);
        view.findViewById(R.id.navigation).setOnClickListener(this);
        initUi(view);
    }

    private void initUi(View rootView)
    {
        SparkleAnimation.applyBubbleAnimation(rootView.findViewById(R.id.arrow), 0.85f, 1.1f);

        ImageView profileIV = (ImageView) rootView.findViewById(R.id.userImage);

        TextView dateTV = ((TextView) rootView.findViewById(R.id.date));
        TextView payTotalTV = ((TextView) rootView.findViewById(R.id.price));
        TextView timeTV = ((TextView) rootView.findViewById(R.id.time));
        TextView locationTV = (TextView) rootView.findViewById(R.id.address);
        TextView servicesPackagesTV = (TextView) rootView.findViewById(R.id.package_name);
        TextView userNameTV = (TextView) rootView.findViewById(R.id.userName);
        TextView tv_addon_name = (TextView) rootView.findViewById(R.id.addon_name);

        Log.e("tag", "upDateUi: addons  " + Locale.getDefault() + " ///  " + order.addons.toString());
        // Locale.toString contains "ar" for Arabic locales such as ar_SA, which selects the Arabic
        // add-on names. Each name is followed by ", ", so add-ons A and B give "A, B, " and an
        // empty list gives an empty label.
        if (Locale.getDefault().toString().contains("ar")) {
            String addon_name_ar = "";
            for (int i = 0; i < order.addons.size(); i++) {
                addon_name_ar = addon_name_ar + order.addons.get(i).getName_arabic() + ", ";
            }
            tv_addon_name.setText(addon_name_ar);
        } else {
            String addon_name = "";
            for (int i = 0; i < order.addons.size(); i++) {
                addon_name = addon_name + order.addons.get(i).getName() + ", ";
            }
            tv_addon_name.setText(addon_name);
        }

        // Date and time are both formatted from the same bookingTime value.
        dateTV.setText(DateUtils.getOrderDate(order.bookingTime));
        timeTV.setText(DateUtils.getOrderTime(order.bookingTime));
        locationTV.setText(order.location);
        payTotalTV.setText(Application.string(R.string.value_price, order.price));
        servicesPackagesTV.setText(order.getPackages());
        userNameTV.setText(order.getUserName());
        GlideUtils.setCircleImage(this, profileIV, order.user.getImage(), ResourcesCompat.getDrawable(Application.resources(), R.drawable.ic_person_black, null));
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.callwhatsapp:
                // ask for confirmation before cancelling the booking
                DialogUtils.showErrorDialogWithTitle(getBaseActivity(),
                        Application.string(R.string.cancel_order),
                        Application.string(R.string.cancel_order_msg),
                        Application.string(R.string.yes),
                        Application.string(R.string.no),
                        new DialogUtils.DialogCallBackAdapter()
                        {
                            @Override
                            public void onPositiveClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
                            {
                                super.onPositiveClick(dialog, which);
                                // Only the positive button of the confirmation goes on to the
                                // cancel request.
                                onBookingCancel();
                            }
                        });
                break;
            // Without a known position the location settings check is run again so updates can
            // start. Otherwise the last known location is requested to recentre the map.
            case R.id.location:
                if (mLastLocation == null)
                {
                    // rebuilding the LocationSettingsRequest
                    buildLocationSettingsRequest();
                    checkLocationSettings();
                }
                else
                {
                    getLastLocation();
                }
                break;
            // Needs the device position as the trip origin; without it, this falls back to the
            // same settings check as the location button.
            case R.id.navigation:
                if (mLastLocation == null)
                {
                    buildLocationSettingsRequest();
                    checkLocationSettings();
                } else {
                    Log.e("TAG", "onClick: "+Locale.getDefault().toString());
                    // For Arabic locales the external maps app gets degree-minute-second strings
                    // from convert instead of LatLng objects. If convert fails on a value, string
                    // concatenation puts the text "null" in its place.
                    if(Locale.getDefault().toString().contains("ar")) {
                        Log.e("TAG", "onClick:ar "+Locale.getDefault().toString()+" lat "+latitude+" long "+longitude+" order lat "+order.latitude+" order long "+ order.longitude);
                        GoogleMapUtils.lunchGoogleMapApplication(getBaseActivity(),
                                convert(String.valueOf(latitude))+", "+ convert(String.valueOf(longitude)),convert(order.latitude)+", "+
                                convert(order.longitude));
                        Log.e("TAG", "onClick:ar "+Locale.getDefault().toString()+" lat "+convert(String.valueOf(latitude))+" long "+convert(String.valueOf(longitude))+" order lat "+convert(order.latitude)+" order long "+ convert(order.longitude));

                    }
                    else {
                        Log.e("TAG", "onClick:en "+Locale.getDefault().toString()+" lat "+latitude+" long "+longitude+" order lat "+order.latitude+" order long "+ order.longitude);
                        // Other locales pass numeric LatLng pairs, parsing the order's string
                        // coordinates with CommonUtil.getDoubleValue.
                        GoogleMapUtils.lunchGoogleMapApplication(getBaseActivity(), new LatLng(latitude,
                                longitude),
                                new LatLng(CommonUtil.getDoubleValue(order.latitude), CommonUtil.getDoubleValue(order.longitude)));
                    }
                    }
                break;
        }
    }

    /**
     * Turns a decimal-degree string into degrees, minutes and whole seconds by splitting on the
     * point and multiplying each fractional part by 60. For "25.5": degrees 25, minutes .5*60 =
     * 30.0, seconds .0*60 = 0.0, giving 25°30'0''. Seconds are truncated, not rounded.
     */
    private String convert(String coordinate){
        String converted_cord = null;

        try {
            // The point is swapped for ';' because String.split takes a regex, in which '.' would
            // match any character.
            String[] separated = coordinate.replace(".", ";").split(";");
            Float minutes_conversion = new Float("." + separated[1]) * 60;
            String[] separated_minutes = minutes_conversion.toString().replace(".", ";").split(";");
            Float secon_conversion = new Float("." + separated_minutes[1]) * 60;
            String[] separated_seconds = secon_conversion.toString().replace(".", ";").split(";");
            converted_cord = separated[0] + "°" + separated_minutes[0] + "'" + separated_seconds[0] + "''";


        } catch (Exception e) {
        }
        // Any parse failure, such as a string with no decimal point (separated[1] out of range),
        // leaves the result null.
        return converted_cord;
    }

    /**
     * Swaps each ASCII digit in the double's string form for its Arabic-Indic counterpart and
     * leaves the point and any sign or exponent unchanged, so 12.5 becomes ١٢.٥.
     */
    public String convertToArabic(double value)
    {
        String newValue = (value + "");
        newValue = newValue.replaceAll("1", "١");
        newValue = newValue.replaceAll("2", "٢");
        newValue = newValue.replaceAll("3", "٣");
        newValue = newValue.replaceAll("4", "٤");
        newValue = newValue.replaceAll("5", "٥");
        newValue = newValue.replaceAll("6", "٦");
        newValue = newValue.replaceAll("7", "٧");
        newValue = newValue.replaceAll("8", "٨");
        newValue = newValue.replaceAll("9", "٩");
        newValue = newValue.replaceAll("0", "٠");

        return newValue;
    }

    /**
     * Cancels the booking and then shows a confirmation dialog offering to call.
     */
    private void onBookingCancel()
    {
        // The progress dialog shown here is hidden again in both the success and the failure
        // callback.
        ProgressDialogFragment.show(getBaseActivity());

        final GetBookingRequest request = new GetBookingRequest();
        // The cancel call reuses the booking request type and identifies the booking only by the
        // order id.
        request.orderId = order.id;

        CallbacksManager.CancelableCallback<BaseResponse> cancelableCallback = callbacksManager.new CancelableCallback<BaseResponse>()
        {
            @Override
            protected void onSuccess(final BaseResponse baseResponse, final Response response)
            {
                // clear the map as the booking has been cancelled.
                if (googleMap != null)
                    googleMap.clear();

                // Bus subscribers learn of the cancellation before the success dialog appears.
                BusProvider.getInstance().post(new OnBookingCancelEvent());
                ProgressDialogFragment.hide(getBaseActivity());
                // Either choice closes this screen. The Call button first opens the dialer with
                // the owner number, and dismissing the dialog just finishes.
                DialogUtils.showMessageDialogWithOutTitle(getBaseActivity(),
                        (Application.string(R.string.cancel_order_success_msg)),Application.string(R.string.call),
                        new DialogUtils.DialogCallBackAdapter()
                        {
                            @Override
                            public void onPositiveClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
                            {
                                super.onPositiveClick(dialog, which);
                                IntentBuilder.lunchDialerIntent(getBaseActivity(), Application.string(R.string.owner_phone_2));
                                finish();
                            }

                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
                                super.onCancel(dialog);
                                finish();
                            }
                        });
            }

            @Override
            protected void onFailure(final RetrofitError retrofitError)
            {
                ProgressDialogFragment.hide(getBaseActivity());
                // On failure the booking is left as it was and the API error is shown, so the user
                // can try again.
                DialogUtils.showAPiErrorDialog(getBaseActivity(), retrofitError);
            }
        };
        // apiFor takes the same callback that receives the result, so onSuccess or onFailure above
        // runs when the call completes.
        apiFor(cancelableCallback).onBookingCancel(request, cancelableCallback);
    }

    /**{@link SupportMapFragment} setup**/
    protected void initMap()
    {
        // The map fragment must be declared in the layout under mapFragment. getMapAsync later
        // calls onMapReady on this fragment.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapFragment);
        mapFragment.getMapAsync(this);
    }

    /**{@link SupportMapFragment} setup**/
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // The built-in my-location button is off; the location view in the panel does the
        // recentring instead.
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);

        // With neither fine nor coarse permission the my-location layer is turned off and setUpMap
        // is never reached, so no route or markers are drawn.
        if (ActivityCompat.checkSelfPermission(getContext(),
                android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getContext(),
                android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            this.googleMap.setMyLocationEnabled(false);
        }
        else
        {
            // Gestures stay off until onMapLoaded turns them back on, so the user cannot move the
            // camera while the first route and camera position are being set.
            googleMap.getUiSettings().setScrollGesturesEnabled(false);
            googleMap.getUiSettings().setZoomGesturesEnabled(false);
            googleMap.getUiSettings().setRotateGesturesEnabled(false);
            setUpMap();
        }
    }

    /**{@link GoogleMap} setup**/
    private void setUpMap()
    {
        // Skips setup if the map is absent or the fragment is no longer attached to an activity.
        if (this.googleMap != null && getActivity() != null)
        {
            googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback()
            {
                @Override
                public void onMapLoaded()
                {
                    // The map-type menu is enabled only here, after the map has loaded and
                    // googleMap has been assigned.
                    setHasOptionsMenu(true);
                    googleMap.getUiSettings().setScrollGesturesEnabled(true);
                    googleMap.getUiSettings().setZoomGesturesEnabled(true);
                    googleMap.getUiSettings().setRotateGesturesEnabled(true);

                    final LatLng latLng;
                    // The origin is the base class's last location when one is known, otherwise
                    // the location saved with the account.
                    if (mLastLocation == null)
                    {
                        LocationUpdateRequest userLocation = AccountUtils.getUserLocation();
                        latLng = new LatLng(userLocation.latitude, userLocation.longitude);
                    }
                    else
                    {
                        latLng = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
                    }

                    // making api call and show route
                    findDirections(latLng.latitude, latLng.longitude, CommonUtil.getDoubleValue(order.latitude), CommonUtil.getDoubleValue(order.longitude), "driving", true);
                    // The camera centres on the origin first; onRouteDirection later animates it
                    // to the route bounds.
                    GoogleMapUtils.moveCamera(googleMap, latLng);

                    // Created here only if lastLocation has not already made the marker.
                    if (currentMarker == null)
                        currentMarker = GoogleMapUtils.addMarker(googleMap, latLng, R.drawable.ic_driver_marker);

                    // updating current marker with locations lat/lng
                    currentMarker.setPosition(latLng);
                }
            });
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Inflates the map-type items handled in onOptionsItemSelected.
        inflater.inflate(R.menu.map_type, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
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
        // The superclass receives every item, including those handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void lastLocation(Location location)
    {
        // Called with a fresh device position. It recentres the camera and moves the single device
        // marker instead of adding another.
        final LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        GoogleMapUtils.moveCamera(googleMap, latLng);

        // if marker is null instantiate again
        if (currentMarker == null)
            currentMarker = GoogleMapUtils.addMarker(googleMap, latLng, R.drawable.ic_driver_marker);

        // updating current marker with locations lat/lng
        GoogleMapUtils.updateMarkerPosition(currentMarker, latLng);
    }

    /**
     * Find Route Dircetions
     *
     * @param srcLat      srcLat
     * @param srclng      srclng
     * @param desLat      desLat
     * @param desLng      desLng
     * @param mode        travel mode
     * @param isDrawRoute whether to draw the route on success
     */

    public void findDirections(double srcLat, double srclng, double desLat, double desLng, String mode, final boolean isDrawRoute)
    {
        // Query for the directions service. Origin and destination are sent as "lat,lng", for
        // example "25.2,55.3", with metric units.
        Map<String, String> params = new HashMap<>();
        params.put("origin", srcLat + "," + srclng);
        params.put("destination", desLat + "," + desLng);
        params.put("mode", mode);
        params.put("units", "metric");
        params.put("sensor", "false");

        CallbacksManager.CancelableCallback<GMapDirections> cancelableCallback = callbacksManager.new CancelableCallback<GMapDirections>()
        {
            @Override
            protected void onSuccess(final GMapDirections gMapDirections, final Response response)
            {
                // Only drawing requests hide the progress dialog, on success as on failure.
                if (isDrawRoute)
                {
                    ProgressDialogFragment.hide(getBaseActivity());
                }

                // A status other than Ok, compared case-insensitively, is ignored and nothing is
                // drawn.
                if (gMapDirections.status.equalsIgnoreCase("Ok"))
                {
                    // based on isDrawRoute draw route
                    if (isDrawRoute)
                        onRouteDirection(gMapDirections);
                }
            }

            @Override
            protected void onFailure(RetrofitError retrofitError)
            {
                LogUtils.LOGE(">>Direc", "Exception", retrofitError);

                if (isDrawRoute)
                {
                    //hide progress bar
                    ProgressDialogFragment.hide(getBaseActivity());
                }
            }
        };
        apiForGMap(cancelableCallback).getDirection("YOUR_GOOGLE_MAPS_API_KEY", params, cancelableCallback);
    }

    /**
     * On Route Direction based on response parameter Draw Route
     *
     * @param gMapDirections gMapDirections
     */
    private void onRouteDirection(final GMapDirections gMapDirections)
    {
        // Only the first route is used; its encoded overview polyline is decoded into map points
        // below.
        final String encodedString = gMapDirections.routes.get(0).overviewPolyline.points;
        if (googleMap != null)
        {
            // polyline for the decoded route points
            final PolylineOptions options = new PolylineOptions()
                    .width(8.0f)
                    .color(Color.RED);

            final ArrayList<LatLng> points = GoogleMapUtils.decodePoly(encodedString);
            for (int i = 0; i < points.size(); i++)
            {
                options.add(points.get(i));
            }

            // Removing the previous line keeps a single route on the map when this runs again.
            if (newPolyline != null)
                newPolyline.remove();

            // The order's coordinates are parsed again and appended, so the line ends exactly at
            // the booking location even when the decoded route stops short of it.
            final LatLng des_latLng = new LatLng(CommonUtil.getDoubleValue(order.latitude),
                    CommonUtil.getDoubleValue(order.longitude));

            // adding destination point to complete the polyline
            options.add(des_latLng);
            newPolyline = googleMap.addPolyline(options);

            // draw current marker position
            getLastLocation();

            // The bounds start from the first leg's start location rather than the device
            // position, so the view frames the route that was drawn.
            final GMapDirections.LatLong latLongData = gMapDirections.routes.get(0).legs.get(0).start_location;
            final LatLng src_latLng = new LatLng(latLongData.lat, latLongData.lng);

            // bounds covering route start and destination
            final LatLngBounds bounds = GoogleMapUtils.createLatLngBoundsObject(src_latLng, des_latLng);

            // Replaces any earlier camera-change listener with one that does nothing.
            googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener()
            {
                @Override
                public void onCameraChange(CameraPosition cameraPosition)
                {

                }
            });

            // Padding is 10% of the smaller view dimension, so a 1080 x 1920 view gives 108 px.
            // Without a view it falls back to 10.
            final int padding = (getView() != null) ? (int)
                    (Math.min(getView().getWidth(), getView().getHeight()) * 0.10) : 10;

            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));

            // Destination marker; the click listener below compares its id to decide which info
            // window to show.
            final Marker marker = GoogleMapUtils.addMarker(googleMap, des_latLng, R.drawable.ic_user_marker);

            // The initial info window shows the order user's picture and name.
            googleMap.setInfoWindowAdapter(new MapInfoWindowAdapter(getBaseActivity(), order.user.getImage(), order.user.name));
            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener(){
                @Override
                public boolean onMarkerClick(Marker clickedMarker) {
                    // A tap on the destination marker shows the order user's picture and name. Any
                    // other tap shows the signed-in account's window on the driver marker.
                    if (clickedMarker.getId().equals(marker.getId())) {
                        googleMap.setInfoWindowAdapter(new MapInfoWindowAdapter(getBaseActivity(), order.user.getImage(), order.user.name));
                        marker.showInfoWindow();
                    }
                    else {
                        final User user = AccountUtils.getUser();
                        googleMap.setInfoWindowAdapter(new MapInfoWindowAdapter(getBaseActivity(), user.getImage(), StringUtils.getFullName(user.firstName, user.lastName)));
                        currentMarker.showInfoWindow();
                    }
                    // Returning true consumes the click, so the map's default marker handling
                    // (centring and opening the info window) does not run. The listener opens the
                    // window itself instead.
                    return true;
                }
            });
        }
    }

}
