/*
 * Receives broadcasts whose "action" extra equals "accept". It reads the Order from "order_data"
 * and, unless an earlier ordered-broadcast receiver set "abort" in the result extras, shows the
 * order-request notification for pending or canceled orders. Broadcasts without extras are
 * ignored, and a missing action reads as "nope", so it never matches.
 */
package com.ralverex.sparklers.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ralverex.sparklers.communication.network.response.Order;

public class MyReceiver extends BroadcastReceiver {
    private final static String TAG=MyReceiver.class.getSimpleName();
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle=intent.getExtras();
        if(bundle!=null) {
            Log.e(TAG, "onReceive: "+bundle.getString("action","nope"));
            if((bundle.getString("action","nope")).equals("accept")) {
                Order orderData=bundle.getParcelable("order_data");
                // getResultExtras(true) yields an empty Bundle when nothing was set, so "abort"
                // then defaults to false.
                Bundle results = getResultExtras(true);
                boolean abort = results.getBoolean("abort", false);
                if (abort) {

                } else {
                    if (orderData.isPending()) {
                        NotificationUtils.showOrderRequestNotification(context, orderData);
                    } else if (orderData.isCanceled()) {
                        NotificationUtils.showOrderRequestNotification(context, orderData);
                    }
                }
            }
        }
    }
}
