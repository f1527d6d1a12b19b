package com.ralverex.sparklers.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralverex.sparklers.R;
import com.ralverex.sparklers.utils.IntentBuilder;

/**
 * Entry screen before sign-in: the app's name and logo with a sign-in and a register button. It
 * makes no request and stays in place under the screens it opens.
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public String getToolBarTile() {
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.sign_in).setOnClickListener(this);
        view.findViewById(R.id.register).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_in:
                startActivity(IntentBuilder.buildSignInFragmentIntent(getBaseActivity()));
                break;
            case R.id.register:
                startActivity(IntentBuilder.buildRegisterFragmentIntent(getBaseActivity()));
                break;
        }
    }
}
