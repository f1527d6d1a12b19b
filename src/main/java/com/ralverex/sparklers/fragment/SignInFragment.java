/*
 * Signs a user in with a phone number, a country calling code and a PIN. onViewCreated sets up the
 * toolbar and the input fields, and it seeds the code field from the device's current country. It
 * also shows an intro highlight on the sign-in button. Tapping sign-in runs isValid, which checks
 * the fields in order and asks for location settings when no last location is known. Only after
 * that does login send the request. On success the user, token and id are stored, the push token
 * is sent to the server and MainActivity starts.
 */
package com.ralverex.sparklers.fragment;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.ralverex.sparklers.Application;
import com.ralverex.sparklers.MainActivity;
import com.ralverex.sparklers.R;
import com.ralverex.sparklers.communication.ApiError;
import com.ralverex.sparklers.communication.CallbacksManager;
import com.ralverex.sparklers.communication.network.requests.LocationUpdateRequest;
import com.ralverex.sparklers.communication.network.requests.LoginRequest;
import com.ralverex.sparklers.communication.network.response.User;
import com.ralverex.sparklers.materialintro.Focus;
import com.ralverex.sparklers.materialintro.FocusGravity;
import com.ralverex.sparklers.materialintro.MaterialIntroView;
import com.ralverex.sparklers.utils.AccountUtils;
import com.ralverex.sparklers.utils.CommonUtil;
import com.ralverex.sparklers.utils.DialogUtils;
import com.ralverex.sparklers.utils.IntentBuilder;
import com.ralverex.sparklers.utils.LoginManager;
import com.ralverex.sparklers.utils.MyFirebaseInstanceIDService;
import com.ralverex.sparklers.utils.PhoneNumberUtils;
import com.ralverex.sparklers.utils.StringUtils;
import com.ralverex.sparklers.utils.ValidationUtils;
import com.ralverex.sparklers.widgets.PasswordEditText;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class SignInFragment extends LocationCheckFragment
        implements View.OnClickListener, CountryPicker.CountryPickerListener {

    /**
     * Also used as the intro view's usage id in setUsageId, so changing this value changes that
     * id.
     */
    private final String TAG = SignInFragment.class.getSimpleName();
    /**
     * Holds a region code, not the dialling prefix. It is turned into the "+NN" text for the code
     * field and is used to validate and internationalise the number. onViewCreated sets it and
     * onSelectCountry replaces it.
     */
    private String countryCode;
    private AppCompatEditText mobile;
    private PasswordEditText pin;
    private AppCompatEditText code;

    public SignInFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens, so the intro highlight and the
        // fields are not covered.
        getBaseActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_signin, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setDisplayHomeAsUpEnabled(true);
        setToolbarTitle(this.getToolBarTile());
        CommonUtil.colorizeToolbar(toolbar, Application.color(R.color.colorPrimaryDark), getBaseActivity());
        code = view.findViewById(R.id.code);
        pin = view.findViewById(R.id.password);
        mobile = view.findViewById(R.id.mobile);

        countryCode = PhoneNumberUtils.getCurrentCountryCode();

        code.setText(String.format("+%s", PhoneNumberUtils.getCountryCodeForRegion(countryCode)));
        // The code field is tapped rather than typed into, because a tap opens the country picker
        // through onClick.
        code.setOnClickListener(this);
        AppCompatTextView signIn = view.findViewById(R.id.sign_in);
        signIn.setOnClickListener(this);
        // The new-account link is hidden, so its onClick case only matters if the view is made
        // visible again.
        view.findViewById(R.id.newAccount).setVisibility(View.GONE);
        view.findViewById(R.id.newAccount).setOnClickListener(this);
        view.findViewById(R.id.forgotPassword).setOnClickListener(this);
        MaterialIntroView.Builder materialIntroViewBuilder = new MaterialIntroView.Builder(getBaseActivity())
                .enableDotAnimation(true)
                .enableIcon(false)
                .setFocusGravity(FocusGravity.CENTER)
                .setFocusType(Focus.NORMAL)
                .setMaskColor(R.color.colorPrimary)
                .dismissOnTouch(true)
                .setDelayMillis(200)
                .enableFadeAnimation(true)
                .performClick(true)
                .setInfoText(Application.string(R.string.login_intro_msg_2))
                .setTarget(signIn)
                .setUsageId(TAG);
        materialIntroViewBuilder.show();
    }

    @Override
    public String getToolBarTile() {
        return Application.string(R.string.sign_in);
    }

    /**
     * Stops at the first failing check and puts the error and focus on that field. The order is
     * phone present, phone valid for the region, PIN valid, then location known.
     */
    private boolean isValid() {
        if (!ValidationUtils.hasText(mobile)) {
            mobile.setError(Application.string(R.string.empty_phone_no_msg));
            mobile.requestFocus();
            return false;
        }

        if (!PhoneNumberUtils.isValidPhoneNumber(mobile.getText(), countryCode.toUpperCase())) {
            mobile.setError(Application.string(R.string.invalid_phone_no_msg));
            mobile.requestFocus();
            return false;
        }

        if (!ValidationUtils.isValidPin(pin)) {
            pin.setError("Please enter valid pin.");
            pin.requestFocus();
            return false;
        }

        // With no location yet, this starts the location-settings flow and returns false. The user
        // must tap sign-in again once a location is known.
        if (getLastLocation() == null) {
            Log.e(TAG, "isValid: get last location");
            buildLocationSettingsRequest();
            checkLocationSettings();
            return false;
        }

        return true;
    }

    @Override
    public void onSelectCountry(String name, String code) {
        // The parameter named code hides the EditText field, which is why the next line uses
        // this.code.
        countryCode = code;
        this.code.setText(String.format("+%s", PhoneNumberUtils.getCountryCodeForRegion(countryCode)));
    }

    @Override
    protected void lastLocation(Location location) {
        // Stores each location the parent reports as the account's user location. login reads
        // mLastLocation directly instead.
        LocationUpdateRequest request = new LocationUpdateRequest();
        request.latitude = location.getLatitude();
        request.longitude = location.getLongitude();
        AccountUtils.setUserLocation(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.code:
                CountryPicker.showCountryPickerDialog(getBaseActivity(), "", this);
                break;

            case R.id.sign_in:
                if (isValid()) {
                    Log.e(TAG, "isValid: login");
                    login();
                }
                break;

            case R.id.newAccount:
                startActivity(IntentBuilder.buildRegisterFragmentIntent(getBaseActivity()));
                break;

            case R.id.forgotPassword:
                startActivity(IntentBuilder.buildForgotPinFragmentIntent(getBaseActivity()));
                break;
        }
    }

    private void login() {
        Log.e(TAG, "isValid: login 2");
        Log.e(TAG, "login: //");

        // The progress dialog is shown before the request and hidden first thing in both
        // callbacks.
        ProgressDialogFragment.show(getBaseActivity());
        CallbacksManager.CancelableCallback<User> cancelableCallback = callbacksManager.new CancelableCallback<User>() {
            @Override
            protected void onSuccess(User user, Response response) {
                ProgressDialogFragment.hide(getBaseActivity());
                // A null user hides the progress dialog and does nothing else, so the screen stays
                // as it was.
                if(user != null) {
                    // An inactive account only gets the block dialog and is never stored or signed
                    // in.
                    if (!user.isActive()) {
                        DialogUtils.showBlockUserDialog(getBaseActivity());
                    } else {
                        // The user's coordinates are filled from the last known location before
                        // the user is saved.
                        if (mLastLocation != null) {
                            user.latitude = mLastLocation.getLatitude();
                            user.longitude = mLastLocation.getLongitude();
                        }
                        // Both login flags and the user, token and id are saved before the push
                        // token is sent and MainActivity starts.
                        LoginManager.setFirstFlowFinish(true);
                        LoginManager.setLoginFinish(true);
                        AccountUtils.setUser(user);
                        AccountUtils.setApiToke(user.token);
                        AccountUtils.setUserId(user.id);
                        Application.logUser();
                        final String token = FirebaseInstanceId.getInstance().getToken();
                        Log.e("firebase11", "Refreshed token: " + token);
                        MyFirebaseInstanceIDService.sendRegistrationToServer(token);
                        startActivity(new Intent(getContext(), MainActivity.class));
                    }
                }
            }

            @Override
            protected void onFailure(RetrofitError error) {
                ProgressDialogFragment.hide(getBaseActivity());
                // A failure with no cause shows no dialog, so only the progress dialog is
                // dismissed.
                if (error != null && error.getCause() != null) {
                    // A 404 from the API is treated as wrong credentials. Any other code shows the
                    // generic API error dialog.
                    if (((ApiError) error.getCause()).code == 404) {
                        DialogUtils.showMessageDialogWithTitle(getBaseActivity(), Application.string(R.string.error_title_default), Application.string(R.string.invalid_login_msg), Application.string(R.string.ok));
                    } else {
                        DialogUtils.showAPiErrorDialog(getBaseActivity(), error);
                    }
                }
            }
        };
        // The number is rebuilt in international form from the typed digits and the selected
        // region, and it is sent with the PIN text. The same callback object is passed to apiFor
        // and to the call.
        apiFor(cancelableCallback).login(new LoginRequest(PhoneNumberUtils.getInterNationalNumber(mobile.getText(), countryCode), StringUtils.getString(pin)), cancelableCallback);
    }
}
