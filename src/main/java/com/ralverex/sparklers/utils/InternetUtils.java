/*
 * Reports whether the device is online in two ways: from the single active network, optionally
 * also requiring a fast link, or by scanning every network for one in the CONNECTED state. isFast
 * classifies a connection by its type and mobile subtype. showWiFiDialog offers a shortcut to the
 * system Wi-Fi settings when the caller finds no connection.
 */
package com.ralverex.sparklers.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;

import com.ralverex.sparklers.R;

/**
 * Connectivity checks through ConnectivityManager.
 */
public class InternetUtils {

    private static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which is why both
        // callers check for null first.
        return cm.getActiveNetworkInfo();
    }

    /**
     * Whether the active network is connected.
     */
    public static boolean isConnected(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * Whether the active network is connected and fast: Wi-Fi, or mobile above 2G.
     */
    public static boolean isConnectedFast(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        // The checks short-circuit in order, so isFast runs only for a connected, non-null
        // network.
        return info != null && info.isConnected() && isFast(info.getType(), info.getSubtype());
    }

    private static boolean isFast(int type, int subType) {
        // Any non-mobile type, such as Wi-Fi or Ethernet, counts as fast without looking at the
        // subtype.
        if (type != ConnectivityManager.TYPE_MOBILE) {
            return true;
        }
        switch (subType) {
            // These 2G-era subtypes, plus an unknown one, count as slow. For example, EDGE returns
            // false, while LTE falls to default and returns true.
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return false;
            default:
                return true;
        }
    }

    /**
     * Whether any network is connected.
     */
    public static boolean isConnectedToInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] infos = cm.getAllNetworkInfo();
        if (infos != null) {
            for (NetworkInfo info : infos) {
                // Returns at the first network that is fully CONNECTED; a network that is still
                // CONNECTING does not count.
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shows a dialog that offers the Wi-Fi settings.
     */
    public static AlertDialog showWiFiDialog(final Activity activity) {
        // show() builds and displays the dialog, so the returned dialog is already visible and the
        // caller can dismiss it. The null negative listener means Cancel only closes the dialog.
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.no_network_connection)
                .setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system Wi-Fi settings screen; the button closes the dialog by
                        // itself.
                        activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
