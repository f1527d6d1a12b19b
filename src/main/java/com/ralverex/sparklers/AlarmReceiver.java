/*
 * Posts a reminder notification whenever a broadcast arrives, with its title and text read through
 * the static Application helpers. Tapping the notification opens MainActivity with CLEAR_TOP and
 * dismisses it. Each post takes its ID from a static counter and then advances the counter.
 */
package com.ralverex.sparklers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Shared by all receiver instances, and restarts at 121 whenever the process starts anew.
     */
    private static int notificationId = 121;

    @Override
    public void onReceive(Context context, Intent intent) {
        long when = System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent mainIntent = new Intent(context, MainActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across posts instead of
        // creating a new one each time.
        PendingIntent pendingNotificationIntent = PendingIntent.getActivity(context, 0,
                mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri sound = RingtoneManager.getDefaultUri(
                RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_sparckle_logo)
                .setContentTitle(Application.string(R.string.new_order_title))
                .setContentText(Application.string(R.string.new_order_reminder))
                .setSound(sound)
                .setAutoCancel(true)
                .setWhen(when)
                .setContentIntent(pendingNotificationIntent)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});

        notificationManager.notify(notificationId, mBuilder.build());
        // Incrementing after notify gives the next reminder a fresh ID, for example 121 then 122,
        // so both stay visible.
        notificationId++;
    }
}
