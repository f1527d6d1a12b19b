/*
 * Runs one wash order from the driver's side. It shows the order details, routes the driver to the
 * order's location on an in-app map, and times the job after arrival. A route launch goes through
 * calculateRouteFromSKTools, and the SDK's completion callback then sends the start request; a
 * successful start clicks the SDK navigation button. The finish button first sends the arrive
 * request, which starts a countdown sized by package time, add-ons and car count. A second press,
 * or the countdown running out after three extra periods, sends the finish request and opens
 * feedback. Timer progress is saved into the Order every second, so onSurfaceCreated can resume an
 * order already marked arrived.
 */
package com.ralverex.sparklers.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;
import cn.iwgang.countdownview.DynamicConfig;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.model.LatLng;
import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.SKMaps;
import com.skobbler.ngx.map.SKAnimationSettings;
import com.skobbler.ngx.map.SKAnnotation;
import com.skobbler.ngx.map.SKBoundingBox;
import com.skobbler.ngx.map.SKCircle;
import com.skobbler.ngx.map.SKCoordinateRegion;
import com.skobbler.ngx.map.SKMapCustomPOI;
import com.skobbler.ngx.map.SKMapPOI;
import com.skobbler.ngx.map.SKMapSettings;
import com.skobbler.ngx.map.SKMapSurfaceListener;
import com.skobbler.ngx.map.SKMapSurfaceView;
import com.skobbler.ngx.map.SKMapViewHolder;
import com.skobbler.ngx.map.SKMapViewStyle;
import com.skobbler.ngx.map.SKPOICluster;
import com.skobbler.ngx.map.SKScreenPoint;
import com.skobbler.ngx.map.realreach.SKRealReachListener;
import com.skobbler.ngx.navigation.SKNavigationSettings;
import com.skobbler.ngx.navigation.SKNavigationState;
import com.skobbler.ngx.positioner.SKCurrentPositionListener;
import com.skobbler.ngx.positioner.SKCurrentPositionProvider;
import com.skobbler.ngx.positioner.SKPosition;
import com.skobbler.ngx.positioner.SKPositionerManager;
import com.skobbler.ngx.routing.SKRouteInfo;
import com.skobbler.ngx.routing.SKRouteJsonAnswer;
import com.skobbler.ngx.routing.SKRouteListener;
import com.skobbler.ngx.routing.SKRouteManager;
import com.skobbler.ngx.routing.SKRouteSettings;
import com.skobbler.ngx.sdktools.navigationui.SKToolsAdvicePlayer;
import com.skobbler.ngx.sdktools.navigationui.SKToolsLogicManager;
import com.skobbler.ngx.sdktools.navigationui.SKToolsNavigationConfiguration;
import com.skobbler.ngx.sdktools.navigationui.SKToolsNavigationListener;
import com.skobbler.ngx.sdktools.navigationui.SKToolsNavigationManager;
import com.ralverex.sparklers.Application;
import com.ralverex.sparklers.FrameActivity;
import com.ralverex.sparklers.R;
import com.ralverex.sparklers.communication.CallbacksManager;
import com.ralverex.sparklers.communication.event.OnBookingCancelEvent;
import com.ralverex.sparklers.communication.event.OnOrderFinishEvent;
import com.ralverex.sparklers.communication.network.requests.GetBookingRequest;
import com.ralverex.sparklers.communication.network.response.BaseResponse;
import com.ralverex.sparklers.communication.network.response.Order;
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
import com.ralverex.sparklers.utils.SharedPrefUtil;
import com.ralverex.sparklers.utils.Singleton;
import com.ralverex.sparklers.utils.TimeUtils;
import com.ralverex.sparklers.utils.ViewUtils;
import com.ralverex.sparklers.widgets.PathwayButton;

import java.util.Calendar;
import java.util.Locale;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as the listener for map surface, routing, real-reach, position and navigation-tools events,
 * for its own button clicks, and for the host activity's back presses.
 */
public class OrderStartFragmentV2 extends LocationUpdateFragment implements SKMapSurfaceListener, SKRouteListener, SKRealReachListener, SKCurrentPositionListener,
        SKToolsNavigationListener, View.OnClickListener, FrameActivity.OnBackPressed {

    /**
     * Used as the log tag and also as the usage id of the arrival overlay, whose stored state
     * onDestroy resets.
     */
    private static final String TAG = OrderStartFragmentV2.class.getSimpleName();
    /**
     * Icon id for the start pin placed at the driver's location in setupMapandCalculateRoute.
     */
    private static final byte GREEN_PIN_ICON_ID = 0;
    /**
     * Icon id for the destination pin placed at the order's coordinates.
     */
    private static final byte RED_PIN_ICON_ID = 1;
    /**
     * Length of one extra period in seconds, so 300. The end listener multiplies it by 1000 before
     * restarting the countdown and also stores it in order.extraTimer for a later restore.
     */
    private final int EXTRA_TIME = 5 * 60;
    /**
     * Starts at 60 seconds per unit of package time. onBookingArrive multiplies it by the package
     * time and writes the product back, so after arrival it holds the per-car wash length in
     * seconds.
     */
    public int maxTimeForOneWash = 1 * 60;

    SKToolsNavigationConfiguration configuration;
    CountdownView countdownView;
    private SKPosition currentPosition;
    private Integer cachedRouteId;
    private boolean shouldCacheTheNextRoute;
    private SKCurrentPositionProvider currentPositionProvider;
    private SKMapViewHolder mapViewGroup;
    private SKMapSurfaceView mapView;
    private SKToolsNavigationManager navigationManager;
    /**
     * Set true when a start request sent with status false succeeds; onBackPressed reads it when
     * no route or navigation is active.
     */
    private boolean skToolsNavigationStart;
    /**
     * True from onRouteCalculationStarted until the calculation is cancelled, fails, ends or
     * reaches its destination. Together with skToolsNavigationInProgress it decides whether back
     * asks for confirmation and whether the navigation button opens the external map app.
     */
    private boolean skToolsRouteCalculated;
    private RelativeLayout mapBackground;
    private boolean isMapInit;
    private Order order;
    /**
     * Set by a successful arrive response or by restoring an arrived order; it switches the finish
     * button from its arrive step to its finish step.
     */
    private boolean isArrived;
    /**
     * Start of the timed job. onBookingFinish and showJobComplete subtract it from the current
     * time, so it must be set before either runs.
     */
    private Calendar arriveCal;
    private SKCoordinate startPoint, destinationPoint;
    /**
     * Latest audio advice files from the navigation SDK, replayed once in onDestinationReached.
     */
    private String[] lastAudioAdvices;
    /**
     * The circle around the destination. The null check in setupMapandCalculateRoute keeps
     * repeated route launches from adding a second circle.
     */
    private SKCircle circleMask;
    /**
     * True once the first countdown has ended and extra periods are running. It silences the green
     * 10 and 6 second warning and turns on the zero check in the interval listener.
     */
    private boolean isInitTImerEnd;
    private String state;
    private RelativeLayout orderLayout;
    private FloatingActionButton navigation;
    private ImageView userImage;
    private PathwayButton finish;
    /**
     * Number of extra periods started, from 0 to 3; persisted as order.extraTimerCount.
     */
    private int extraTimeCounter;
    /**
     * Created in onNavigationStarted, so it stays null until navigation has started at least once.
     */
    private Handler gpsPositionsDelayChecker;
    /**
     * Count of consecutive fixes with accuracy of 150 or more during navigation; three in a row
     * show the GPS search panel.
     */
    private byte numberOfConsecutiveBadPositionReceivedDuringNavi;
    /**
     * Wall-clock time of the last SDK position update, compared to the current time by the
     * watchdog runnable.
     */
    private long currentPositionTime;
    private boolean isShowProgress;
    /**
     * True between onNavigationStarted and the point where navigation is stopped or ends. It gates
     * the accuracy check in onCurrentPositionUpdate and the watchdog's rescheduling.
     */
    private boolean skToolsNavigationInProgress;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The keep-screen-on flag is added to the activity window, and this class never clears it.
        getBaseActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Bundle bundle = getArguments();
        ((FrameActivity) getBaseActivity()).backPressed =this;
        // Arguments must be set and must carry the Order under "order_data". Every later step
        // reads and persists this same object.
        order = bundle.getParcelable("order_data");
        // The optional "state" argument is only logged here.
        state = bundle.getString("state");
        if (state!=null){
            Log.e(TAG, "onCreate: state"+state );
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_order_start_v3, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mapBackground = view.findViewById(R.id.mapBackground);
        view.findViewById(R.id.location).setOnClickListener(this);
        navigation = view.findViewById(R.id.navigation);
        navigation.setOnClickListener(this);
        view.findViewById(R.id.call).setOnClickListener(this);
        view.findViewById(R.id.callwhatsapp).setOnClickListener(this);
        orderLayout = view.findViewById(R.id.orderLayout);
        finish = view.findViewById(R.id.finish);
        finish.setOnClickListener(this);
        // Position updates start here and run until onDestroy stops them. The GPS and network
        // providers are requested only where the device reports those modules.
        currentPositionProvider = new SKCurrentPositionProvider(getBaseActivity());
        currentPositionProvider.setCurrentPositionListener(this);
        currentPositionProvider.requestLocationUpdates(GoogleMapUtils.hasGpsModule(getBaseActivity()),
                GoogleMapUtils.hasNetworkModule(getBaseActivity()), true);
        mapViewGroup =  view.findViewById(R.id.view_group_map);
        // The map surface is not ready yet. onSurfaceCreated fires later and is where mapView gets
        // assigned, so nothing before it may touch mapView.
        mapViewGroup.setMapSurfaceListener(this);
        countdownView = view.findViewById(R.id.countdownView);
        upDateUi(view,order);
    }

    /**
     * Copies the order fields into the panel's text views and loads the customer's picture as a
     * circle, with a person icon as placeholder.
     */
    private void upDateUi(View view, Order order) {

        TextView userName = view.findViewById(R.id.fullName);
        TextView address = view.findViewById(R.id.address);
        TextView package_name = view.findViewById(R.id.package_name);
        TextView time = view.findViewById(R.id.time);
        TextView price = view.findViewById(R.id.price_car);
        final TextView paymentMethod = view.findViewById(R.id.paymentMethod);
         userImage = view.findViewById(R.id.userImage);

        userName.setText(order.getUserName()
        );

        address.setText(order.location);
        package_name.setText(order.getPackages()
        );
        // Any default locale whose string contains "ar", such as "ar_SA", gets a localized payment
        // label. The label comes from the first substring that matches, tested in the order Cash,
        // POINTS, Credit, PayPal, and a value matching none keeps the layout's text.
        // order.paymentMethod must be non-null in this branch. Other locales show the raw value.
        if (Locale.getDefault().toString().contains("ar")){
            if (order.paymentMethod.contains("Cash")) {
                paymentMethod.setText(getString(R.string.cash));
            } else if (order.paymentMethod.contains("POINTS")) {
                paymentMethod.setText(getString(R.string.points));
            }else if (order.paymentMethod.contains("Credit")) {
                paymentMethod.setText(getString(R.string.credit));
            }else if (order.paymentMethod.contains("PayPal")) {
                paymentMethod.setText(getString(R.string.paypal));
            }
        }else {
            paymentMethod.setText(order.paymentMethod);
        }

        // Shows price and car count as two formatted resource strings joined by "/".
        price.setText(Application.string(R.string.value_price, order.price)
                + "/" +
                Application.string(R.string.value_car, order.numberOfCars));

        GlideUtils.setCircleImage(getBaseActivity(),userImage,order.user.getImage(), ResourcesCompat.getDrawable(Application.resources(), R.drawable.ic_person_black, null));
        // The booking time is formatted by DateUtils.getLogDate before display.
        time.setText(DateUtils.getLogDate(order.bookingTime)
        );
    }

    /**
     * While a route is calculated or navigation runs, a back press asks for confirmation before
     * leaving the SDK screen.
     */
    @Override
    public void onBackPressed() {


        if (skToolsNavigationInProgress || skToolsRouteCalculated){



        new AlertDialog.Builder(getActivity())
                .setTitle("")
                .setMessage(R.string.exit_navigation_msg)
                .setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Running navigation is stopped through the manager, while a route that is
                        // only calculated has its calculation screen removed instead. Both flags
                        // are then cleared, so the navigation button calculates a new route
                        // instead of opening the external app.
                        if (skToolsNavigationInProgress ) {
                            navigationManager.stopNavigation(true);
                        } else {
                            navigationManager.removeRouteCalculationScreen();
                        }
                        skToolsRouteCalculated = false;
                        skToolsNavigationInProgress = false;
                        navigation.setVisibility(View.VISIBLE);
                        showNavigationIntro();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }
       else if (skToolsNavigationStart){
            if (isArrived){

            }
        }
    }

    /**
     * Sends the start request for this order. status false is the normal path after route
     * calculation: it shows a progress dialog and, on success, clicks the SDK's navigation button
     * so turn-by-turn begins. status true comes from the start-equals-destination case: it shows
     * no dialog and starts no navigation.
     */
    private void onBookingStart(final boolean status) {
        if (!status && getActivity() != null) {
            ProgressDialogFragment.show(getBaseActivity(), null, false);
        }
        GetBookingRequest request = new GetBookingRequest(CommonUtil.getIntValue(order.userID), order.id, String.valueOf(AccountUtils.getUserId()));
        CallbacksManager.CancelableCallback callback = callbacksManager.new CancelableCallback<BaseResponse>() {

            @Override
            protected void onSuccess(final BaseResponse response, Response rawResponse) {
                if (getActivity() != null) {
                    ProgressDialogFragment.hide(getBaseActivity());
                    if (response.success) {

                        // Marks the order started and persists it before any view changes.
                        order.setStarted();
                        Order.saveOnGoingOrder(order);

                        // The finish button becomes visible once the server accepts the start.
                        finish.setVisibility(View.VISIBLE);
                        if (!status){
                            skToolsNavigationStart = true;

                            // When the SDK has no navigation button yet, navigation is not started
                            // from here.
                            if (SKToolsLogicManager.getInstance().getNavigationButton() != null) {
                                SKToolsLogicManager.getInstance().handleItemsClick(SKToolsLogicManager.getInstance().getNavigationButton());

                            }
                        }

                        Log.e(TAG, "onBookingFinish: get over it");


                    } else {
                        // A refused start closes the screen through finish(); a network failure
                        // below does the same after a toast.
                        finish();
                    }
                }

            }

            @Override
            protected void onFailure(RetrofitError error) {
                if (getActivity() != null) {
                    ProgressDialogFragment.hide(getBaseActivity());
                    Application.toast(R.string.error_no_network);
                    finish();
                }
            }
        };
        // The callback comes from callbacksManager as a CancelableCallback and is passed both to
        // apiFor and to the request call.
        apiFor(callback).onBookingStart(request, callback);
    }


    private void onBookingCancel() {
        ProgressDialogFragment.show(getBaseActivity());
        GetBookingRequest request = new GetBookingRequest();
        request.orderId = order.id;
        CallbacksManager.CancelableCallback callback = callbacksManager.new CancelableCallback<BaseResponse>() {
            @Override
            protected void onSuccess(BaseResponse response, Response rawResponse) {
                ProgressDialogFragment.hide(getBaseActivity());
                BusProvider.getInstance().post(new OnBookingCancelEvent());
                DialogUtils.showMessageDialogWithOutTitle(getBaseActivity(),
                        Application.string(R.string.cancel_order_success_msg),
                        Application.string(R.string.call),
                        new DialogUtils.DialogCallBackAdapter() {
                            @Override
                            public void onPositiveClick(@NonNull MaterialDialog dialog,@NonNull DialogAction which) {
                                super.onPositiveClick(dialog,which);
                                Order.saveOnGoingOrder(null);

                                IntentBuilder.lunchDialerIntent(getBaseActivity(), Application.string(R.string.owner_phone_2));
                                finish();
                            }

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                super.onCancel(dialog);
                                Order.saveOnGoingOrder(null);
                                finish();
                            }
                        });
            }

            @Override
            protected void onFailure(RetrofitError error) {
                ProgressDialogFragment.hide(getBaseActivity());
                DialogUtils.showAPiErrorDialog(getBaseActivity(), error);
            }
        };
        apiFor(callback).onBookingCancel(request, callback);
    }

    /**
     * Handles the call, message, recenter, navigation and finish buttons. The last three first
     * need a location from the base class; without one they run the location-settings check and
     * return without doing anything else.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.call:
                IntentBuilder.lunchDialerIntent(getBaseActivity(), order.user.phoneNumber);
                break;
            case R.id.callwhatsapp:
                openWhatsApp(order.getUserPhone());
                break;

            case R.id.location:
                if (mLastLocation == null) {
                    buildLocationSettingsRequest();
                    checkLocationSettings();
                    return;
                }
                if (currentPosition != null) {

                    // Centers on the SDK position at zoom 15 with a 1000 ms animation, then sets
                    // the default indicator with no heading mode.
                    mapView.centerOnCurrentPosition(15, true, 1000);
                    mapView.getMapSettings().setOrientationIndicatorType(SKMapSurfaceView.SKOrientationIndicatorType.DEFAULT);
                    mapView.getMapSettings().setHeadingMode(SKMapSettings.SKHeadingMode.NONE);


                }
                // Runs whether or not an SDK position existed, refreshing the base class location.
                getLastLocation();
                break;

            case R.id.navigation:


                if (mLastLocation == null) {
                    buildLocationSettingsRequest();
                    checkLocationSettings();
                    return;
                }
                // Once a route exists or navigation runs, the button hands both end points to the
                // external map app instead of routing again. In an Arabic locale the coordinates
                // go as degree-minute-second strings built by convert; otherwise they go as LatLng
                // values.
                if (skToolsRouteCalculated || skToolsNavigationInProgress){
                    if (Locale.getDefault().toString().contains("ar")) {

                        GoogleMapUtils.lunchGoogleMapApplication(getBaseActivity(),
                                convert(String.valueOf(latitude))+", "+convert(String.valueOf(longitude)),

                                convert(order.latitude) + ", " + convert(order.longitude));
                    } else
                        GoogleMapUtils.lunchGoogleMapApplication(getBaseActivity(),
                                new LatLng(latitude, longitude),
                                new LatLng(CommonUtil.getDoubleValue(order.latitude), CommonUtil.getDoubleValue(order.longitude)));
                }else {
                    // With no route yet, the button places the pins and starts a new route
                    // calculation.
                    setupMapandCalculateRoute();

                }

                break;
            case R.id.finish:
                if (mLastLocation == null) {
                    buildLocationSettingsRequest();
                    checkLocationSettings();
                    return;
                }
                // The same button does two steps: the arrive request first, then the finish
                // request once a successful arrive response has set isArrived.
                if (isArrived) {
                    onBookingFinish(true);
                } else {

                    onBookingArrive();
                }
                break;


        }
    }
    /**
     * Sends a plain-text share intent limited to one messaging package, with the phone number
     * joined to a fixed address suffix in the "jid" extra. Any exception, such as
     * ActivityNotFoundException when that package is absent, is only logged.
     */
    private void openWhatsApp(String phone){
        try{
            Intent sendIntent =new Intent(Intent.ACTION_MAIN);
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT,getString(R.string.washtobe) );
            sendIntent.putExtra("jid", phone +"@s.whatsapp.net");
            sendIntent.setPackage("com.whatsapp");
            startActivity(sendIntent);
        }catch (Exception  e){
            Log.e(TAG, "openWhatsApp: "+e.toString() );
        }


    }
    /**
     * Turns a decimal-degree string into degree-minute-second text by splitting at the dot and
     * scaling the fraction by 60 twice; fractional seconds are dropped. Example: "45.5" gives
     * minutes 30.0, then seconds 0.0, so the result is 45°30'0''. A string without a dot fails on
     * index [1], and this and any other exception return null.
     */
    private String convert(String string) {
        String result = null;
        try {
            String[] degreesParts = string.replace(".", ";").split(";");//split the decimal degrees into the integer part and the fraction

            Float afterFloatValueMinutes = new Float("." + degreesParts[1]) * 60;//fractional part of the degrees multiplied by 60 gives minutes


            String minutesParts[] = afterFloatValueMinutes.toString().replace(".", ";").split(";");//split the minutes into the integer part and the fraction


            Float afterFloatValueSeconds = new Float("." + minutesParts[1]) * 60;//fractional part of the minutes multiplied by 60 gives seconds


            String secondsArray[] = afterFloatValueSeconds.toString().replace(".", ";").split(";");//split the seconds into the integer part and the fraction

            //Result = degree°Minutes'Seconds''   -->   0°16'57''
            result = degreesParts[0] + "°" + minutesParts[0] + "'" + secondsArray[0] + "''";

        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Sends the finish request. With isShowJobComplete true (the finish button), it shows the
     * elapsed-time dialog before feedback. With false (the timer ran out, or was already used up
     * on restore), it opens feedback at once and passes the elapsed milliseconds as "time". A
     * refused response only hides the progress dialog.
     */
    private void onBookingFinish(final boolean isShowJobComplete) {
        ProgressDialogFragment.show(getBaseActivity());
        GetBookingRequest request = new GetBookingRequest(CommonUtil.getIntValue(order.userID), order.id, String.valueOf(AccountUtils.getUserId()));
        CallbacksManager.CancelableCallback callback = callbacksManager.new CancelableCallback<BaseResponse>() {

            @Override
            protected void onSuccess(final BaseResponse response, Response rawResponse) {
                ProgressDialogFragment.hide(getBaseActivity());
                if (response.success) {
                    Log.e(TAG, "onBookingFinish: heart broken");


                    // The finished order is persisted and OnOrderFinishEvent is posted before
                    // either path leaves the screen.
                    order.setFinished();
                    Order.saveOnGoingOrder(order);
                    finish.setText(R.string.finish);

                    BusProvider.getInstance().post(new OnOrderFinishEvent());
                    countdownView.setVisibility(View.GONE);
                    // Stops the countdown only while time is left on it, before the order leaves
                    // this screen.
                    if (countdownView.getRemainTime() > 0) {
                        countdownView.stop();

                    }
                    if (isShowJobComplete) {
                        showJobComplete();
                    } else {
                        Log.e(TAG, "onBookingFinish: now i know it");
                        Calendar finishTime = Calendar.getInstance();
                        // Elapsed time from arrival to now. arriveCal is set by onBookingArrive or
                        // by a restore in onSurfaceCreated.
                        long time = TimeUtils.timeDiff(arriveCal.getTime(), finishTime.getTime());
                        Intent intent = IntentBuilder.buildFeedBackFragmentIntent(getBaseActivity());
                        Bundle bundle = new Bundle();
                        // The ongoing order is cleared and the same order is saved for feedback
                        // before the feedback screen starts, with status "afterwash" set both on
                        // the Singleton and in the bundle.
                        Order.saveOnGoingOrder(null);
                        Order.saveOrderForFeedBack(order);
                        bundle.putParcelable("order_data", order);
                        bundle.putLong("time", time);
                        Singleton.getInstance().status = "afterwash";
                        bundle.putString("status", "afterwash");
                        intent.putExtra("_bundle_extras", bundle);
                        startActivity(intent);
                        finish();

                    }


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


    /**
     * Plays a raw resource through the shared AudioPlayer, using an android.resource URI built
     * from the package name and the resource id.
     */
    private void playAlarm(int rawResId) {

        Uri uri = Uri.parse("android.resource://" + Application.packageName() + "/" + rawResId);
        AudioPlayer.getInstance(getBaseActivity()).play(uri);
        AudioPlayer.getInstance(getBaseActivity()).setCompleteListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
            }
        });
    }


    /**
     * millis is in milliseconds, as CountdownView.start expects. The interval listener runs every
     * second.
     */
    private void setUpTimer(long millis) {
        countdownView.allShowZero();
        countdownView.start(millis);

        countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
            @Override
            public void onEnd(CountdownView cv) {
                countdownView.stop();
                // Chooses by extraTimeCounter. Counts 0, 1 and 2 each start one red extra period
                // of EXTRA_TIME × 1000 = 300,000 ms and raise the count. When the fourth end comes
                // with the count at 3, the siren plays and, if the driver has arrived, the job
                // finishes without the dialog. The two tests split every count between them.
                if (extraTimeCounter > 2) {

                    playAlarm(R.raw.siren);
                    if (isArrived) {
                        onBookingFinish(false);
                    }
                } else if (extraTimeCounter < 3) {
                    Log.e(TAG, "onEnd:END TIMER ");

                    DynamicConfig.Builder builder = new DynamicConfig.Builder();
                    builder.setTimeTextColor(Color.RED);
                    DynamicConfig awesomeConfig = builder.build();
                    countdownView.dynamicShow(awesomeConfig);
                    order.extraTimer = EXTRA_TIME;
                    countdownView.start(EXTRA_TIME * 1000);
                    extraTimeCounter++;
                    // Marks the first countdown as over and persists the count and the period, so
                    // initTimerAgain can resume in the extra phase.
                    isInitTImerEnd = true;
                    order.isInitTImerEnd = true;
                    order.extraTimerCount = extraTimeCounter;
                    Order.saveOnGoingOrder(order);
                }
            }
        });
        countdownView.setOnCountdownIntervalListener(1000, new CountdownView.OnCountdownIntervalListener() {
            @Override
            public void onInterval(CountdownView cv, long remainTime) {

                LogUtils.LOGD("onInterval>>", remainTime + "");

                // Remaining seconds are divided by the car count, so numberOfCars must parse to a
                // positive integer. Integer.valueOf throws on anything else, and zero divides by
                // zero.
                long remainingSecondsPerCar = remainTime / 1000 / Integer.valueOf(order.numberOfCars);
                // Saved in milliseconds, one more than the remainder; initTimerAgain passes it
                // straight to setUpTimer.
                order.intTimer = remainTime + 1;
                // During the first countdown, a per-car value of 10 or 6 seconds turns the text
                // green and plays a tick. Because of integer division, several ticks can match:
                // with 2 cars, both 21,400 ms (21 / 2) and 20,900 ms (20 / 2) give 10.
                if (remainingSecondsPerCar == 10 || remainingSecondsPerCar == 6) {
                    if (!isInitTImerEnd) {
                        DynamicConfig.Builder builder = new DynamicConfig.Builder();
                        builder.setTimeTextColor(Color.GREEN);
                        DynamicConfig awesomeConfig = builder.build();
                        countdownView.dynamicShow(awesomeConfig);
                        playAlarm(R.raw.tick_tock);
                    }
                }
                // In the extra phase, a per-car remainder of 0 plays a tick and stores extraTimer
                // as 1 second and intTimer as 0, so a restore at this point resumes a one-second
                // extra period.
                if (extraTimeCounter < 3) {
                    if (isInitTImerEnd) {
                        if (remainingSecondsPerCar == 0) {
                            playAlarm(R.raw.tick_tock);
                            order.extraTimer = remainingSecondsPerCar + 1;
                            order.intTimer = 0;
                        }
                    }
                }
                // Persisted on every tick, once per second, so a recreated fragment resumes close
                // to where the timer stood.
                Order.saveOnGoingOrder(order);
            }
        });
        countdownView.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the countdown from the saved Order after the view is recreated. In the extra phase
     * it restores the counter, then either finishes at once when all three extras are used or
     * restarts in red from order.extraTimer seconds. Within this class that value is written only
     * as 300 or 1. In the first phase it resumes from the saved intTimer milliseconds, and a value
     * of 0 or less starts nothing.
     */
    private void initTimerAgain() {
        Log.e(TAG, "initTimerAgain: init again");
        isInitTImerEnd = order.isInitTImerEnd;
        if (order.isInitTImerEnd) {
            extraTimeCounter = order.extraTimerCount;
            if (extraTimeCounter > 2) {
                onBookingFinish(false);
            } else {
                countdownView.setVisibility(View.VISIBLE);
                DynamicConfig.Builder builder = new DynamicConfig.Builder();
                builder.setTimeTextColor(Color.RED);
                DynamicConfig awesomeConfig = builder.build();
                countdownView.dynamicShow(awesomeConfig);
                setUpTimer(order.extraTimer * 1000);
            }
        } else {
            countdownView.setVisibility(View.VISIBLE);
            if (order.intTimer > 0)
                setUpTimer(order.intTimer);
        }
    }

    /**
     * Shows how long the job took since arriveCal. On dismissal it clears the ongoing order,
     * stores it for feedback and opens the feedback screen with status "afterwash". Unlike the
     * timer path in onBookingFinish, it puts no "time" extra in the bundle.
     */
    private void showJobComplete() {
        Calendar finishTime = Calendar.getInstance();
        long time = TimeUtils.timeDiff(arriveCal.getTime(), finishTime.getTime());

        DialogUtils.showMessageDialogWithOutTitle(getBaseActivity(),
                String.format(Locale.getDefault(), "%s %s %s",
                        Application.string(R.string.you_took),

                        TimeUtils.millisToLongDHMS(time),
                        Application.string(R.string.job_time_finish_msg)
                ),
                Application.string(R.string.ok),
                new DialogUtils.DialogCallBackAdapter() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        super.onDismiss(dialog);

                        Intent intent = IntentBuilder.buildFeedBackFragmentIntent(getBaseActivity());
                        Bundle bundle = new Bundle();
                        Order.saveOnGoingOrder(null);
                        Order.saveOrderForFeedBack(order);
                        bundle.putParcelable("order_data", order);
                        Singleton.getInstance().status = "afterwash";
                        bundle.putString("status", "afterwash");
                        intent.putExtra("_bundle_extras", bundle);
                        startActivity(intent);
                        finish();

                    }
                });


    }

    private boolean isSourceNearDestination() {

        SKCoordinate sourcePoint = new SKCoordinate(CommonUtil.getDoubleValue(order.latitude), CommonUtil.getDoubleValue(order.longitude));
        SKCircle circle = new SKCircle();
        circle.setMaskedObjectScale(1.3f);
        float[] circleColor = {0.2f, 0.35f, 0.72f, 1.0f};
        circle.setColor(circleColor);
        float[] circleOutline = {1.0f, 0.16f, 0.5f, 1.0f};
        circle.setOutlineColor(circleOutline);
        circle.setOutlineSize(3);
        circle.setCircleCenter(sourcePoint);
        circle.setRadius(50);
        circle.setIdentifier(13);

        float[] distanceResult = new float[2];
        Location.distanceBetween(currentPosition.getCoordinate().getLatitude(), currentPosition.getCoordinate().getLongitude(),
                circle.getCircleCenter().getLatitude(), circle.getCircleCenter().getLongitude(), distanceResult);
        if (distanceResult[0] < circle.getRadius()) {
            skToolsNavigationStart = true;
            skToolsNavigationInProgress = false;
            skToolsRouteCalculated = false;
            finish.setVisibility(View.VISIBLE);
            navigation.setVisibility(View.GONE);
            orderLayout.setVisibility(View.VISIBLE);
            Uri uri;
            if (!ViewUtils.isRTL(finish)) {
                uri = Uri.parse("android.resource://" + Application.packageName() + "/" + R.raw.arrived_en);
            } else {
                uri = Uri.parse("android.resource://" + Application.packageName() + "/" + R.raw.arrived_ar);
            }
            AudioPlayer.getInstance(getBaseActivity()).play(uri);

            return true;
        } else {
            return false;
        }


    }

    /**
     * First press of the finish button. A failed or refused request changes no state, so the
     * driver can press again.
     */
    private void onBookingArrive() {


        // Uses the same request fields as start and finish: the customer's id, the order id and
        // this driver's account id.
        GetBookingRequest request = new GetBookingRequest(CommonUtil.getIntValue(order.userID), order.id, String.valueOf(AccountUtils.getUserId()));
        CallbacksManager.CancelableCallback callback = callbacksManager.new CancelableCallback<BaseResponse>() {

            @Override
            protected void onSuccess(final BaseResponse response, Response rawResponse) {

                ProgressDialogFragment.hide(getBaseActivity());
                if (!response.success) {
                    return;
                }

                isArrived = true;

                finish.setText(R.string.finish);
                int washSeconds = maxTimeForOneWash;
                int addonMinutes = 0;
                // Sums add-on times in minutes and skips add-ons whose time is null; order.addons
                // must be non-null.
                for (int i=0;i<order.addons.size();i++){
                    if (order.addons.get(i).time!=null){
                        addonMinutes+=CommonUtil.getIntValue(order.addons.get(i).time);
                    }

                }

                // washSeconds becomes 60 × package time, so the package time is read as minutes and
                // washSeconds is in seconds. Example: "30" gives 1800.
                washSeconds*=CommonUtil.getIntValue(order.packageX.time);
                // The product is written back to the field and is then logged together with the
                // raw package time.
                maxTimeForOneWash=washSeconds;
                Log.e(TAG, "onSuccess:time "+maxTimeForOneWash +" package time: "+order.packageX.time );
                Log.e(TAG, "onSuccess:time package "+order.packageX.toString() );

                // Total time limit in milliseconds. Worked example: package time 30 gives washSeconds
                // = 1800 s; add-ons summing 10 min give 600 s; with 2 cars, timeLimitMillis = (600 +
                // 2 × 1800) × 1000 = 4,200,000 ms, which is 70 min. Add-on time is counted once, not
                // per car.
                int timeLimitMillis;
                // Without add-ons, the formula is the same with the add-on term at zero: package
                // time 30 and 1 car give 1 × 1800 × 1000 = 1,800,000 ms. The arithmetic is in int
                // milliseconds, so totals past Integer.MAX_VALUE, about 596 hours, wrap around.
                if (addonMinutes>0){
                    int addonSeconds = addonMinutes * 60;
                     timeLimitMillis = (addonSeconds + (CommonUtil.getIntValue(order.numberOfCars) * washSeconds))*1000;

                }else {
                     timeLimitMillis = CommonUtil.getIntValue(order.numberOfCars) * washSeconds*1000;
                }
                arriveCal = Calendar.getInstance();
                // arriveCal is the starting point for the time limit

                order.arriveTimeLOng = arriveCal.getTimeInMillis();



                // order.setArive() and arriveTimeLOng are saved with the timer at the end of this
                // callback. onSurfaceCreated reads them back to restore an arrived order.
                order.setArive();
                // Shows an overlay on the customer's picture that states the allowed time,
                // formatted by TimeUtils.millisToLongDHMS. Its usage id is TAG, which onDestroy
                // resets.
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
                        .setInfoText(String.format(Locale.getDefault(), "%s %s %s",
                                Application.string(R.string.your_have),

                                TimeUtils.millisToLongDHMS(timeLimitMillis),
                                Application.string(R.string.job_time_arrive_msg)
                        ))
                        .setTarget(userImage)
                        .setUsageId(TAG)
                        .show();
                Log.e(TAG, "onBookingarrived: time"+timeLimitMillis );

                countdownView.setVisibility(View.VISIBLE);
                // intTimer holds milliseconds, matching what the interval listener writes later
                // and what initTimerAgain reads.
                order.intTimer = timeLimitMillis;
                setUpTimer(timeLimitMillis);
                Order.saveOnGoingOrder(order);
            }

            @Override
            protected void onFailure(RetrofitError error) {
                ProgressDialogFragment.hide(getBaseActivity());
                DialogUtils.showAPiErrorDialog(getBaseActivity(), error);
            }

        };
        apiFor(callback).onBookingArrive(request, callback);
    }

    /**
     * The map surface is ready, and from here on mapView is set. An order already arrived resumes
     * the timed phase, taking the arrival time from arriveTimeLOng when it is positive and the
     * current time otherwise. Any other order draws the route when the base class has a location.
     */
    @Override
    public void onSurfaceCreated(SKMapViewHolder mapHolder) {
        mapBackground.setVisibility(View.GONE);
        mapView = mapViewGroup.getMapSurfaceView();
        applySettingsOnMapView();
        if (order.isArrived()) {
            finish.setText(R.string.finish);
            finish.setVisibility(View.VISIBLE);
            orderLayout.setVisibility(View.VISIBLE);
            navigation.setVisibility(View.GONE);
            isArrived = true;
            arriveCal = Calendar.getInstance();
            if (order.arriveTimeLOng > 0)
                arriveCal.setTimeInMillis(order.arriveTimeLOng);


            countdownView.setVisibility(View.VISIBLE);
            initTimerAgain();
        } else if (getLocation()!=null){
            setupMapandCalculateRoute();

        }

    }

    /**
     * Needs mLastLocation and mapView to be set. It adds the start pin, the destination circle
     * (once), and the destination pin, then launches route calculation. After that it reports the
     * current SDK position, if any, to the positioner.
     */
    private void setupMapandCalculateRoute() {
        startPoint = new SKCoordinate(mLastLocation.getLatitude(), mLastLocation.getLongitude());

        SKAnnotation startAnnotation = new SKAnnotation(GREEN_PIN_ICON_ID);
        startAnnotation.setAnnotationType(33);
        startAnnotation.setLocation(startPoint);
        mapView.addAnnotation(startAnnotation, SKAnimationSettings.ANIMATION_PIN_DROP);

        if (circleMask==null){
            drawCircle();
        }

        // Order coordinates are parsed from strings by CommonUtil.getDoubleValue, as in
        // drawCircle.
        destinationPoint = new SKCoordinate(CommonUtil.getDoubleValue(order.latitude), CommonUtil.getDoubleValue(order.longitude));
        SKAnnotation destinationAnnotation = new SKAnnotation(RED_PIN_ICON_ID);
        destinationAnnotation.setAnnotationType(39);
        destinationAnnotation.setLocation(destinationPoint);
        mapView.addAnnotation(destinationAnnotation, SKAnimationSettings.ANIMATION_PIN_DROP);

        calculateRouteFromSKTools();



        if (currentPosition != null) {
            SKPositionerManager.getInstance().reportNewGPSPosition(currentPosition);
        }
    }

    /**
     * Draws a 300 m circle of 150 points around the order's location, with fill and outline given
     * as RGBA fractions and identifier 11.
     */
    private void drawCircle() {
        SKCoordinate sourcePoint = new SKCoordinate(CommonUtil.getDoubleValue(order.latitude), CommonUtil.getDoubleValue(order.longitude));
        circleMask = new SKCircle();
        circleMask.setMaskedObjectScale(1.3f);
        float[] circleColor = {0.2f, 0.35f, 0.72f, 1.0f};
        circleMask.setColor(circleColor);
        float[] circleOutline = {1.0f, 0.16f, 0.5f, 1.0f};
        circleMask.setOutlineColor(circleOutline);
        circleMask.setOutlineSize(3);
        circleMask.setCircleCenter(sourcePoint);
        circleMask.setRadius(300);
        circleMask.setNumberOfPoints(150);
        circleMask.setIdentifier(11);

        mapView.addCircle(circleMask);
    }

    /**
     * Builds a fresh configuration and navigation manager on each call and starts route
     * calculation inside map_layout_root. Progress returns through the SKToolsNavigationListener
     * callbacks below, starting with onRouteCalculationStarted.
     */
    private void calculateRouteFromSKTools() {
        configuration = new SKToolsNavigationConfiguration();
        // A stored "tester" flag switches to simulated driving instead of real positions.
        if (SharedPrefUtil.getBoolean("tester")) {
            configuration.setNavigationType(SKNavigationSettings.SKNavigationType.SIMULATION);

        } else {
            configuration.setNavigationType(SKNavigationSettings.SKNavigationType.REAL);
        }

        // 0: car shortest, 1: car fastest, 2: efficient, 3: bicycle fastest, 4: bicycle shortest, 5: bicycle quietest
        String routeTypeString = "0";
        // routeTypeString is fixed, so the route mode in use is CAR_SHORTEST.
        if ("0".equals(routeTypeString)) {
            configuration.setRouteType(SKRouteSettings.SKRouteMode.CAR_SHORTEST);

        } else if ("1".equals(routeTypeString)) {
            configuration.setRouteType(SKRouteSettings.SKRouteMode.CAR_FASTEST);

        } else if ("2".equals(routeTypeString)) {
            configuration.setRouteType(SKRouteSettings.SKRouteMode.EFFICIENT);

        } else if ("3".equals(routeTypeString)) {
            configuration.setRouteType(SKRouteSettings.SKRouteMode.BICYCLE_FASTEST);

        } else if ("4".equals(routeTypeString)) {
            configuration.setRouteType(SKRouteSettings.SKRouteMode.BICYCLE_SHORTEST);

        } else if ("5".equals(routeTypeString)) {
            configuration.setRouteType(SKRouteSettings.SKRouteMode.BICYCLE_QUIETEST);

        }


        configuration.setDistanceUnitType(SKMaps.SKDistanceUnitType.DISTANCE_UNIT_KILOMETER_METERS);
        configuration.setSpeedWarningThresholdInCity(20);
        configuration.setSpeedWarningThresholdOutsideCity(20);
        configuration.setAutomaticDayNight(true);
        configuration.setTollRoadsAvoided(false);
        configuration.setFerriesAvoided(false);
        configuration.setHighWaysAvoided(false);
        // After navigation ends, the SDK continues in free-drive mode.
        configuration.setContinueFreeDriveAfterNavigationEnd(true);
        configuration.setStartCoordinate(startPoint);
        configuration.setDestinationCoordinate(destinationPoint);
        // Day and night styles load from the map resources path, and automatic day/night switching
        // chooses between them.
        configuration.setDayStyle(new SKMapViewStyle(SKMaps.getInstance().getMapInitSettings().getMapResourcesPath() + "daystyle/", "daystyle.json"));
        configuration.setNightStyle(new SKMapViewStyle(SKMaps.getInstance().getMapInitSettings().getMapResourcesPath() + "nightstyle/", "nightstyle.json"));
        navigationManager = new SKToolsNavigationManager(getBaseActivity(), R.id.map_layout_root);
        navigationManager.setNavigationListener(OrderStartFragmentV2.this);
        // setupMapandCalculateRoute sets startPoint and destinationPoint just before calling this,
        // so on that path the calculation launches.
        if (configuration.getStartCoordinate() != null && configuration.getDestinationCoordinate() != null) {
            navigationManager.launchRouteCalculation(configuration, mapViewGroup);
        }


    }

    private boolean isRouteCached() {
        return cachedRouteId != null;
    }

    public void loadRouteFromCache() {
        SKRouteManager.getInstance().loadRouteFromCache(cachedRouteId);
    }

    public void clearRouteFromCache() {
        SKRouteManager.getInstance().clearAllRoutesFromCache();
        cachedRouteId = null;
    }

    /**
     * Forwards resume to the map holder and the surface when they exist; mapView is null until the
     * surface is created.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mapViewGroup != null) {
            mapViewGroup.onResume();
        }
        if (mapView != null) {
            mapView.onResume();
        }
        isShowProgress = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards pause to the map holder and the surface when they exist.
        if (mapViewGroup != null) {
            mapViewGroup.onPause();
        }
        if (mapView != null) {
            mapView.onPause();
        }
        isShowProgress = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the stored state for the arrival overlay's usage id, TAG.
        new PreferencesManager(Application.context()).reset(TAG);
        // Stops the position updates started in onViewCreated and tears down the map SDK.
        currentPositionProvider.stopLocationUpdates();
        SKMaps.getInstance().destroySKMaps();
        mapViewGroup = null;
        AudioPlayer.getInstance(getBaseActivity()).clear();
        // The handler exists only if navigation started at some point, hence the null check.
        if (gpsPositionsDelayChecker != null) {
            gpsPositionsDelayChecker.removeCallbacks(gpsPositionDelayCheckerRunnable);
        }
    }

    /**
     * Enables rotation, zoom and pan with inertia, and turns on 3D display, the position marker,
     * important POIs, street name popups and the compass.
     */
    private void applySettingsOnMapView() {
        mapView.getMapSettings().setMapRotationEnabled(true);
        mapView.getMapSettings().setMapZoomingEnabled(true);
        mapView.getMapSettings().setMapPanningEnabled(true);
        mapView.getMapSettings().setZoomWithAnchorEnabled(true);
        mapView.getMapSettings().setInertiaRotatingEnabled(true);
        mapView.getMapSettings().setInertiaZoomingEnabled(true);
        mapView.getMapSettings().setInertiaPanningEnabled(true);
        mapView.getMapSettings().setCurrentPositionShown(true);
        mapView.getMapSettings().setMapDisplayMode(SKMapSettings.SKMapDisplayMode.MODE_3D);
        mapView.getMapSettings().setImportantPoisShown(true);
        mapView.getMapSettings().setStreetNamePopupsShown(true);
        mapView.getMapSettings().setCompassShown(true);
    }


    @Override
    public void onCurrentPositionUpdate(SKPosition currentPosition) {
        // Timestamp that the watchdog runnable compares to the current time.
        currentPositionTime = System.currentTimeMillis();
        this.currentPosition = currentPosition;
        SKPositionerManager.getInstance().reportNewGPSPosition(this.currentPosition);
        if (skToolsNavigationInProgress) {

            // Only while navigating, a fix with horizontal accuracy of 150 or more counts as bad.
            // Three bad fixes in a row show the GPS search panel and restart the count; for
            // example, 200, 180, 160 triggers on the third. Any better fix, such as 200 followed
            // by 40, resets the count to zero and hides the panel.
            if (this.currentPosition.getHorizontalAccuracy() >= 150) {
                numberOfConsecutiveBadPositionReceivedDuringNavi++;
                if (numberOfConsecutiveBadPositionReceivedDuringNavi >= 3) {
                    numberOfConsecutiveBadPositionReceivedDuringNavi = 0;
                    onGPSSignalLost();

                }
            } else {
                numberOfConsecutiveBadPositionReceivedDuringNavi = 0;
                onGPSSignalRecovered();

            }

        }
    }

    /**
     * Base-class callback with a platform Location. It updates the SDK position but not
     * currentPositionTime, so for the watchdog it does not count as a fresh position.
     */
    @Override
    protected void lastLocation(Location lastLocation) {
        currentPosition = new SKPosition(lastLocation);
        SKPositionerManager.getInstance().reportNewGPSPosition(currentPosition);
    }

    private void onGPSSignalLost() {
        navigationManager.showSearchingForGPSPanel();

    }

    private void onGPSSignalRecovered() {
        navigationManager.hideSearchingForGPSPanel();
    }

    /**
     * Removes callbacks from gpsPositionsDelayChecker, which exists only after
     * onNavigationStarted. It shows the order panel and the finish button, then 10 ms later stops
     * navigation (or removes the calculation screen) and replays the last advice files.
     */
    @Override
    public void onDestinationReached() {
        gpsPositionsDelayChecker.removeCallbacks(gpsPositionDelayCheckerRunnable);
        skToolsRouteCalculated = false;

        orderLayout.setVisibility(View.VISIBLE);

        navigation.setVisibility(View.GONE);

        skToolsRouteCalculated = false;
        finish.setVisibility(View.VISIBLE);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (skToolsNavigationInProgress) {
                    navigationManager.stopNavigation(false);
                } else {
                    navigationManager.removeRouteCalculationScreen();
                }
                skToolsNavigationInProgress = false;

                SKToolsAdvicePlayer.getInstance().playAdvice(lastAudioAdvices,0);
            }
        }, 10);

    }

    /**
     * Keeps the latest advice so onDestinationReached can replay it.
     */
    @Override
    public void onSignalNewAdviceWithAudioFiles(String[] audioFiles, boolean specialSoundFile) {
        lastAudioAdvices = audioFiles;

    }

    //Route: calculation and cancellation
    @Override
    public void onRouteCalculationCompleted(SKRouteInfo routeInfo) {
        // Makes the finished route the current one and zooms the map to fit it with small margins.
        SKRouteManager.getInstance().setCurrentRouteByUniqueId(routeInfo.getRouteID());
        SKRouteManager.getInstance().zoomToRoute(1, 1, 8, 8, 8, 8, 0);

    }

    /**
     * Routing-listener failure: it runs the same cleanup as onRouteCalculationFail below, but
     * shows no error dialog, and ends with the navigation intro.
     */
    @Override
    public void onRouteCalculationFailed(SKRoutingErrorCode skRoutingErrorCode) {
        shouldCacheTheNextRoute = false;
        if (skToolsNavigationInProgress) {
            navigationManager.stopNavigation(true);
        } else {
            navigationManager.removeRouteCalculationScreen();
        }
        skToolsRouteCalculated = false;
        skToolsNavigationInProgress = false;
        navigation.setVisibility(View.VISIBLE);
        showNavigationIntro();
    }

    @Override
    public void onAllRoutesCompleted() {
        if (shouldCacheTheNextRoute) {
            shouldCacheTheNextRoute = false;
            SKRouteManager.getInstance().saveRouteToCache(cachedRouteId);
        }
    }

    /**
     * Navigation began: it hides the navigation button and the order panel, resets the bad-fix
     * count, and starts the position watchdog on a new Handler bound to the current thread's
     * looper.
     */
    @Override
    public void onNavigationStarted() {
        skToolsNavigationInProgress = true;
        navigation.setVisibility(View.GONE);
        numberOfConsecutiveBadPositionReceivedDuringNavi = 0;

        orderLayout.setVisibility(View.GONE);
        gpsPositionsDelayChecker = new Handler();
        startPositionDelayChecker();

    }

    /**
     * Stops the watchdog and clears both route flags, so the navigation button calculates a route
     * again instead of opening the external app.
     */
    @Override
    public void onNavigationEnded() {
        navigation.setVisibility(View.VISIBLE);
        gpsPositionsDelayChecker.removeCallbacks(gpsPositionDelayCheckerRunnable);
        skToolsRouteCalculated = false;
        skToolsNavigationInProgress = false;
        orderLayout.setVisibility(View.VISIBLE);

    }

    /**
     * The watchdog period is numberOfCars × 45 s, so 2 cars give 90,000 ms. If no SDK position
     * arrived in that time, it shows the GPS panel and, when the base class has no location, runs
     * the location-settings check. It reschedules itself only while navigation runs, so it stops
     * after navigation ends.
     */
    private Runnable gpsPositionDelayCheckerRunnable = new Runnable() {
        @Override
        public void run() {
            if (skToolsNavigationInProgress) {
                if (System.currentTimeMillis() - currentPositionTime >= Integer.valueOf(order.numberOfCars) * 45 * 1000) { //45 seconds per car
                    onGPSSignalLost();
                    if (getLocation()==null){
                        checkLocationSettings();
                    }
                }
                startPositionDelayChecker();
            }
        }
    };

    /**
     * numberOfCars must parse as an integer, because Integer.valueOf throws otherwise; the delay
     * is computed in int milliseconds.
     */
    private void startPositionDelayChecker() {
        gpsPositionsDelayChecker.postDelayed(gpsPositionDelayCheckerRunnable, Integer.valueOf(order.numberOfCars) * 45 * 1000);
    }

    /**
     * Marks a route as present and hides the navigation button while the SDK calculation screen is
     * shown.
     */
    @Override
    public void onRouteCalculationStarted() {
        skToolsRouteCalculated = true;

        navigation.setVisibility(View.GONE);


    }

    /**
     * The route is ready in the SDK screen. This sends the start request, whose success starts
     * navigation; nothing is sent once the fragment is detached.
     */
    @Override
    public void onRouteCalculationCompleted() {
        if (getActivity() != null) {
            onBookingStart(false);
        }

    }

    /**
     * Navigation-tools failure: clears the route state, shows the navigation button again, and
     * reacts according to the error code.
     */
    @Override
    public void onRouteCalculationFail(SKRoutingErrorCode skRoutingErrorCode) {
        shouldCacheTheNextRoute = false;
        if (skToolsNavigationInProgress) {
            navigationManager.stopNavigation(true);
        } else {
            navigationManager.removeRouteCalculationScreen();
        }

        skToolsRouteCalculated = false;
        skToolsNavigationInProgress = false;
        navigation.setVisibility(View.VISIBLE);
        Uri uri;
        switch (skRoutingErrorCode) {
            case INTERNAL_ERROR:
                DialogUtils.showMessageDialogWithTitle(getBaseActivity(),

                        Application.string(R.string.routing_server_error),
                        Application.string(R.string.route_unknown_server_error),
                        Application.string(R.string.ok));

                break;
            // Start equal to destination counts as arrival. The button hides, the start request
            // goes out with no dialog and no navigation, and the arrival sound plays in English or
            // Arabic according to the finish button's layout direction.
            case SAME_START_AND_DESTINATION:
                navigation.setVisibility(View.GONE);
                onBookingStart(true);

                if (!ViewUtils.isRTL(finish)) {
                    uri = Uri.parse("android.resource://" + Application.packageName() + "/" + R.raw.arrived_en);
                } else {
                    uri = Uri.parse("android.resource://" + Application.packageName() + "/" + R.raw.arrived_ar);
                }
                AudioPlayer.getInstance(getBaseActivity()).play(uri);

                break;
            case INVALID_DESTINATION:
                DialogUtils.showMessageDialogWithTitle(getBaseActivity(),
                        Application.string(R.string.routing_server_error),
                        Application.string(R.string.route_invalid_destination),
                        Application.string(R.string.ok));
                break;
            case INVALID_START:
                DialogUtils.showMessageDialogWithTitle(getBaseActivity(),
                        Application.string(R.string.routing_server_error),
                        Application.string(R.string.route_invalid_start),
                        Application.string(R.string.ok));
                break;
            // Any other error shows a generic message; confirming it shows the navigation intro.
            default:
                DialogUtils.showMessageDialogWithTitle(getBaseActivity(),
                        Application.string(R.string.routing_server_error),
                        Application.string(R.string.route_cannot_be_calculated),
                        Application.string(R.string.ok),
                        new DialogUtils.DialogCallBackAdapter() {
                            @Override
                            public void onPositiveClick(MaterialDialog dialog, DialogAction which) {
                                super.onPositiveClick(dialog, which);
                                showNavigationIntro();
                            }
                        });
                break;
        }
    }

    /**
     * Points the driver to the navigation button with a retry hint, but only while that button is
     * visible. The stored state for usage id "navigation" is reset right before the overlay is
     * shown.
     */
    private void showNavigationIntro() {

        if (navigation.getVisibility() == View.VISIBLE) {
            new PreferencesManager(Application.context()).reset("navigation");
            new MaterialIntroView.Builder(getBaseActivity())
                    .enableDotAnimation(false)
                    .enableIcon(false)
                    .setFocusGravity(FocusGravity.CENTER)
                    .setFocusType(Focus.NORMAL)
                    .setMaskColor(R.color.colorPrimary)
                    .dismissOnTouch(true)
                    .setDelayMillis(200)
                    .enableFadeAnimation(true)
                    .performClick(true)
                    .setInfoText(Application.string(R.string.start_navigation_again))
                    .setTarget(navigation)
                    .setUsageId("navigation")
                    .show();
        }
    }

    /**
     * Clears the route state, shows the navigation button again, and points the driver back to it.
     */
    @Override
    public void onRouteCalculationCanceled() {
        skToolsRouteCalculated = false;
        skToolsNavigationInProgress = false;
        navigation.setVisibility(View.VISIBLE);
        showNavigationIntro();
    }

    /**
     * This and the remaining map, routing and navigation callbacks have empty bodies, so those
     * events change no state here.
     */
    @Override
    public void onReRoutingStarted() {

    }

    @Override
    public void onViaPointReached(int i) {

    }

    @Override
    public void onMapRegionChanged(SKCoordinateRegion skCoordinateRegion) {

    }

    @Override
    public void onDoubleTap(SKScreenPoint skScreenPoint) {

    }

    @Override
    public void onSingleTap(SKScreenPoint skScreenPoint) {

    }

    @Override
    public void onRotateMap() {

    }

    @Override
    public void onLongPress(SKScreenPoint skScreenPoint) {

    }

    @Override
    public void onInternetConnectionNeeded() {

    }

    @Override
    public void onMapActionDown(SKScreenPoint skScreenPoint) {

    }

    @Override
    public void onMapActionUp(SKScreenPoint skScreenPoint) {

    }

    @Override
    public void onPOIClusterSelected(SKPOICluster skpoiCluster) {

    }

    @Override
    public void onMapPOISelected(SKMapPOI skMapPOI) {

    }

    @Override
    public void onAnnotationSelected(SKAnnotation skAnnotation) {

    }

    @Override
    public void onCustomPOISelected(SKMapCustomPOI skMapCustomPOI) {

    }

    @Override
    public void onCompassSelected() {

    }

    @Override
    public void onCurrentPositionSelected() {

    }

    @Override
    public void onObjectSelected(int i) {

    }

    @Override
    public void onInternationalisationCalled(int i) {

    }

    @Override
    public void onBoundingBoxImageRendered(int i) {

    }

    @Override
    public void onGLInitializationError(String s) {

    }

    @Override
    public void onScreenshotReady(Bitmap bitmap) {


    }

    @Override
    public void onMapRegionChangeStarted(SKCoordinateRegion skCoordinateRegion) {

    }

    @Override
    public void onMapRegionChangeEnded(SKCoordinateRegion skCoordinateRegion) {

    }

    @Override
    public void onActionPan() {

    }

    @Override
    public void onActionZoom() {

    }

    @Override
    public void onRealReachCalculationCompleted(SKBoundingBox skBoundingBox) {

    }

    @Override
    public void onOnlineRouteComputationHanging(int i) {

    }

    @Override
    public void onServerLikeRouteCalculationCompleted(SKRouteJsonAnswer skRouteJsonAnswer) {

    }

    @Override
    public void onTunnelEvent(boolean tunnelEnter) {

    }

    @Override
    public void onFreeDriveUpdated(String countryCode, String streetName, String referenceName, SKNavigationState.SKStreetType streetType, double longitude, double latitude) {

    }

    @Override
    public void onUpdateNavigationState(SKNavigationState skNavigationState) {

    }

    @Override
    public void onSpeedExceededWithAudioFiles(String[] audioFiles, boolean specialSound) {

    }

    @Override
    public void onSpeedExceededWithInstruction(String textToSpeech, boolean specialSound) {

    }

    @Override
    public void onSignalNewAdviceWithInstruction(String instruction) {

    }

    @Override
    public void onVisualAdviceChanged(boolean firstVisualAdviceChanged,
                                      boolean secondVisualAdviceChanged,
                                      SKNavigationState skNavigationState) {

    }

    /**
     * No toolbar title is supplied; the method returns null.
     */
    @Override
    public String getToolBarTile() {
        return null;
    }
}
