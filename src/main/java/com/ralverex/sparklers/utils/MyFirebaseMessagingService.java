/*
 * Handles incoming Firebase messages that carry an order as JSON under the "data" key. For a
 * logged-in user, and only while the order-accept screen is not visible, the order is parsed and
 * sent out as an ordered internal broadcast. The final receiver of that broadcast shows a
 * notification for pending or canceled orders, unless an earlier receiver set "abort" in the
 * result extras. handleIntent also logs every extra and parses the same payload.
 */
package com.ralverex.sparklers.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ralverex.sparklers.SplashActivity;
import com.ralverex.sparklers.communication.network.response.Order;
import com.ralverex.sparklers.fragment.OrderAcceptFragment;

import java.util.Map;
import java.util.Set;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        remoteMessage.getNotification();

        // Static visibility flag: while the accept screen is showing, incoming orders are dropped
        // here without any notification.
        if (OrderAcceptFragment.isVisible) {
            return;
        }
        if (AccountUtils.getUser() != null) {
            Order orderData;
            try {
                Map<String, String> data = remoteMessage.getData();
                String orderJson = data.get("data");
                Log.e("notification", "recieved" + "///" + orderJson);
                // A missing "data" entry makes Gson return null, so the toString on the next line
                // throws. The catch below then logs it to Crashlytics and no notification is
                // shown.
                orderData = GsonUtils.getGson().fromJson(orderJson, Order.class);
                Log.e("ContentValues", "onMessageReceived: orderjson" + "/// " + orderData.toString());

                handleNotification(orderData);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);

        // Prints every extra key and value to standard output.
        Set<String> keys = intent.getExtras().keySet();
        for (String name : keys) {
            Object value = intent.getExtras().get(name);
            System.out.println(name + ":blue print data 121 :  " + value);
        }
        //intent data
        String orderJson = (String) intent.getExtras().get("data");
        Log.e("notification", "recieved" + "  ///" + "  " + orderJson);
        // Parses the same "data" JSON as onMessageReceived and puts the resulting Order into a
        // SplashActivity intent marked with "_is_notification_intent".
        Order orderData = GsonUtils.getGson().fromJson(orderJson, Order.class);
        Intent appLaunchIntnet = new Intent(this, SplashActivity.class);
        appLaunchIntnet.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appLaunchIntnet.putExtra("_is_notification_intent", true);
        appLaunchIntnet.putExtra("order_data", orderData);
    }


     /**
      * In-app receivers of the ordered broadcast run first and can claim the order by putting
      * "abort" true in the result extras; the result receiver given here always runs last and sees
      * their result.
      */
     public void handleNotification(final Order data) {
        Intent intent = new Intent(Actions.ACTION_INTERNAL_NOTIFICATION_REQUEST);
        intent.putExtra("order_data",data);
        sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Passing true creates an empty Bundle when no receiver set any extras, so "abort"
                // then reads as false.
                Bundle results = getResultExtras(true);
                boolean abort = results.getBoolean("abort", false);
                if (abort) {
                } else {
                    // Pending and canceled orders get the same notification call; an order in any
                    // other state shows nothing.
                    if (data.isPending()) {
                        NotificationUtils.showOrderRequestNotification(context, data);
                    } else if (data.isCanceled()) {
                        NotificationUtils.showOrderRequestNotification(context, data);
                    }
                }
            }
        }, null, Activity.RESULT_OK, null, null);

    }


    /**
     * Opens the order-accept screen and copies the incoming "order_data" bundle into
     * "_bundle_extras" for the fragment.
     */
    private void handleIfNotificationIntent(Intent intent) {
        Intent detailsIntent = IntentBuilder.buildOrderAcceptFragmentIntent(this);
        detailsIntent.putExtra("_bundle_extras", intent.getBundleExtra("order_data"));
        startActivity(detailsIntent);
    }


    @Override
    public void onMessageSent(String msgId) {
        super.onMessageSent(msgId);
        LogUtils.LOGD("onMessageSent>>", msgId);
    }
}
