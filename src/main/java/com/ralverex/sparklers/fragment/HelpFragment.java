/*
 * Shows a help layout under a toolbar, with a button that starts the contact-us screen in a new
 * activity.
 */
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
import com.ralverex.sparklers.utils.ViewUtils;

/**
 * Short help text with a button to the contact screen.
 */
public class HelpFragment extends BaseFragment {

    @Override
    public String getToolBarTile() {
        return Application.string(R.string.help);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_help, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.setUpToolBar(this, (Toolbar) view.findViewById(R.id.toolbar));
        // The contact screen is started as its own activity, so this screen stays behind it on the
        // back stack.
        view.findViewById(R.id.contact_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(IntentBuilder.buildContactUsFragmentIntent(getBaseActivity()));
            }
        });
    }
}
