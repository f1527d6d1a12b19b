/*
 * Builds the Intents that open screens in the app, plus one that opens the phone dialer. Every
 * screen Intent targets FrameActivity and names the fragment to show by its fully qualified class
 * name in the "fragment_class" extra. Most builders also set a "_show_toolbar" boolean. The two
 * generic builders take any class name, and one of them also carries caller arguments under
 * "_bundle_extras". Callers pass the returned Intent to startActivity themselves; only the dialer
 * helper starts its activity directly.
 */
package com.ralverex.sparklers.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.ralverex.sparklers.FrameActivity;
import com.ralverex.sparklers.fragment.BlockUserFragment;
import com.ralverex.sparklers.fragment.ChangePinFragment;
import com.ralverex.sparklers.fragment.ContactUsFragment;
import com.ralverex.sparklers.fragment.EditProfileFragment;
import com.ralverex.sparklers.fragment.FeedBackFragment;
import com.ralverex.sparklers.fragment.ForgotPinFragment;
import com.ralverex.sparklers.fragment.HistoryDetailFragment;
import com.ralverex.sparklers.fragment.LoginFragment;
import com.ralverex.sparklers.fragment.OrderAcceptFragment;
import com.ralverex.sparklers.fragment.OrderDetailsFragment;
import com.ralverex.sparklers.fragment.OrderStartFragmentV2;
import com.ralverex.sparklers.fragment.PhoneVerificationFragment;
import com.ralverex.sparklers.fragment.RegisterFragment;
import com.ralverex.sparklers.fragment.SignInFragment;

import java.util.Locale;

public class IntentBuilder {


    /**
     * Generic form for any fragment class name. No "_show_toolbar" extra is set, so FrameActivity
     * falls back to whatever default it reads for a missing key.
     */
    public static Intent buildIntentWithFragment(Context context, String fragmentClassName) {
        Intent intent = new Intent(context, FrameActivity.class);
        intent.putExtra("fragment_class", fragmentClassName);
        return intent;
    }

    /**
     * Same as the two-argument form, but also attaches the caller's Bundle under "_bundle_extras"
     * so FrameActivity can hand arguments to the fragment; a null bundle is stored as a null
     * extra.
     */
    public static Intent buildIntentWithFragment(Context context, String fragmentClassName, Bundle bundle) {
        Intent intent = new Intent(context, FrameActivity.class);
        intent.putExtra("fragment_class", fragmentClassName);
        intent.putExtra("_bundle_extras", bundle);
        return intent;
    }



    /**
     * Unlike the other named builders, this one sets no "_show_toolbar" flag.
     */
    public static Intent buildLoginFragmentIntent(Context context) {
        Intent intent = new Intent(context, FrameActivity.class);
        intent.putExtra("fragment_class", LoginFragment.class.getName());
        return intent;
    }
    /**
     * The sign-in, register, verification and PIN screens below all hide the toolbar by putting
     * false.
     */
    public static Intent buildSignInFragmentIntent(Context context){
        Intent intent=new Intent(context,FrameActivity.class);
        intent.putExtra("fragment_class", SignInFragment.class.getName());
        intent.putExtra("_show_toolbar",false);
        return intent;
    }
    public static Intent buildRegisterFragmentIntent(Context context) {
        Intent intent = new Intent(context, FrameActivity.class);
        intent.putExtra("fragment_class", RegisterFragment.class.getName());
        intent.putExtra("_show_toolbar",false);
        return intent;
    }
    public static Intent buildPhoneVerificationFragmentIntent(Context context){
        Intent intent=new Intent(context,FrameActivity.class);
        intent.putExtra("fragment_class",PhoneVerificationFragment.class.getName());
        intent.putExtra("_show_toolbar",false);
        return  intent;
    }

    public static Intent buildForgotPinFragmentIntent(Context context) {
        Intent intent=new Intent(context,FrameActivity.class);
        intent.putExtra("fragment_class",ForgotPinFragment.class.getName());
        intent.putExtra("_show_toolbar",false);
        return intent;
    }

    public static Intent buildChangePinFragmentIntent(Context context) {
        Intent intent=new Intent(context,FrameActivity.class);
        intent.putExtra("fragment_class",ChangePinFragment.class.getName());
        intent.putExtra("_show_toolbar",false);
        return intent;
    }

    /**
     * Order accept, history detail and order details are the only named screens that put true for
     * "_show_toolbar".
     */
    public static Intent buildOrderAcceptFragmentIntent(Context context) {
        Intent intent=new Intent(context,FrameActivity.class);
        intent.putExtra("fragment_class", OrderAcceptFragment.class.getName());
        intent.putExtra("_show_toolbar",true);
        return intent;
    }
    public static Intent buildOrderStartFragmentIntent(Context context) {
        Intent intent=new Intent(context,FrameActivity.class);
        intent.putExtra("fragment_class", OrderStartFragmentV2.class.getName());
        intent.putExtra("_show_toolbar",false);
        return intent;
    }

    public static Intent buildHistoryDetailFragmentIntent(Context context) {
        Intent intent=new Intent(context,FrameActivity.class);
        intent.putExtra("fragment_class", HistoryDetailFragment.class.getName());
        intent.putExtra("_show_toolbar",true);
        return intent;
    }

    public static Intent buildOrderDetailsFragmentIntent(Context context) {
        Intent intent=new Intent(context,FrameActivity.class);
        intent.putExtra("fragment_class", OrderDetailsFragment.class.getName());
        intent.putExtra("_show_toolbar",true);
        return intent;
    }

    public static Intent buildEditProfileFragmentIntent(Context context) {
        Intent intent=new Intent(context,FrameActivity.class);
        intent.putExtra("fragment_class", EditProfileFragment.class.getName());
        intent.putExtra("_show_toolbar",false);
        return intent;
    }

    public static Intent buildFeedBackFragmentIntent(Context context){
        Intent intent=new Intent(context,FrameActivity.class);
        intent.putExtra("fragment_class", FeedBackFragment.class.getName());
        intent.putExtra("_show_toolbar",false);
        return intent;
    }
    public static Intent buildContactUsFragmentIntent(Context context){
        Intent intent=new Intent(context,FrameActivity.class);
        intent.putExtra("fragment_class", ContactUsFragment.class.getName());
        intent.putExtra("_show_toolbar",false);
        return intent;
    }

    public static Intent buildBlockUserFragmentIntent(Context context){
        Intent intent=new Intent(context,FrameActivity.class);
        intent.putExtra("fragment_class",BlockUserFragment.class.getName());
        intent.putExtra("_show_toolbar",false);
        return intent;
    }

    /**
     * Opens the dialer with the number filled in through ACTION_DIAL, which does not place the
     * call. The Intent has no FLAG_ACTIVITY_NEW_TASK, so the context passed in is expected to be
     * an Activity.
     */
    public static void lunchDialerIntent(Context context, String phone) {
        Log.e("CrashlyticsCore", "lunchDialerIntent: phone number"+phone);
        Intent intentDailer=new Intent(Intent.ACTION_DIAL);
        // The "%1s" pattern only pads to a minimum width of one, so phone "123" gives "tel:+123",
        // while an empty phone gives "tel:+ " because the width pads it to one space.
        intentDailer.setData(Uri.parse(String.format(Locale.getDefault(),"tel:+%1s",phone)));
        context.startActivity(intentDailer);
    }
}
