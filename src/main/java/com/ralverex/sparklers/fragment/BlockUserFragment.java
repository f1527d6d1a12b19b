package com.ralverex.sparklers.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralverex.sparklers.Application;
import com.ralverex.sparklers.R;
import com.ralverex.sparklers.utils.IntentBuilder;

/**
 * Shown instead of the main screen to a cleanser whose account is not active: the block message
 * and a button that dials the number in R.string.call, as DialogUtils.showBlockUserDialog does.
 */
public class BlockUserFragment extends BaseFragment {

    @Override
    public String getToolBarTile() {
        return Application.string(R.string.app_name);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_block_user, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setSupportActionBar((Toolbar) view.findViewById(R.id.toolbar));
        setToolbarTitle(getToolBarTile());
        view.findViewById(R.id.call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentBuilder.lunchDialerIntent(getBaseActivity(), Application.string(R.string.call));
            }
        });
    }
}
