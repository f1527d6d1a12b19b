/*
 * Collects photos for an order, one per car across up to ten slots, then either uploads them as
 * "BEFORE" images or rates the order's user and uploads them as "AFTER" images. Each slot pairs a
 * placeholder text view, which opens an image picker, with an ImageWindow that shows the picked
 * image. onActivityResult stores the chosen file in the fragment's map and in the shared Singleton
 * mapImg under the window's tag, and onCloseClick removes it from both. Submitting needs mapImg to
 * hold exactly as many entries as the order has cars, and the "status" argument picks the flow.
 * Uploads start together and are counted down by pendingUploads; failed responses are retried
 * through the shared count, and the last success either switches this screen to its finished state
 * or opens the order start screen.
 */
package com.ralverex.sparklers.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.ralverex.sparklers.Application;
import com.ralverex.sparklers.MainActivity;
import com.ralverex.sparklers.R;
import com.ralverex.sparklers.communication.CallbacksManager;
import com.ralverex.sparklers.communication.network.requests.RateUserRequest;
import com.ralverex.sparklers.communication.network.response.BaseResponse;
import com.ralverex.sparklers.communication.network.response.Order;
import com.ralverex.sparklers.communication.network.response.Rating;
import com.ralverex.sparklers.utils.AccountUtils;
import com.ralverex.sparklers.utils.CommonUtil;
import com.ralverex.sparklers.utils.DateUtils;
import com.ralverex.sparklers.utils.DialogUtils;
import com.ralverex.sparklers.utils.FileUtils;
import com.ralverex.sparklers.utils.ImagePicker;
import com.ralverex.sparklers.utils.ImageUploadException;
import com.ralverex.sparklers.utils.IntentBuilder;
import com.ralverex.sparklers.utils.LogUtils;
import com.ralverex.sparklers.utils.PlayServicesUtils;
import com.ralverex.sparklers.utils.Singleton;
import com.ralverex.sparklers.utils.TimeUtils;
import com.ralverex.sparklers.utils.ViewUtils;
import com.ralverex.sparklers.widgets.ImageWindow;
import com.ralverex.sparklers.widgets.LineThroughTextView;
import com.ralverex.sparklers.widgets.PathwayButton;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * Receives its own clicks for the ten placeholders and the submit button, and close events from
 * the ten ImageWindows. onCreate reads three arguments: "order_data", "status" and an optional
 * "time".
 */
public class FeedBackFragment extends BaseFragment implements View.OnClickListener, ImageWindow.OnCloseListener {

    /**
     * Request codes for the ten image slots, one per slot, from 101 through 110. onClick passes a
     * slot's code both to ImagePicker and as the request code. onActivityResult masks the returned
     * code to its low 16 bits before matching these values, so each picker result goes back to the
     * slot that opened it.
     */
    private static final int FIRST_IMAGE_CODE = 101;
    private static final int SECOND_IMAGE_CODE = 102;
    private static final int THIRD_IMAGE_CODE = 103;
    private static final int FOUR_IMAGE_CODE = 104;
    private static final int FIVE_IMAGE_CODE = 105;
    private static final int SIX_IMAGE_CODE = 106;
    private static final int SEVEN_IMAGE_CODE = 107;
    private static final int EIGHT_IMAGE_CODE = 108;
    private static final int NINE_IMAGE_CODE = 109;
    private static final int TEN_IMAGE_CODE = 110;
    /**
     * Files to upload, keyed by each slot's ImageWindow tag, so picking again for the same slot
     * replaces its entry instead of adding one. Every put and remove here is repeated on Singleton
     * mapImg. This map's size sets pendingUploads, while the submit check counts mapImg.
     */
    Map<String, TypedFile> map = new HashMap<>();
    private AppCompatTextView firstPicView, fourPicView, fivePicView, sixPicView, sevenPicView, eightPicView,
            ninePicView, tenPicView, secondPicView, thirdPicView, feedBackSuccess;
    private LinearLayout imageLayout, calllay;
    private ImageWindow firstImageView, secondImageView, thirdImageView, fourImageView,
            fiveImageView, sixImageView, sevenImageView, eightImageView,
            nineImageView, tenImageView;
    private PathwayButton submit;
    private FloatingActionButton call, callwhatsapp;
    private AppCompatEditText comments;
    private RatingBar ratingBar;
    /**
     * Replaced in onCreate by the parcelable under "order_data". initUi, the contact buttons,
     * rateUser and the upload calls read its id, user, phone, payment method, price and car count
     * from there.
     */
    private Order order = new Order();
    /**
     * Copied from the "status" argument. Only the exact value "beforewash" selects the BEFORE flow
     * in onClick; any other value, null included, selects rating followed by AFTER uploads.
     */
    private String status;
    /**
     * Retry counter for failed upload responses, shared by every upload this fragment starts; see
     * the retry branch in uploadBookingImages.
     */
    private int count = 0;
    /**
     * Images of the current submit still to be uploaded; the screen moves on when it reaches 0.
     */
    private int pendingUploads;
    RxPermissions rxPermissions;

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // Both maps are rebuilt for each new instance, so images from an earlier screen do not
        // count toward the submit check. mapImg is held by Singleton rather than by this fragment,
        // so it has to be reset here explicitly.
        map = new HashMap<>();
        Singleton.getInstance().mapImg = new HashMap<>();
        getBaseActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // getArguments must be non-null and carry "order_data". The order is stored with
        // Order.saveOrderForFeedBack at once; after the AFTER uploads finish it is cleared again
        // by storing null.
        Bundle args = getArguments();
        order = args.getParcelable("order_data");
        Order.saveOrderForFeedBack(order);
        status = args.getString("status");
        // A positive "time" value is a duration in milliseconds, shown in the job-complete dialog;
        // a missing key or 0 skips the dialog. The long is read twice with the same default.
        if (args.getLong("time", 0) > 0) {
            showJobComplete(args.getLong("time", 0));
        }


    }


    private void showJobComplete(long durationMillis) {
        // Three parts joined by single spaces: the you_took string, the duration as formatted by
        // TimeUtils.millisToHMS, and the job_time_finish_msg string, all formatted with the device
        // locale.
        DialogUtils.showMessageDialogWithOutTitle(getBaseActivity(),
                String.format(Locale.getDefault(), "%s %s %s", Application.string(R.string.you_took), TimeUtils.millisToHMS(durationMillis), Application.string(R.string.job_time_finish_msg)),
                Application.string(R.string.ok), new DialogUtils.DialogCallBackAdapter() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        super.onDismiss(dialog);
                        // The saved ongoing order is cleared by storing null when the dialog is
                        // dismissed, not in a positive-button handler.
                        Order.saveOnGoingOrder(null);
                    }
                });


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated without being attached to container, because the fragment manager
        // adds the returned view itself.
        return inflater.inflate(R.layout.fragment_feedback, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ViewUtils.setUpToolBar(this, toolbar);
        // initUi reads order, so it depends on onCreate having loaded the arguments first; Android
        // runs onCreate before onCreateView and onViewCreated.
        initUi(view);
    }

    /**
     * Binds the summary and action views from order: booking time, payment method, fare, the two
     * contact buttons and submit. It then hands the image slots to initViewsForImages. submit
     * starts with this fragment as its listener and gets a different listener after the last AFTER
     * upload.
     */
    private void initUi(View view) {
        imageLayout = (LinearLayout) view.findViewById(R.id.imageLayout);
        calllay = (LinearLayout) view.findViewById(R.id.calllay);
        feedBackSuccess = (AppCompatTextView) view.findViewById(R.id.feedBackSuccess);
        call = (FloatingActionButton) view.findViewById(R.id.call);
        callwhatsapp = (FloatingActionButton) view.findViewById(R.id.callwhatsapp);
        // Opens the dialer through IntentBuilder with the phone number of the order's user.
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentBuilder.lunchDialerIntent(getBaseActivity(), order.getUserPhone());

            }
        });
        callwhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWhatsApp();
            }
        });

        // Submit clicks go to onClick, which checks the image count before any network call is
        // made.
        submit = (PathwayButton) view.findViewById(R.id.submit);
        submit.setOnClickListener(this);
        LineThroughTextView timeTxtView = (LineThroughTextView) view.findViewById(R.id.time);
        // The booking time is shown as formatted by DateUtils.getLogDate.
        timeTxtView.setText(DateUtils.getLogDate(order.bookingTime));
        AppCompatTextView fareTxtView = (AppCompatTextView) view.findViewById(R.id.fare);
        AppCompatTextView paymentMethodTxt = (AppCompatTextView) view.findViewById(R.id.paymentMethod);

        initViewsForImages(view);

        // Locale.toString gives forms such as "ar_SA", and this branch runs when that string
        // contains "ar". The stored payment method is matched by case-sensitive substring in the
        // order Cash, POINTS, Credit, PayPal; the first match picks a localized string. A value
        // matching none leaves the view's text as inflated. Other locales show the raw value.
        // paymentMethod must be non-null in both branches.
        if (Locale.getDefault().toString().contains("ar")) {
            if (order.paymentMethod.contains("Cash")) {
                paymentMethodTxt.setText(getString(R.string.cash));
            } else if (order.paymentMethod.contains("POINTS")) {
                paymentMethodTxt.setText(getString(R.string.points));
            } else if (order.paymentMethod.contains("Credit")) {
                paymentMethodTxt.setText(getString(R.string.credit));

            } else if (order.paymentMethod.contains("PayPal")) {
                paymentMethodTxt.setText(getString(R.string.paypal));

            }
        } else {
            paymentMethodTxt.setText(order.paymentMethod);

        }

        double mainPackagePrice = CommonUtil.getDoubleValue(order.packageX.price);

        int ads = 0;
        if (order.cars.size() > order.packageX.numberOfWashes) {
            ads = Math.round(order.cars.size() / order.packageX.numberOfWashes);
        }

        // The fare text is the sar_price format resource with order.price as its argument.
        fareTxtView.setText(Application.string(R.string.sar_price, order.price));

        comments = (AppCompatEditText) view.findViewById(R.id.comments);
        ratingBar = (RatingBar) view.findViewById(R.id.rate_bar);

    }

    /**
     * Sends the washcompleted text to the order's user through one messaging app. setPackage pins
     * the intent to a single package, and it is addressed with a "jid" extra made of the phone
     * number plus a fixed suffix.
     */
    private void openWhatsApp() {
        String smsNumber = order.getUserPhone();

        try {
            // setAction overwrites the ACTION_MAIN passed to the constructor, so the intent sent
            // is ACTION_SEND with a plain-text type.
            Intent sendIntent = new Intent(Intent.ACTION_MAIN);

            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.washcompleted));


            sendIntent.putExtra("jid", smsNumber + "@s.whatsapp.net");
            sendIntent.setPackage("com.whatsapp");

            // If the pinned package is not installed, startActivity throws
            // ActivityNotFoundException. That and any other exception are only logged, so the
            // button then does nothing visible.
            startActivity(sendIntent);
        } catch (Exception e) {
            Log.e("CrashlyticsCore", "openWhatsApp: " + e.toString());
        }
    }

    /**
     * Wires the ten placeholder text views and the ten ImageWindows, each with this fragment as
     * its listener. It then shows only as many slot containers as order.numberOfCars allows.
     */
    private void initViewsForImages(View view) {
        firstPicView = (AppCompatTextView) view.findViewById(R.id.firstPicView);
        secondPicView = (AppCompatTextView) view.findViewById(R.id.secondPicView);
        thirdPicView = (AppCompatTextView) view.findViewById(R.id.thirdPicView);
        fourPicView = (AppCompatTextView) view.findViewById(R.id.fourPicView);
        fivePicView = (AppCompatTextView) view.findViewById(R.id.fivePicView);
        sixPicView = (AppCompatTextView) view.findViewById(R.id.sixPicView);
        sevenPicView = (AppCompatTextView) view.findViewById(R.id.sevenPicView);
        eightPicView = (AppCompatTextView) view.findViewById(R.id.eightPicView);
        ninePicView = (AppCompatTextView) view.findViewById(R.id.ninePicView);
        tenPicView = (AppCompatTextView) view.findViewById(R.id.tenPicView);

        firstImageView = (ImageWindow) view.findViewById(R.id.firstImageView);
        secondImageView = (ImageWindow) view.findViewById(R.id.secondImageView);
        thirdImageView = (ImageWindow) view.findViewById(R.id.thirdImageView);
        fourImageView = (ImageWindow) view.findViewById(R.id.fourImageView);
        fiveImageView = (ImageWindow) view.findViewById(R.id.fiveImageView);
        sixImageView = (ImageWindow) view.findViewById(R.id.sixImageView);
        sevenImageView = (ImageWindow) view.findViewById(R.id.sevenImageView);
        eightImageView = (ImageWindow) view.findViewById(R.id.eightImageView);
        nineImageView = (ImageWindow) view.findViewById(R.id.nineImageView);
        tenImageView = (ImageWindow) view.findViewById(R.id.tenImageView);

        // The listeners are set in a mixed order, which has no effect: each of the ten
        // placeholders and each of the ten windows is registered exactly once.
        firstPicView.setOnClickListener(this);
        secondPicView.setOnClickListener(this);
        thirdPicView.setOnClickListener(this);
        fivePicView.setOnClickListener(this);
        sevenPicView.setOnClickListener(this);
        ninePicView.setOnClickListener(this);
        fourPicView.setOnClickListener(this);
        sixPicView.setOnClickListener(this);
        eightPicView.setOnClickListener(this);
        tenPicView.setOnClickListener(this);

        firstImageView.setOnCloseListener(this);
        thirdImageView.setOnCloseListener(this);
        fiveImageView.setOnCloseListener(this);
        sevenImageView.setOnCloseListener(this);
        secondImageView.setOnCloseListener(this);
        fourImageView.setOnCloseListener(this);
        sixImageView.setOnCloseListener(this);
        eightImageView.setOnCloseListener(this);
        nineImageView.setOnCloseListener(this);
        tenImageView.setOnCloseListener(this);

        // Container visibility follows the car count. one is always shown, and each following
        // container appears once numberOfCars reaches 2, 3 and so on up to 10. For example, a car
        // count of 3 shows one, Frame2 and two and hides Frame4 through Frame10. Frame10 uses the
        // inverted test (below 10 hides it), which equals the >= 10 test of the others.
        view.findViewById(R.id.one).setVisibility(View.VISIBLE);
        view.findViewById(R.id.Frame2).setVisibility((CommonUtil.getIntValue(order.numberOfCars) >= 2) ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.two).setVisibility((CommonUtil.getIntValue(order.numberOfCars) >= 3) ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.Frame4).setVisibility((CommonUtil.getIntValue(order.numberOfCars) >= 4) ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.three).setVisibility((CommonUtil.getIntValue(order.numberOfCars) >= 5) ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.Frame6).setVisibility((CommonUtil.getIntValue(order.numberOfCars) >= 6) ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.four).setVisibility((CommonUtil.getIntValue(order.numberOfCars) >= 7) ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.Frame8).setVisibility((CommonUtil.getIntValue(order.numberOfCars) >= 8) ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.five).setVisibility((CommonUtil.getIntValue(order.numberOfCars) >= 9) ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.Frame10).setVisibility((CommonUtil.getIntValue(order.numberOfCars) < 10) ? View.GONE : View.VISIBLE);

    }


    /**
     * Rates the order's user first, and starts the AFTER uploads only when the server returns a
     * rating with a positive id. The progress shown here stays up during the uploads. It is hidden
     * by the last upload's success, by a failed-response retry running out, by a transport
     * failure, or by either error path of this callback.
     */
    private void rateUser() {
        ProgressDialogFragment.show(getBaseActivity(), null, false);

        // Built from the order id, the current user's id, the id of the order's user, the fixed
        // number 20 and a fixed string; order.user must be non-null.
        RateUserRequest rateUserRequest = new RateUserRequest(order.id, AccountUtils.getUserId(),
                order.user.id, 20, "Sparklers");

        CallbacksManager.CancelableCallback<Rating> rateUserCallback = callbacksManager.new CancelableCallback<Rating>() {
            @Override
            protected void onSuccess(Rating rating, Response response) {

                LogUtils.LOGD("feedback>>", rating != null ? rating.id : null);
                // A null rating, or an id that getIntValue turns into 0 or less, takes the failure
                // branch. On success pendingUploads is set to the map size before the loop, so
                // every upload callback counts down from the full number; with three images it
                // starts at 3.
                if (rating != null && CommonUtil.getIntValue(rating.id) > 0) {

                    pendingUploads = map.size();
                    for (TypedFile typedFile : map.values()) {
                        uploadBookingImages(typedFile, order.id, "AFTER");

                    }

                } else {

                    // A rejected rating hides the progress, logs an ImageUploadException and shows
                    // a generic toast; no image is uploaded.
                    ProgressDialogFragment.hide(getBaseActivity());
                    Crashlytics.logException(new ImageUploadException(Application.string(R.string.error_subtitle_default_2)));
                    Application.toast(R.string.error_subtitle_default_2);
                }


            }

            @Override
            protected void onFailure(RetrofitError error) {
                // Transport or HTTP errors hide the progress and show the API error dialog. The
                // rating is not retried and no image is sent.
                ProgressDialogFragment.hide(getBaseActivity());
                Crashlytics.logException(new ImageUploadException(error.getMessage()));
                DialogUtils.showAPiErrorDialog(getBaseActivity(), error);
            }
        };

        // The call is asynchronous; onSuccess or onFailure above runs later, after this method has
        // returned.
        apiFor(rateUserCallback).rateUser(rateUserRequest, rateUserCallback);


    }

    /**
     * imageType is the upload phase ("AFTER" or "BEFORE"), not the screen status from the
     * arguments.
     */
    private void uploadBookingImages(TypedFile typedFile, String orderId, String imageType) {
        // Each call sends one file with a callback of its own, so a retry is a fresh call for the
        // same file with the same phase. The success path moves on only when pendingUploads
        // reaches 0.
        CallbacksManager.CancelableCallback<BaseResponse> uploadRatingImageCallback = callbacksManager.new CancelableCallback<BaseResponse>() {
            @Override
            protected void onSuccess(BaseResponse baseResponse, Response response) {

                // Logged for every successful response, before success is checked.
                LogUtils.LOGD("uploadRatingImages", "Rating image uploaded success");

                // Each image gets its own callback; the screen moves on once the last image of the
                // submit has uploaded.
                if (baseResponse.success) {
                    // Pre-decrement. With pendingUploads at 3, the first two successes leave 2 and
                    // 1 and return. The third reaches 0 and runs the rest. A failed response does
                    // not decrement, so a file that succeeds on retry still counts once. For three
                    // files where the second fails once, the count goes 3 to 2, then 1 on the
                    // third, then 0 on the retry.
                    if (--pendingUploads > 0) {
                        return;
                    }
                    ProgressDialogFragment.hide(getBaseActivity());
                    // The phase passed in, not status, picks the finishing step. AFTER keeps the
                    // user on this screen: it logs the analytics event and resets count. It also
                    // hides the image slots, shows the success text and contact buttons, clears
                    // the saved feedback order and turns submit into an OK button.
                    if (imageType.equals("AFTER")) {
                        onFeedBackSend(orderId);
                        count = 0;
                        imageLayout.setVisibility(View.GONE);
                        feedBackSuccess.setVisibility(View.VISIBLE);
                        calllay.setVisibility(View.VISIBLE);
                        Order.saveOrderForFeedBack(null);
                        submit.setText(R.string.ok);
                        // This listener replaces the fragment's own, so later submit clicks no
                        // longer reach onClick and cannot start another upload. The click sets
                        // Singleton mapImg to null and starts MainActivity.
                        submit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                Singleton.getInstance().mapImg = null;

                                Intent intent = new Intent(getContext(), MainActivity.class);
                                startActivity(intent);

                            }
                        });

                    } else {
                        // BEFORE opens the order start screen with CLEAR_TOP and NEW_TASK. Inside
                        // the "_bundle_extras" bundle it passes the saved ongoing order under
                        // "order_data" and the state "startwash".
                        Intent intent = IntentBuilder.buildOrderStartFragmentIntent(getContext());
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                        Bundle bundle = new Bundle();
                        bundle.putParcelable("order_data", Order.getOnGoingOrder());
                        bundle.putString("state", "startwash");
                        intent.putExtra("_bundle_extras", bundle);

                        startActivity(intent);
                    }


                } else {
                    // A failed upload is retried while count is below 3. For one image that means
                    // up to 4 attempts: the first try plus retries at count 0, 1 and 2. count is
                    // shared by every image in this fragment and is reset only after an "AFTER"
                    // success. Once the retries are used up, the progress is hidden and the error
                    // shown, so the images can be sent again.
                    Crashlytics.logException(new ImageUploadException("Image Can not uploaded! Order: " + "ID= " + orderId + ", Retry Count=" + count));
                    if (count < 3) {
                        uploadBookingImages(typedFile, orderId, imageType);
                    } else {
                        ProgressDialogFragment.hide(getBaseActivity());
                        Application.toast(R.string.error_subtitle_default_2);
                    }
                    count++;
                }

            }

            @Override
            protected void onFailure(RetrofitError error) {
                // A transport failure for any single file hides the progress and shows the error
                // dialog. It is not retried and leaves pendingUploads as it was; the next submit
                // sets that counter again before uploading.
                ProgressDialogFragment.hide(getBaseActivity());
                DialogUtils.showAPiErrorDialog(getBaseActivity(), error);
                Crashlytics.logException(new ImageUploadException(error.getMessage()));
                LogUtils.LOGD("uploadRatingImages", "Rating image uploaded fail");
            }
        };

        // The file, order id and phase go out in one request; the callback built above belongs to
        // this request alone.
        apiFor(uploadRatingImageCallback).uploadBookingImages(typedFile, orderId, imageType, uploadRatingImageCallback);


    }


    private void showFeedBackSuccessDialog() {
        DialogUtils.showMessageDialogWithTitle(getBaseActivity(), Application.string(R.string.great),
                Application.string(R.string.feedback_success_msg), Application.string(R.string.ok), new DialogUtils.DialogCallBackAdapter() {
                    @Override
                    public void onPositiveClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        super.onPositiveClick(dialog, which);
                        dialog.dismiss();
                        Order.saveOrderForFeedBack(null);
                        finish();
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        super.onCancel(dialog);
                        dialog.dismiss();
                        Order.saveOrderForFeedBack(null);
                        finish();
                    }
                });
    }

    /**
     * Long.valueOf throws NumberFormatException unless both user ids are numeric strings. The
     * orderId is logged under the "FeedBack ID" key.
     */
    public void onFeedBackSend(String orderId) {
        // Called only from the AFTER success path with order.id, so "FeedBack ID" and "Order Id"
        // carry the same value there. AccountUtils.getUser() is read twice and must be non-null.
        Answers.getInstance().logCustom(new CustomEvent("FeedBack Image Upload")
                .putCustomAttribute("FeedBack ID", orderId)
                .putCustomAttribute("Order Id", order.id)
                .putCustomAttribute("First Name", AccountUtils.getUser().firstName)
                .putCustomAttribute("Last Name", AccountUtils.getUser().lastName)
                .putCustomAttribute("From User Id", Long.valueOf(AccountUtils.getUserId()))
                .putCustomAttribute("To User Id", Long.valueOf(order.user.id)));


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy each time the fragment is destroyed, whether or not the
        // images were uploaded; both FileUtils calls get the hosting activity.
        FileUtils.deleteAllFiles(getBaseActivity());
        FileUtils.deleteImageCopies(getBaseActivity());
    }

    @Override
    public void onCloseClick(ImageWindow window, ImageView imageView) {
        // Each case animates its own window and placeholder closed. It removes the entry keyed by
        // the window's tag from both map and Singleton mapImg, which lowers the count the submit
        // check compares with numberOfCars. Removing an absent key does nothing. Because a case
        // matched window's id, passing window or that id's field is the same.
        switch (window.getId()) {

            case R.id.firstImageView:
                closeImageView(window, firstPicView, imageView);
                // The window's tag must be set, since toString is called on it; the same tag
                // string is the key that onActivityResult stores under.
                map.remove(window.getTag().toString());
                Singleton.getInstance().mapImg.remove(window.getTag().toString());
                break;
            case R.id.secondImageView:
                closeImageView(secondImageView, secondPicView, imageView);
                map.remove(window.getTag().toString());
                Singleton.getInstance().mapImg.remove(window.getTag().toString());
                break;
            case R.id.thirdImageView:
                closeImageView(thirdImageView, thirdPicView, imageView);
                map.remove(window.getTag().toString());
                Singleton.getInstance().mapImg.remove(window.getTag().toString());
                break;
            case R.id.fourImageView:
                closeImageView(fourImageView, fourPicView, imageView);
                map.remove(window.getTag().toString());
                Singleton.getInstance().mapImg.remove(window.getTag().toString());
                break;
            case R.id.fiveImageView:
                closeImageView(window, fivePicView, imageView);
                map.remove(window.getTag().toString());
                Singleton.getInstance().mapImg.remove(window.getTag().toString());
                break;
            case R.id.sixImageView:
                closeImageView(window, sixPicView, imageView);
                map.remove(window.getTag().toString());
                Singleton.getInstance().mapImg.remove(window.getTag().toString());

                break;
            case R.id.sevenImageView:
                closeImageView(window, sevenPicView, imageView);
                map.remove(window.getTag().toString());
                Singleton.getInstance().mapImg.remove(window.getTag().toString());
                break;
            case R.id.eightImageView:
                closeImageView(window, eightPicView, imageView);
                map.remove(window.getTag().toString());
                Singleton.getInstance().mapImg.remove(window.getTag().toString());
                break;
            case R.id.nineImageView:
                closeImageView(window, ninePicView, imageView);
                map.remove(window.getTag().toString());
                Singleton.getInstance().mapImg.remove(window.getTag().toString());
                break;
            case R.id.tenImageView:
                closeImageView(window, tenPicView, imageView);
                map.remove(window.getTag().toString());
                Singleton.getInstance().mapImg.remove(window.getTag().toString());
                break;
        }
    }

    private void closeImageView(ImageWindow window, View textView, ImageView imageView) {

        // Shrinks the window to zero over 500 ms. Only when the animation ends is the bitmap
        // cleared, the window hidden and the placeholder shown again, so neither view is usable
        // while it runs.
        window.animate()
                .scaleY(0.0F)
                .scaleX(0.0F)
                .setDuration(500)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        imageView.setImageBitmap(null);
                        window.setVisibility(View.GONE);
                        textView.setVisibility(View.VISIBLE);
                    }
                }).start();

    }

    private void setImageView(ImageWindow window, Bitmap bitmap, View textView, ImageView imageView) {

        // Counterpart of closeImageView: it scales the window back to full size over 500 ms, then
        // sets the bitmap, hides the placeholder and shows the window. The scale is restored here
        // because closing leaves it at zero.
        window.animate()
                .scaleY(1.0F)
                .scaleX(1.0F)
                .setDuration(500)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        imageView.setImageBitmap(bitmap);
                        textView.setVisibility(View.GONE);
                        window.setVisibility(View.VISIBLE);
                    }
                }).start();

    }


    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        // ImagePicker.getPickImageIntent can return null; a toast is then shown instead of
        // starting anything. The two-argument calls in this class reach this overload with null
        // options through the support Fragment.
        if (intent == null) {
            Application.toast("Can't find any Camera application.");
        } else {
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the lower 16 bits hold the code this fragment passed in
        int code = requestCode & 0xffff;
        // Only RESULT_OK is handled; a cancelled pick leaves the slot, map and mapImg as they
        // were.
        if (resultCode == Activity.RESULT_OK) {
            Log.e("CrashlyticsCore", "onActivityResult: " + resultCode + " result ok " + code + " requestcode " + requestCode);
            Bundle bundle = null;
            Uri uri = null;
            boolean isCamera = true;
            Bitmap bitmap = null;
            // All ten cases run the same steps for their own slot. They read "selected_uri",
            // "image_bitmap" and "is_camera" from ImagePicker's bundle, animate the bitmap in,
            // then store a TypedFile under the window's tag in both maps. A null uri skips the
            // slot entirely.
            switch (code) {
                case FIRST_IMAGE_CODE:
                    bundle = ImagePicker.getImageFromResult(getBaseActivity(), resultCode, data);
                    uri = bundle.getParcelable("selected_uri");
                    if (uri != null) {
                        bitmap = bundle.getParcelable("image_bitmap");
                        setImageView(firstImageView, bitmap, firstPicView, firstImageView.getImageView());

                        isCamera = bundle.getBoolean("is_camera");
                        // Camera results use the uri's own path as the file; gallery results get a
                        // file path from ImagePicker.getPathFromURI. Each map gets its own
                        // TypedFile over the same path, sent as multipart form data.
                        if (isCamera) {
                            map.put(firstImageView.getTag().toString(), new TypedFile("multipart/form-data", new File(uri.getPath())));
                            Singleton.getInstance().mapImg.put(firstImageView.getTag().toString(), new TypedFile("multipart/form-data", new File(uri.getPath())));

                        } else {
                            map.put(firstImageView.getTag().toString(),
                                    new TypedFile("multipart/form-data",
                                            new File(ImagePicker.getPathFromURI(getBaseActivity(), uri))));

                            Singleton.getInstance().mapImg.put(firstImageView.getTag().toString(),
                                    new TypedFile("multipart/form-data",
                                            new File(ImagePicker.getPathFromURI(getBaseActivity(), uri))));
                        }
                        Log.e("CrashlyticsCore", "onActivityResult: " + map.toString());

                    }
                    break;
                case SECOND_IMAGE_CODE:
                    bundle = ImagePicker.getImageFromResult(getBaseActivity(), resultCode, data);
                    uri = bundle.getParcelable("selected_uri");
                    if (uri != null) {
                        bitmap = bundle.getParcelable("image_bitmap");
                        setImageView(secondImageView, bitmap, secondPicView, secondImageView.getImageView());
                        isCamera = bundle.getBoolean("is_camera");
                        if (isCamera) {
                            map.put(secondImageView.getTag().toString(), new TypedFile("multipart/form-data", new File(uri.getPath())));
                            Singleton.getInstance().mapImg.put(secondImageView.getTag().toString(), new TypedFile("multipart/form-data", new File(uri.getPath())));
                        } else {
                            map.put(secondImageView.getTag().toString(),
                                    new TypedFile("multipart/form-data",
                                            new File(ImagePicker.getPathFromURI(getBaseActivity(), uri))));

                            Singleton.getInstance().mapImg.put(secondImageView.getTag().toString(),
                                    new TypedFile("multipart/form-data",
                                            new File(ImagePicker.getPathFromURI(getBaseActivity(), uri))));
                        }

                    }
                    break;
                case THIRD_IMAGE_CODE:
                    bundle = ImagePicker.getImageFromResult(getBaseActivity(), resultCode, data);
                    uri = bundle.getParcelable("selected_uri");
                    if (uri != null) {
                        bitmap = bundle.getParcelable("image_bitmap");
                        setImageView(thirdImageView, bitmap, thirdPicView, thirdImageView.getImageView());

                        isCamera = bundle.getBoolean("is_camera");
                        if (isCamera) {
                            map.put(thirdImageView.getTag().toString(), new TypedFile("multipart/form-data", new File(uri.getPath())));
                            Singleton.getInstance().mapImg.put(thirdImageView.getTag().toString(), new TypedFile("multipart/form-data", new File(uri.getPath())));
                        } else {
                            map.put(thirdImageView.getTag().toString(),
                                    new TypedFile("multipart/form-data",
                                            new File(ImagePicker.getPathFromURI(getBaseActivity(), uri))));
                            Singleton.getInstance().mapImg.put(thirdImageView.getTag().toString(),
                                    new TypedFile("multipart/form-data",
                                            new File(ImagePicker.getPathFromURI(getBaseActivity(), uri))));
                        }

                    }
                    break;
                case FOUR_IMAGE_CODE:
                    bundle = ImagePicker.getImageFromResult(getBaseActivity(), resultCode, data);
                    uri = bundle.getParcelable("selected_uri");
                    if (uri != null) {
                        bitmap = bundle.getParcelable("image_bitmap");
                        setImageView(fourImageView, bitmap, fourPicView, fourImageView.getImageView());

                        isCamera = bundle.getBoolean("is_camera");
                        if (isCamera) {
                            map.put(fourImageView.getTag().toString(), new TypedFile("multipart/form-data", new File(uri.getPath())));
                            Singleton.getInstance().mapImg.put(fourImageView.getTag().toString(), new TypedFile("multipart/form-data", new File(uri.getPath())));
                        } else {
                            map.put(fourImageView.getTag().toString(),
                                    new TypedFile("multipart/form-data",
                                            new File(ImagePicker.getPathFromURI(getBaseActivity(), uri))));
                            Singleton.getInstance().mapImg.put(fourImageView.getTag().toString(),
                                    new TypedFile("multipart/form-data",
                                            new File(ImagePicker.getPathFromURI(getBaseActivity(), uri))));
                        }

                    }
                    break;
                case FIVE_IMAGE_CODE:
                    bundle = ImagePicker.getImageFromResult(getBaseActivity(), resultCode, data);
                    uri = bundle.getParcelable("selected_uri");
                    if (uri != null) {
                        bitmap = bundle.getParcelable("image_bitmap");
                        setImageView(fiveImageView, bitmap, fivePicView, fiveImageView.getImageView());

                        isCamera = bundle.getBoolean("is_camera");
                        if (isCamera) {
                            map.put(fiveImageView.getTag().toString(), new TypedFile("multipart/form-data", new File(uri.getPath())));
                            Singleton.getInstance().mapImg.put(fiveImageView.getTag().toString(), new TypedFile("multipart/form-data", new File(uri.getPath())));
                        } else {
                            map.put(fiveImageView.getTag().toString(),
                                    new TypedFile("multipart/form-data",
                                            new File(ImagePicker.getPathFromURI(getBaseActivity(), uri))));
                            Singleton.getInstance().mapImg.put(fiveImageView.getTag().toString(),
                                    new TypedFile("multipart/form-data",
                                            new File(ImagePicker.getPathFromURI(getBaseActivity(), uri))));
                        }

                    }
                    break;
                case SIX_IMAGE_CODE:
                    bundle = ImagePicker.getImageFromResult(getBaseActivity(), resultCode, data);
                    uri = bundle.getParcelable("selected_uri");
                    if (uri != null) {
                        bitmap = bundle.getParcelable("image_bitmap");
                        setImageView(sixImageView, bitmap, sixPicView, sixImageView.getImageView());

                        isCamera = bundle.getBoolean("is_camera");
                        if (isCamera) {
                            map.put(sixImageView.getTag().toString(), new TypedFile("multipart/form-data", new File(uri.getPath())));
                            Singleton.getInstance().mapImg.put(sixImageView.getTag().toString(), new TypedFile("multipart/form-data", new File(uri.getPath())));
                        } else {
                            map.put(sixImageView.getTag().toString(),
                                    new TypedFile("multipart/form-data",
                                            new File(ImagePicker.getPathFromURI(getBaseActivity(), uri))));
                            Singleton.getInstance().mapImg.put(sixImageView.getTag().toString(),
                                    new TypedFile("multipart/form-data",
                                            new File(ImagePicker.getPathFromURI(getBaseActivity(), uri))));
                        }

                    }
                    break;
                case SEVEN_IMAGE_CODE:
                    bundle = ImagePicker.getImageFromResult(getBaseActivity(), resultCode, data);
                    uri = bundle.getParcelable("selected_uri");
                    if (uri != null) {
                        bitmap = bundle.getParcelable("image_bitmap");
                        setImageView(sevenImageView, bitmap, sevenPicView, sevenImageView.getImageView());

                        isCamera = bundle.getBoolean("is_camera");
                        if (isCamera) {
                            map.put(sevenImageView.getTag().toString(), new TypedFile("multipart/form-data", new File(uri.getPath())));
                            Singleton.getInstance().mapImg.put(sevenImageView.getTag().toString(), new TypedFile("multipart/form-data", new File(uri.getPath())));
                        } else {
                            map.put(sevenImageView.getTag().toString(),
                                    new TypedFile("multipart/form-data",
                                            new File(ImagePicker.getPathFromURI(getBaseActivity(), uri))));
                            Singleton.getInstance().mapImg.put(sevenImageView.getTag().toString(),
                                    new TypedFile("multipart/form-data",
                                            new File(ImagePicker.getPathFromURI(getBaseActivity(), uri))));
                        }

                    }

                    break;
                case EIGHT_IMAGE_CODE:
                    bundle = ImagePicker.getImageFromResult(getBaseActivity(), resultCode, data);
                    uri = bundle.getParcelable("selected_uri");
                    if (uri != null) {
                        bitmap = bundle.getParcelable("image_bitmap");
                        setImageView(eightImageView, bitmap, eightPicView, eightImageView.getImageView());

                        isCamera = bundle.getBoolean("is_camera");
                        if (isCamera) {
                            map.put(eightImageView.getTag().toString(), new TypedFile("multipart/form-data", new File(uri.getPath())));
                            Singleton.getInstance().mapImg.put(eightImageView.getTag().toString(), new TypedFile("multipart/form-data", new File(uri.getPath())));
                        } else {
                            map.put(eightImageView.getTag().toString(),
                                    new TypedFile("multipart/form-data",
                                            new File(ImagePicker.getPathFromURI(getBaseActivity(), uri))));
                            Singleton.getInstance().mapImg.put(eightImageView.getTag().toString(),
                                    new TypedFile("multipart/form-data",
                                            new File(ImagePicker.getPathFromURI(getBaseActivity(), uri))));
                        }

                    }
                    break;
                case NINE_IMAGE_CODE:
                    bundle = ImagePicker.getImageFromResult(getBaseActivity(), resultCode, data);
                    uri = bundle.getParcelable("selected_uri");
                    if (uri != null) {
                        bitmap = bundle.getParcelable("image_bitmap");
                        setImageView(nineImageView, bitmap, ninePicView, nineImageView.getImageView());

                        isCamera = bundle.getBoolean("is_camera");
                        if (isCamera) {
                            map.put(nineImageView.getTag().toString(), new TypedFile("multipart/form-data", new File(uri.getPath())));
                            Singleton.getInstance().mapImg.put(nineImageView.getTag().toString(), new TypedFile("multipart/form-data", new File(uri.getPath())));
                        } else {
                            map.put(nineImageView.getTag().toString(),
                                    new TypedFile("multipart/form-data",
                                            new File(ImagePicker.getPathFromURI(getBaseActivity(), uri))));
                            Singleton.getInstance().mapImg.put(nineImageView.getTag().toString(),
                                    new TypedFile("multipart/form-data",
                                            new File(ImagePicker.getPathFromURI(getBaseActivity(), uri))));
                        }

                    }
                    break;
                case TEN_IMAGE_CODE:
                    bundle = ImagePicker.getImageFromResult(getBaseActivity(), resultCode, data);
                    uri = bundle.getParcelable("selected_uri");
                    if (uri != null) {
                        bitmap = bundle.getParcelable("image_bitmap");
                        setImageView(tenImageView, bitmap, tenPicView, tenImageView.getImageView());

                        isCamera = bundle.getBoolean("is_camera");
                        if (isCamera) {
                            map.put(tenImageView.getTag().toString(), new TypedFile("multipart/form-data", new File(uri.getPath())));
                            Singleton.getInstance().mapImg.put(tenImageView.getTag().toString(), new TypedFile("multipart/form-data", new File(uri.getPath())));
                        } else {
                            map.put(tenImageView.getTag().toString(),
                                    new TypedFile("multipart/form-data",
                                            new File(ImagePicker.getPathFromURI(getBaseActivity(), uri))));
                            Singleton.getInstance().mapImg.put(tenImageView.getTag().toString(),
                                    new TypedFile("multipart/form-data",
                                            new File(ImagePicker.getPathFromURI(getBaseActivity(), uri))));
                        }

                    }
                    break;
                default:
                    // Codes that match no slot go to super with the original, unmasked
                    // requestCode.
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }

        }
    }

    @Override
    public void onClick(View v) {

        // Every click, submit included, is ignored when the Play services check fails.
        if (PlayServicesUtils.checkGooglePlaySevices(getBaseActivity())) {

            switch (v.getId()) {
                case R.id.firstPicView:

                    // The slot's code goes both to the picker builder and out as the request code;
                    // a null intent is handled in startActivityForResult.
                    startActivityForResult(ImagePicker.getPickImageIntent(getBaseActivity(), FIRST_IMAGE_CODE, true), FIRST_IMAGE_CODE);

                    break;
                case R.id.secondPicView:
                    startActivityForResult(ImagePicker.getPickImageIntent(getBaseActivity(), SECOND_IMAGE_CODE, true), SECOND_IMAGE_CODE);
                    break;
                case R.id.thirdPicView:
                    startActivityForResult(ImagePicker.getPickImageIntent(getBaseActivity(), THIRD_IMAGE_CODE, true), THIRD_IMAGE_CODE);
                    break;
                case R.id.fourPicView:
                    startActivityForResult(ImagePicker.getPickImageIntent(getBaseActivity(), FOUR_IMAGE_CODE, true), FOUR_IMAGE_CODE);
                    break;
                case R.id.fivePicView:
                    startActivityForResult(ImagePicker.getPickImageIntent(getBaseActivity(), FIVE_IMAGE_CODE, true), FIVE_IMAGE_CODE);
                    break;
                case R.id.sixPicView:
                    startActivityForResult(ImagePicker.getPickImageIntent(getBaseActivity(), SIX_IMAGE_CODE, true), SIX_IMAGE_CODE);

                    break;
                case R.id.sevenPicView:
                    startActivityForResult(ImagePicker.getPickImageIntent(getBaseActivity(), SEVEN_IMAGE_CODE, true), SEVEN_IMAGE_CODE);
                    break;
                case R.id.eightPicView:

                    startActivityForResult(ImagePicker.getPickImageIntent(getBaseActivity(), EIGHT_IMAGE_CODE, true), EIGHT_IMAGE_CODE);
                    break;
                case R.id.ninePicView:
                    startActivityForResult(ImagePicker.getPickImageIntent(getBaseActivity(), NINE_IMAGE_CODE, true), NINE_IMAGE_CODE);
                    break;
                case R.id.tenPicView:
                    startActivityForResult(ImagePicker.getPickImageIntent(getBaseActivity(), TEN_IMAGE_CODE, true), TEN_IMAGE_CODE);
                    break;
                case R.id.submit:
                    // One image per car: mapImg's size must equal numberOfCars. With a car count
                    // of 3 and two images, the toast shows and nothing is sent; adding a third
                    // image lets the flow continue.
                    if (Singleton.getInstance().mapImg.size() != CommonUtil.getIntValue(order.numberOfCars)) {
                        Application.toast(R.string.image_upload_error_msg);
                        return;
                    }

                    // "beforewash" uploads the images as "BEFORE" without rating. Any other status,
                    // or none, rates the user first, then uploads the images as "AFTER".
                    if ("beforewash".equals(status)) {
                        Log.e("CrashlyticsCore", "onClick: before11");
                        ProgressDialogFragment.show(getBaseActivity(), null, false);
                        // Set before the loop, so each success callback counts down from the full
                        // number of files in map.
                        pendingUploads = map.size();
                        for (TypedFile typedFile : map.values()) {
                            uploadBookingImages(typedFile, order.id, "BEFORE");

                        }

                    } else {

                        Log.e("CrashlyticsCore", "onClick: after11");
                        // rateUser shows the progress and starts the AFTER uploads itself once the
                        // rating succeeds.
                        rateUser();
                    }
                    break;

            }

        }
    }

    /**
     * Starts a chooser for ACTION_IMAGE_CAPTURE under the given request code. The result arrives
     * in onActivityResult, where only codes 101 to 110 are matched to a slot.
     */
    void showCameraIntent(int requestCode) {

        int permissionCheckcamera = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA);
        // This first branch runs when camera permission is already granted.
        if (permissionCheckcamera != PackageManager.PERMISSION_DENIED) {

            // requestCode is also the permission request code. The request does not wait for an
            // answer: the capture chooser starts right away, but only when the device reports a
            // camera feature; otherwise just a log line is written.
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.CAMERA}, requestCode);

            if (getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {


                Intent chooserIntent = Intent.createChooser(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), "Picture Using Camera");

                startActivityForResult(chooserIntent, requestCode);
            } else {
                Log.e("CrashlyticsCore", "showCameraIntent: no camera");
            }

        } else {
            // When the permission is denied, the chooser starts without a permission request or a
            // camera feature check.
            Intent chooserIntent = Intent.createChooser(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), "Picture Using Camera");
            startActivityForResult(chooserIntent, requestCode);
        }


    }

    @Override
    public String getToolBarTile() {
        // The toolbar title comes from the feed_back string resource.
        return Application.string(R.string.feed_back);
    }
}
