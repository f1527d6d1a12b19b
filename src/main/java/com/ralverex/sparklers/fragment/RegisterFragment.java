/*
 * Collects the sign-up details for a new account, checks them field by field, posts them as a
 * SignUpRequest and, when the returned user is unverified, starts the profile image upload and
 * moves on to phone verification. onViewCreated binds the fields and listeners, and onClick sends
 * each tap to image picking, date picking, country picking, or isValid followed by signUp. The
 * region code, the picked birth date, the image Uri and its camera flag live in fields.
 * onSelectCountry, the date listener and onActivityResult set them, and isValid, signUp and
 * uploadCleanserImage read them later. latitude and longitude are inherited fields that signUp
 * sends as they stand.
 */
package com.ralverex.sparklers.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.ralverex.sparklers.Application;
import com.ralverex.sparklers.R;
import com.ralverex.sparklers.communication.Api;
import com.ralverex.sparklers.communication.CallbacksManager;
import com.ralverex.sparklers.communication.network.requests.SignUpRequest;
import com.ralverex.sparklers.communication.network.response.BaseResponse;
import com.ralverex.sparklers.communication.network.response.User;
import com.ralverex.sparklers.materialintro.Focus;
import com.ralverex.sparklers.materialintro.FocusGravity;
import com.ralverex.sparklers.materialintro.MaterialIntroListener;
import com.ralverex.sparklers.materialintro.MaterialIntroView;
import com.ralverex.sparklers.utils.CommonUtil;
import com.ralverex.sparklers.utils.DateUtils;
import com.ralverex.sparklers.utils.DialogUtils;
import com.ralverex.sparklers.utils.ImagePicker;
import com.ralverex.sparklers.utils.IntentBuilder;
import com.ralverex.sparklers.utils.PhoneNumberUtils;
import com.ralverex.sparklers.utils.StringUtils;
import com.ralverex.sparklers.utils.ValidationUtils;
import com.ralverex.sparklers.utils.ViewUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.File;
import java.util.Calendar;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * Register fragment to allow phone number  signup.
 */

public class RegisterFragment extends LocationCheckFragment implements View.OnClickListener, CountryPicker.CountryPickerListener {

    /**
     * Used both as the fragment tag of the date picker and as the usage id of the intro overlay.
     */
    private final String TAG = RegisterFragment.class.getSimpleName();

    private ImageView userImage;
    private AppCompatEditText email;
    private AppCompatEditText firstName;
    private AppCompatEditText lastName;
    private AppCompatEditText code;
    private AppCompatEditText password;
    private AppCompatRadioButton male;
    private AppCompatEditText mobile;
    private AppCompatEditText dob;

    /**
     * Region code taken from the device at start and replaced by onSelectCountry. isValid
     * uppercases it for phone validation, and signUp passes it as-is when building the
     * international number.
     */
    private String countryCode;
    /**
     * Holds the current local time until onDateSetListener replaces it with a GMT calendar for the
     * picked day. signUp formats whatever it holds at that moment.
     */
    private Calendar dobCalendar = Calendar.getInstance();
    private DatePickerDialog.OnDateSetListener onDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
                    // The day in GMT, as getDOBDate sends it. monthOfYear is zero-based, like
                    // Calendar.MONTH.
                    Calendar dob = Calendar.getInstance(DateUtils.GMT);
                    // clear() drops the time-of-day fields, so the calendar holds midnight of the
                    // picked day rather than the moment of picking.
                    dob.clear();
                    dob.set(year, monthOfYear, dayOfMonth);
                    RegisterFragment.this.dob.setText(DateUtils.dateOfBirth(dob));
                    // The same calendar that produced the displayed text is stored, so the date
                    // signUp sends matches what the user sees.
                    dobCalendar = dob;
                }
            };
    /**
     * Set together with isCamera in onActivityResult, and only when a bitmap came back. It stays
     * null until then, and uploadCleanserImage then skips the upload.
     */
    private Uri imageUri;
    /**
     * Tells uploadCleanserImage whether imageUri's path is already a file path (camera) or a
     * content Uri that must be resolved first.
     */
    private boolean isCamera;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard from popping up when the form first appears.
        getBaseActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public String getToolBarTile() {
        return Application.string(R.string.sign_up);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUpToolBar((Toolbar) view.findViewById(R.id.toolbar));
        final ScrollView scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        // Posting delays the scroll until after the pending layout pass, when the scroll view
        // knows its content height.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
        email = (AppCompatEditText) view.findViewById(R.id.email);
        firstName = (AppCompatEditText) view.findViewById(R.id.firstName);
        lastName = (AppCompatEditText) view.findViewById(R.id.lastName);
        code = (AppCompatEditText) view.findViewById(R.id.code);
        password = (AppCompatEditText) view.findViewById(R.id.password);
        mobile = (AppCompatEditText) view.findViewById(R.id.mobile);
        male = (AppCompatRadioButton) view.findViewById(R.id.male);
        userImage = (ImageView) view.findViewById(R.id.userImage);
        userImage.setOnClickListener(this);
        // Default region comes from the device. If getCountryCodeForRegion returns 44 for it, the
        // code field reads "+44".
        countryCode = PhoneNumberUtils.getCurrentCountryCode();
        code.setText(String.format("+%s", PhoneNumberUtils.getCountryCodeForRegion(countryCode)));
        code.setOnClickListener(this);
        dob = (AppCompatEditText) view.findViewById(R.id.dob);
        dob.setOnClickListener(this);
        AppCompatTextView signUpView = (AppCompatTextView) view.findViewById(R.id.sign_up);
        signUpView.setOnClickListener(this);

        // Shows a one-time intro overlay that highlights the sign-up button, keyed by TAG. When
        // the user taps the highlighted target, the listener scrolls the form back to the top.
        new MaterialIntroView.Builder(getBaseActivity())
                .enableDotAnimation(true)
                .enableIcon(false)
                .setFocusGravity(FocusGravity.CENTER)
                .setFocusType(Focus.NORMAL)
                .setDelayMillis(200)
                .enableFadeAnimation(true)
                .performClick(true)
                .dismissOnTouch(true)
                .setInfoText(Application.string(R.string.register_intro_msg_2))
                .setTarget(signUpView)
                .setListener(new MaterialIntroListener() {
                    @Override
                    public void onUserClicked(String materialIntroViewId) {
                        scrollView.fullScroll(View.FOCUS_UP);
                    }
                })
                .setUsageId(TAG)
                .show();
    }

    private void setUpToolBar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        setDisplayHomeAsUpEnabled(true);
        setToolbarTitle(getToolBarTile());
        // Colors the toolbar held by the base class, which setSupportActionBar has been given just
        // above.
        CommonUtil.colorizeToolbar(this.toolbar, Application.color(R.color.colorPrimaryDark), getBaseActivity());
    }

    /**
     * No use is made of the location update here; signUp reads the inherited latitude and
     * longitude fields directly.
     */
    @Override
    protected void lastLocation(Location location) {
        //Ignore
    }

    @Override
    public void onSelectCountry(String countryName, String countryCode) {
        // Stores the new region and refreshes the displayed dialing prefix. isValid and signUp
        // both read the stored region later.
        this.countryCode = countryCode;
        code.setText(String.format("+%s", PhoneNumberUtils.getCountryCodeForRegion(this.countryCode)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.userImage:
                //Start dialog to pick image from camera or gallery/files.
                startActivityForResult(ImagePicker.getPickImageIntent(getBaseActivity(), 102), 102);
                break;
            case R.id.sign_up:
                // isValid marks the first failing field itself, so nothing else is needed when it
                // returns false.
                if (isValid()) {
                    signUp();
                }
                break;
            case R.id.dob:
                showDatePicker();
                break;
            case R.id.code:
                CountryPicker.showCountryPickerDialog(getBaseActivity(), "", this);
                break;
        }
    }

    private void showDatePicker() {
        // The picker opens on 1 January 1990. max is today minus 18 years, so if today is 10 March
        // of year Y, the latest selectable day is 10 March of Y-18.
        Calendar calendar = Calendar.getInstance();
        Calendar max = Calendar.getInstance();
        max.add(Calendar.YEAR, -18);
        calendar.set(Calendar.YEAR, 1990);
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        calendar.set(Calendar.DATE, 1);
        DatePickerDialog dialog = DatePickerDialog.newInstance(onDateSetListener, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        dialog.setTitle(Application.string(R.string.date_of_birth));
        dialog.show(getBaseActivity().getFragmentManager(), TAG);
        dialog.setMaxDate(max);
        dialog.setAccentColor("#2980FF");
        //Disable to select year if age is more than 80 years.
        Calendar minDate = Calendar.getInstance();
        minDate.add(Calendar.YEAR, -80);
        // With today minus 80 years as the lower bound, only people aged between 18 and 80 can
        // pick their birth date.
        dialog.setMinDate(minDate);
    }

    private void signUp() {
        ProgressDialogFragment.show(getBaseActivity());
        // Gender depends only on the male button. Any other state, including neither button
        // checked, is sent as "female".
        String genderVal = "male";
        if (!male.isChecked()) {
            genderVal = "female";
        }
        // The mobile number is put into international form with the stored region, and the birth
        // date is formatted from dobCalendar by getDOBDate.
        final SignUpRequest reg = new SignUpRequest(
                StringUtils.getString(firstName), StringUtils.getString(lastName),
                PhoneNumberUtils.getInterNationalNumber(mobile.getText(), countryCode),
                StringUtils.getString(email), StringUtils.getString(password),
                latitude, longitude, genderVal, DateUtils.getDOBDate(dobCalendar)
        );

        CallbacksManager.CancelableCallback<User> callback =
                callbacksManager.new CancelableCallback<User>() {
                    @Override
                    protected void onSuccess(User user, Response response) {
                        ProgressDialogFragment.hide(getBaseActivity());
                        // Only an unverified user (isVerified of 0) continues. For any other value
                        // the progress dialog is hidden and the form stays on screen.
                        if (user.isVerified == 0) {
                            // The upload is started before leaving this screen and runs on its
                            // own, and its outcome is discarded.
                            uploadCleanserImage(user);

                            final Intent intent = IntentBuilder.buildPhoneVerificationFragmentIntent(getBaseActivity());
                            // The next screen receives both the returned user and the original
                            // request. They are stored in a bundle under "_user" and the request's
                            // class name, and the bundle goes into the intent as "_bundle_extras".
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("_user", user);
                            bundle.putParcelable(reg.getClass().getName(), reg);

                            intent.putExtra("_bundle_extras", bundle);
                            startActivity(intent);
                            // Finishing removes the sign-up form, so going back does not return to
                            // it.
                            finish();
                        }
                    }

                    @Override
                    protected void onFailure(RetrofitError error) {
                        // The progress dialog is hidden before the error dialog is shown, so the
                        // two never sit on screen together.
                        ProgressDialogFragment.hide(getBaseActivity());
                        DialogUtils.showAPiErrorDialog(getBaseActivity(), error);
                    }
                };
        apiFor(callback).signUp(reg, callback);
    }

    /**
     * Sends the chosen image with the token and id from the sign-up response. Camera images use
     * the Uri's path directly, and picked files are resolved through getPathFromURI. Both
     * callbacks are empty, so success and failure are treated alike.
     */
    private void uploadCleanserImage(User user) {
        if (imageUri != null) {
            File file;
            if (isCamera)
                file = new File(imageUri.getPath());
            else
                file = new File(ImagePicker.getPathFromURI(getBaseActivity(), imageUri));

            TypedFile imageFile = new TypedFile("multipart/form-data", file);
            Api.SERVICE.uploadCleanserImage(user.token, imageFile, Long.toString(user.id), new Callback<BaseResponse>() {
                @Override
                public void success(BaseResponse post, Response response) {
                    //Upload is ok.
                }

                @Override
                public void failure(RetrofitError error) {
                    //Ignore error.
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes go to the superclass.
        if (requestCode == 102) {
            Bundle bundle = ImagePicker.getImageFromResult(getBaseActivity(), resultCode, data);
            Bitmap bitmap = bundle.getParcelable("image_bitmap");
            // A result without a bitmap leaves the previous image, Uri and camera flag as they
            // were.
            if (bitmap != null) {
                imageUri = bundle.getParcelable("selected_uri");
                userImage.setImageBitmap(bitmap);
                isCamera = bundle.getBoolean("is_camera");
            }
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Checks the fields in a fixed order: first name, last name, mobile (present, then valid for
     * the region), email, password and birth date. The first field that fails gets an error and
     * focus, and the method returns false.
     */
    private boolean isValid() {
        if (!ValidationUtils.hasText(firstName)) {
            firstName.setError(Application.string(R.string.invalid_first_name_msg));
            firstName.requestFocus();
            return false;
        }
        if (!ValidationUtils.hasText(lastName)) {
            lastName.setError(Application.string(R.string.invalid_last_name_msg));
            lastName.requestFocus();
            return false;
        }
        if (!ValidationUtils.hasText(mobile)) {
            mobile.setError(Application.string(R.string.empty_phone_no_msg));
            mobile.requestFocus();
            return false;
        }
        // The region is uppercased before the phone number is checked against it.
        if (!PhoneNumberUtils.isValidPhoneNumber(mobile.getText(), countryCode.toUpperCase())) {
            mobile.setError(Application.string(R.string.invalid_phone_no_msg));
            mobile.requestFocus();
            return false;
        }
        if (!ValidationUtils.hasText(email)) {
            email.setError(Application.string(R.string.invalid_email_msg));
            email.requestFocus();
            return false;
        }
        // For a right-to-left email field only presence is required, and the format check is
        // skipped.
        if (!ViewUtils.isRTL(email)) {
            if (!ValidationUtils.isValidEmail(email)) {
                email.setError(Application.string(R.string.invalid_email_msg));
                email.requestFocus();
                return false;
            }
        }
        if (!ValidationUtils.hasText(password)) {
            password.setError(Application.string(R.string.invalid_password_msg));
            password.requestFocus();
            return false;
        }
        if (!ValidationUtils.hasText(dob)) {
            dob.setError(Application.string(R.string.invalid_dob_msg));
            dob.requestFocus();
            return false;
        }
        return true;
    }
}
