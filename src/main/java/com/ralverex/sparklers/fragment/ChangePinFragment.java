/*
 * Screen for changing the PIN. onViewCreated binds the three fields and the save button. A tap
 * validates the fields in order, then changePin shows a progress dialog and sends the request
 * through a callback from this fragment's CallbacksManager, so no result is delivered after the
 * fragment is destroyed. Each outcome hides the progress dialog. A refused change shows an error
 * dialog, and an accepted change shows a success dialog whose OK closes the host activity.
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
import com.ralverex.sparklers.communication.network.requests.ChangePinRequest;
import com.ralverex.sparklers.communication.network.response.BaseResponse;
import com.ralverex.sparklers.utils.AccountUtils;
import com.ralverex.sparklers.utils.DialogUtils;
import com.ralverex.sparklers.utils.StringUtils;
import com.ralverex.sparklers.utils.ValidationUtils;
import com.ralverex.sparklers.utils.ViewUtils;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Changes the signed-in cleanser's PIN: account password, old PIN and new PIN go to the server,
 * which refuses a wrong old PIN with its own message.
 */
public class ChangePinFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Bound in onViewCreated and read only when save is tapped.
     */
    private AppCompatEditText password;
    private AppCompatEditText oldPin;
    private AppCompatEditText newPin;

    @Override
    public String getToolBarTile() {
        return Application.string(R.string.label_change_pin);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_pin, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.setUpToolBar(this, (Toolbar) view.findViewById(R.id.toolbar));
        password = view.findViewById(R.id.password);
        oldPin = view.findViewById(R.id.old_pin);
        newPin = view.findViewById(R.id.new_pin);
        // Only the save button uses this fragment as its click listener, so onClick does not check
        // the view id.
        view.findViewById(R.id.save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (isValid()) {
            changePin();
        }
    }

    /**
     * The first failing field gets the error and the focus.
     */
    private boolean isValid() {
        // The password is only required to be non-empty; only the two PINs get the format check of
        // isValidPin.
        if (!ValidationUtils.hasText(password)) {
            password.setError(Application.string(R.string.screens_empty_password));
            password.requestFocus();
            return false;
        }
        if (!ValidationUtils.isValidPin(oldPin)) {
            oldPin.setError(Application.string(R.string.change_pin_invalid_pin));
            oldPin.requestFocus();
            return false;
        }
        if (!ValidationUtils.isValidPin(newPin)) {
            newPin.setError(Application.string(R.string.change_pin_invalid_pin));
            newPin.requestFocus();
            return false;
        }
        return true;
    }

    private void changePin() {
        // Every outcome of the callback below hides this dialog again.
        ProgressDialogFragment.show(getBaseActivity());
        // The callback registers itself with callbacksManager when it is constructed, so it must
        // be created before the request is sent.
        CallbacksManager.CancelableCallback<BaseResponse> callback = callbacksManager.new CancelableCallback<BaseResponse>() {
            @Override
            protected void onSuccess(BaseResponse body, Response response) {
                ProgressDialogFragment.hide(getBaseActivity());
                // A response can arrive normally and still report failure. The server's message is
                // shown, or a default one when the message is empty.
                if (!body.success) {
                    DialogUtils.showMessageDialogWithTitle(getBaseActivity(), Application.string(R.string.error_title_default),
                            TextUtils.isEmpty(body.message) ? Application.string(R.string.error_subtitle_default) : body.message,
                            Application.string(R.string.ok));
                    return;
                }
                DialogUtils.showMessageDialogWithOutTitle(getBaseActivity(), Application.string(R.string.change_pin_success),
                        Application.string(R.string.ok), new DialogUtils.DialogCallBackAdapter() {
                            @Override
                            public void onPositiveClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Closes the host activity through BaseFragment.finish, which does
                                // nothing when detached.
                                finish();
                            }
                        });
            }

            @Override
            protected void onFailure(RetrofitError error) {
                // Network and HTTP failures reach this method instead of onSuccess and use the
                // shared API error dialog.
                ProgressDialogFragment.hide(getBaseActivity());
                DialogUtils.showAPiErrorDialog(getBaseActivity(), error);
            }
        };
        // Argument order: id, password, old PIN, new PIN.
        apiFor(callback).changePin(new ChangePinRequest(AccountUtils.getUserId(), StringUtils.getString(password),
                StringUtils.getString(oldPin), StringUtils.getString(newPin)), callback);
    }
}
