/*
 * Contact screen with a call button and a WhatsApp button, both using the same number.
 * onViewCreated sets up the toolbar and sends both clicks to onClick, which picks the action by
 * view id. The call button opens the dialer through IntentBuilder. The WhatsApp button sends an
 * intent addressed to the number.
 */
package com.ralverex.sparklers.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralverex.sparklers.Application;
import com.ralverex.sparklers.R;
import com.ralverex.sparklers.utils.IntentBuilder;
import com.ralverex.sparklers.utils.ViewUtils;

/**
 * Contact the company by phone or WhatsApp, both on R.string.owner_phone_2 (written without "+").
 */
public class ContactUsFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public String getToolBarTile() {
        return Application.string(R.string.contact_us);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact_us, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.setUpToolBar(this, (Toolbar) view.findViewById(R.id.toolbar));
        view.findViewById(R.id.call).setOnClickListener(this);
        view.findViewById(R.id.callwhatsapp).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons registered in onViewCreated reach here; any other id is ignored.
        switch (v.getId()) {
            case R.id.call:
                IntentBuilder.lunchDialerIntent(getBaseActivity(), Application.string(R.string.owner_phone_2));
                break;
            case R.id.callwhatsapp:
                openWhatsApp(Application.string(R.string.owner_phone_2));
                break;
        }
    }

    /**
     * The intent of UpComingSparkleFragment.openWhatsApp without its message to a customer; a
     * failure such as WhatsApp missing is logged and the tap does nothing.
     */
    private void openWhatsApp(String smsNumber) {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            // WhatsApp reads the chat address from the "jid" extra as the number followed by
            // "@s.whatsapp.net".
            sendIntent.putExtra("jid", smsNumber + "@s.whatsapp.net");
            // Restricting the intent to the WhatsApp package means startActivity throws instead of
            // offering a chooser when WhatsApp is missing.
            sendIntent.setPackage("com.whatsapp");
            startActivity(sendIntent);
        } catch (Exception e) {
            // The exception is logged under this tag and not shown to the user.
            Log.e("CrashlyticsCore", "openWhatsApp: " + e.toString());
        }
    }
}
