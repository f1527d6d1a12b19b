/*
 * Checks a code the user types against the pin held by the User passed in the fragment arguments,
 * and tells the server the user is verified only when they match. onCreate reads the user, and
 * onViewCreated sets up the toolbar, the verify button and an intro hint that points at that
 * button. A click passes the typed text to verifyCode. There a mismatch shows an error right away,
 * while a match shows progress, sends a VerifyCode request with the user's id and token, and
 * reports the server's answer in a dialog.
 */
package com.ralverex.sparklers.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralverex.sparklers.Application;
import com.ralverex.sparklers.R;
import com.ralverex.sparklers.communication.CallbacksManager;
import com.ralverex.sparklers.communication.network.requests.VerifyCode;
import com.ralverex.sparklers.communication.network.response.BaseResponse;
import com.ralverex.sparklers.communication.network.response.User;
import com.ralverex.sparklers.materialintro.Focus;
import com.ralverex.sparklers.materialintro.FocusGravity;
import com.ralverex.sparklers.materialintro.MaterialIntroView;
import com.ralverex.sparklers.utils.CommonUtil;
import com.ralverex.sparklers.utils.DialogUtils;
import com.ralverex.sparklers.utils.StringUtils;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class PhoneVerificationFragment extends BaseFragment {

    /**
     * Also serves as the usage id passed to the intro view.
     */
    private final String TAG = PhoneVerificationFragment.class.getSimpleName();
    private User mUser;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with arguments holding a User under "_user"; with no
        // arguments at all, this line throws.
        mUser = getArguments().getParcelable("_user");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_phone_varification, container, false);
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        setDisplayHomeAsUpEnabled(true);
        setToolbarTitle(getToolBarTile());
        CommonUtil.colorizeToolbar(toolbar, Application.color(R.color.colorPrimaryDark), getBaseActivity());
        final AppCompatEditText code = (AppCompatEditText) rootView.findViewById(R.id.code);
        final AppCompatTextView verifyButton = (AppCompatTextView) rootView.findViewById(R.id.verify);
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field text is read when the button is clicked, not when the view is set up.
                verifyCode(StringUtils.getString(code));
            }
        });
        // Intro hint that focuses on the verify button, appears after a 200 ms delay and is
        // dismissed by touch.
        new MaterialIntroView.Builder(getBaseActivity())
                .enableDotAnimation(true)
                .enableIcon(false)
                .setFocusGravity(FocusGravity.CENTER)
                .setFocusType(Focus.NORMAL)
                .dismissOnTouch(true)
                .setDelayMillis(200)
                .enableFadeAnimation(true)
                .performClick(true)
                .setInfoText(Application.string(R.string.no_verification_intro_msg_2))
                .setTarget(verifyButton)
                .setUsageId(TAG)
                .show();

    }

    @Override
    public String getToolBarTile() {
        return Application.string(R.string.verification);
    }

    private void verifyCode(String code) {
        // The check is done locally: with pinCode 4821, typing "4821" sends the request, while
        // "4820" goes straight to the invalid-code dialog with no network call.
        if (mUser.pinCode == CommonUtil.getIntValue(code)) {
            ProgressDialogFragment.show(getBaseActivity());

            // The request carries the user's id and the flag true.
            VerifyCode verifyCode = new VerifyCode(mUser.id, true);

            // Built from callbacksManager so the call is tied to this fragment's callback manager.
            CallbacksManager.CancelableCallback<BaseResponse> callback = callbacksManager.new CancelableCallback<BaseResponse>() {
                @Override
                protected void onSuccess(final BaseResponse baseResponse, Response response) {
                    // Progress is hidden first in both outcomes so that it never stays on screen
                    // behind the result dialog.
                    ProgressDialogFragment.hide(getBaseActivity());
                    // A matching pin can still be turned down by the server, and this success flag
                    // decides which message is shown.
                    if(baseResponse.success) {
                        DialogUtils.showMessageDialogWithOutTitle(getBaseActivity(),Application.string(R.string.register_success_msg), Application.string(R.string.ok), new DialogUtils.DialogCallBackAdapter(){
                            @Override
                            public void onPositiveClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                super.onPositiveClick(dialog, which);
                                // After a successful verification, confirming the message closes
                                // the screen.
                                finish();
                            }
                        });
                    }else{
                        DialogUtils.showMessageDialogWithOutTitle(getBaseActivity(),Application.string(R.string.invalid_verify_code_msg), Application.string(R.string.ok));
                    }
                }

                @Override
                protected void onFailure(RetrofitError error) {
                    ProgressDialogFragment.hide(getBaseActivity());
                    // Transport and API errors are shown by the shared helper instead of the
                    // invalid-code message.
                    DialogUtils.showAPiErrorDialog(getBaseActivity(), error);
                }

            };

            // The user's token goes with the request, and the callback receives the result.
            apiFor(callback).verification(mUser.token, verifyCode, callback);
        } else {
            // A wrong code never reaches the server.
            DialogUtils.showMessageDialogWithOutTitle(getBaseActivity(),Application.string(R.string.invalid_verify_code_msg), Application.string(R.string.ok));
        }

    }
}
