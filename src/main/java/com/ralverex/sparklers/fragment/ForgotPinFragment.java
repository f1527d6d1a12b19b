/*
 * Takes a phone number as a region plus national number, validates it, and posts it to forgotPin.
 * The region starts as the device's and changes through CountryPicker via onSelectCountry. The
 * code field shows only the dialling prefix for countryCode, while countryCode itself feeds both
 * validation and the number sent. A reply with success false leaves the screen open behind an
 * error dialog. A successful reply closes the screen once its dialog is confirmed.
 */
package com.ralverex.sparklers.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralverex.sparklers.Application;
import com.ralverex.sparklers.R;
import com.ralverex.sparklers.communication.CallbacksManager;
import com.ralverex.sparklers.communication.network.requests.ForgotPinRequest;
import com.ralverex.sparklers.communication.network.response.BaseResponse;
import com.ralverex.sparklers.utils.DialogUtils;
import com.ralverex.sparklers.utils.PhoneNumberUtils;
import com.ralverex.sparklers.utils.ValidationUtils;
import com.ralverex.sparklers.utils.ViewUtils;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Sends the phone number to the server, which issues a new PIN, and shows the server's answer.
 * The phone is entered as on the sign-in screen: region from the country picker, national number.
 */
public class ForgotPinFragment extends BaseFragment implements View.OnClickListener, CountryPicker.CountryPickerListener {

    private AppCompatEditText code;
    private AppCompatEditText mobile;
    /**
     * Region code, not a dialling prefix.
     */
    private String countryCode;

    @Override
    public String getToolBarTile() {
        return Application.string(R.string.forgot_pin_title);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_forgot_pin, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.setUpToolBar(this, (Toolbar) view.findViewById(R.id.toolbar));
        code = view.findViewById(R.id.code);
        mobile = view.findViewById(R.id.mobile);
        countryCode = PhoneNumberUtils.getCurrentCountryCode();
        // The field displays the dialling prefix, such as "+966" for region "SA", while the region
        // code stays in countryCode.
        code.setText(String.format("+%s", PhoneNumberUtils.getCountryCodeForRegion(countryCode)));
        code.setOnClickListener(this);
        view.findViewById(R.id.send).setOnClickListener(this);
    }

    @Override
    public void onSelectCountry(String name, String code) {
        countryCode = code;
        this.code.setText(String.format("+%s", PhoneNumberUtils.getCountryCodeForRegion(countryCode)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.code:
                // An empty filter opens the picker with every region listed.
                CountryPicker.showCountryPickerDialog(getBaseActivity(), "", this);
                break;
            case R.id.send:
                if (isValid()) {
                    forgotPin();
                }
                break;
        }
    }

    private boolean isValid() {
        // Checks stop at the first failure, so an empty number shows only the empty-number
        // message.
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
        return true;
    }

    private void forgotPin() {
        ProgressDialogFragment.show(getBaseActivity());
        CallbacksManager.CancelableCallback<BaseResponse> callback = callbacksManager.new CancelableCallback<BaseResponse>() {
            @Override
            protected void onSuccess(BaseResponse body, Response response) {
                ProgressDialogFragment.hide(getBaseActivity());
                if (!body.success) {
                    // A refusal keeps the screen open so the number can be corrected.
                    DialogUtils.showMessageDialogWithTitle(getBaseActivity(), Application.string(R.string.error_title_default),
                            TextUtils.isEmpty(body.message) ? Application.string(R.string.error_subtitle_default) : body.message,
                            Application.string(R.string.ok));
                    return;
                }
                // Falls back to the app's success text when the server sends no message.
                DialogUtils.showMessageDialogWithOutTitle(getBaseActivity(),
                        TextUtils.isEmpty(body.message) ? Application.string(R.string.forgot_pin_success) : body.message,
                        Application.string(R.string.ok), new DialogUtils.DialogCallBackAdapter() {
                            @Override
                            public void onPositiveClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // The screen closes only after the success dialog's positive
                                // button is pressed.
                                finish();
                            }
                        });
            }

            @Override
            protected void onFailure(RetrofitError error) {
                // Transport and HTTP failures land here, as opposed to a reply whose success flag
                // is false.
                ProgressDialogFragment.hide(getBaseActivity());
                DialogUtils.showAPiErrorDialog(getBaseActivity(), error);
            }
        };
        // Sent in international form, built from the national number and the region currently in
        // countryCode.
        apiFor(callback).forgotPin(new ForgotPinRequest(PhoneNumberUtils.getInterNationalNumber(mobile.getText(), countryCode)), callback);
    }
}
