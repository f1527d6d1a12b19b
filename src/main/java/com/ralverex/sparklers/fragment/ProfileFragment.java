/*
 * Shows the stored user's details in six text views and fills them again when a profile update
 * event arrives. onCreate ties OnProfileUpdateEvent to showUser and registers the fragment on the
 * bus. onViewCreated binds the views and fills them once, and onDestroy unregisters. showUser
 * reads AccountUtils.getUser on every call, so each refresh shows whatever is stored at that
 * moment.
 */
package com.ralverex.sparklers.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralverex.sparklers.R;
import com.ralverex.sparklers.communication.event.Event;
import com.ralverex.sparklers.communication.event.EventRunnable;
import com.ralverex.sparklers.communication.event.OnProfileUpdateEvent;
import com.ralverex.sparklers.communication.network.response.User;
import com.ralverex.sparklers.utils.AccountUtils;
import com.ralverex.sparklers.utils.BusProvider;
import com.ralverex.sparklers.utils.DateUtils;
import com.ralverex.sparklers.utils.StringUtils;

/**
 * Profile tab of ProfileActivity: the stored user's details, shown again after an edit
 * (OnProfileUpdateEvent).
 */
public class ProfileFragment extends BaseFragment {

    /**
     * These six views are bound in onViewCreated and written by showUser, so showUser must not run
     * before the view has been created.
     */
    private TextView name;
    private TextView phone;
    private TextView email;
    private TextView gender;
    private TextView dob;
    private TextView status;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The runnable is keyed by the event class, so only a profile update triggers a redraw.
        addEventRunnable(OnProfileUpdateEvent.class, new EventRunnable() {
            @Override
            public void run(Event event) {
                showUser();
            }
        });
        // Paired with unregister in onDestroy.
        BusProvider.getInstance().register(this);
    }

    @Override
    public String getToolBarTile() {
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Own ids: ProfileActivity looks up "name" and "phoneNumber" across the whole window.
        name = view.findViewById(R.id.profile_name);
        phone = view.findViewById(R.id.profile_phone);
        email = view.findViewById(R.id.profile_email);
        gender = view.findViewById(R.id.profile_gender);
        dob = view.findViewById(R.id.profile_dob);
        status = view.findViewById(R.id.profile_status);
        showUser();
    }

    /**
     * Fills every field from a fresh read of the stored user, with no caching.
     */
    private void showUser() {
        User user = AccountUtils.getUser();
        name.setText(StringUtils.getFullName(user.firstName, user.lastName));
        // A plus sign is put in front of the stored number, so "123456" is shown as "+123456".
        phone.setText(String.format("+%s", user.phoneNumber));
        email.setText(user.email);
        gender.setText(user.gender);
        // The date is read and shown in GMT, so it is the same day in every zone; an absent date
        // shows empty.
        dob.setText(DateUtils.dateToString(DateUtils.stringtoDate(user.dob, DateUtils.DATE_FORMATTER), DateUtils.DOB_DATE_FORMATTER));
        status.setText(user.status);
    }

    /**
     * Nothing in this class calls this method, hence the suppression. Events reach it through the
     * bus registration made in onCreate.
     */
    @SuppressWarnings("unused")
    public void onEvent(OnProfileUpdateEvent event) {
        handleEvent(event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
    }
}
