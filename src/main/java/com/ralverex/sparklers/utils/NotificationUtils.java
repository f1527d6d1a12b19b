/*
 * Builds and posts order notifications that open MainActivity with the order-accept screen's class
 * name and the order as extras, and add a blue light, a vibration pattern and the app's bundled
 * ringing sound. showOrderRequestNotification takes both its notification id and its PendingIntent
 * request code from the order's state. The chosen id is kept in a static field between calls.
 */
package com.ralverex.sparklers.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.ralverex.sparklers.Application;
import com.ralverex.sparklers.MainActivity;
import com.ralverex.sparklers.R;
import com.ralverex.sparklers.communication.network.response.Order;
import com.ralverex.sparklers.fragment.OrderAcceptFragment;

public class NotificationUtils {

	private static final String TAG = NotificationUtils.class.getName();
	/**
	 * Used both as the notification id and as the PendingIntent request code for pending orders;
	 * the next constant plays the same role for canceled orders.
	 */
	private static int NEW_ORDER_ID = 121;
	private static int CANCEL_ORDER_ID = 122;
	
	/**
	 * Holds the last id used. An order that is neither pending nor canceled reuses it, so it
	 * replaces whichever of the two notifications was posted last.
	 */
	private static int notificationId = NEW_ORDER_ID;

	/**
	 * Posts a fixed demo new-order notification with a placeholder name and an empty Order. It
	 * uses request code 0 and notification id 12, which differ from the ids used for real orders.
	 */
	public static void SampleNotification(Context context) {

		LogUtils.LOGD(TAG, ">>Show Notification");

		NotificationCompat.Builder notification = new NotificationCompat.Builder(
				context);

		notification.setSmallIcon(R.drawable.ic_notification_logo);
		notification.setContentTitle(Application
				.string(R.string.new_order_title));
		notification.setContentText(Application.string(R.string.new_order_msg,
				"name"));

		Intent notificationIntent = new Intent(context, MainActivity.class);
		notificationIntent.setAction(Actions.ACTION_INTERNAL_NOTIFICATION_RECEIVE);
		notificationIntent.putExtra("fragment_class",
				OrderAcceptFragment.class.getName());

		Bundle bundle = new Bundle();
		notificationIntent.putExtra("_is_notification_intent", true);
		notificationIntent.putExtra("order_data", new Order());
		bundle.putParcelable("order_data", new Order());
		notificationIntent.putExtra("_bundle_extras", bundle);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// FLAG_UPDATE_CURRENT keeps one PendingIntent per request code and overwrites its extras
		// with the newest intent's.
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, flags);

		notification.setPriority(Notification.PRIORITY_HIGH);

		notification.setContentIntent(pendingIntent);
		notification.setAutoCancel(true);
		
		// Opaque blue in ARGB; the LED is on for 500 ms and off for 200 ms.
		int color = 0xff0000ff;
		notification.setLights(color, 500, 200);
		
		// Alternates off and on durations in ms, starting with a 0 ms wait: vibrate 100, pause
		// 200, vibrate 300, pause 400, vibrate 200, pause 100, vibrate 0.
		long[] simplePattern = { 0, 100, 200, 300, 400, 200, 100, 0 };
		notification.setVibrate(simplePattern);
		
		NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
		
		// Sets a title for the Inbox style big view
		inboxStyle.setBigContentTitle(Application.string(R.string.new_order_title));
		
		// Moves events into the big view
		inboxStyle.addLine(Application.string(R.string.new_order_msg1, "name"));
		inboxStyle.addLine(Application.string(R.string.new_order_msg2));
		
		// The Accept button fires the same PendingIntent as tapping the notification body.
		notification.addAction(R.drawable.ic_done_white_24dp, Application.string(R.string.accept), pendingIntent);
		
		Uri soundUri = Uri.parse("android.resource://" + Application.packageName() + "/" + R.raw.ringing);
		notification.setSound(soundUri);

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(12, notification.build());
	}

	public static void showOrderRequestNotification(Context context,
			Order order) {

		// A null order posts nothing.
		if (order == null)
			return;
		NotificationCompat.Builder notification = new NotificationCompat.Builder(
				context);

		notification.setSmallIcon(R.drawable.ic_notification_logo);
		notification.setContentTitle(Application
				.string(R.string.new_order_title));
		// order.user must be non-null; its first name fills the message placeholder.
		notification.setContentText(Application.string(R.string.new_order_msg,
				order.user.firstName));

		Intent notificationIntent = new Intent(context, MainActivity.class);
		notificationIntent.setAction(Actions.ACTION_INTERNAL_NOTIFICATION_RECEIVE);
		notificationIntent.putExtra("fragment_class",
				OrderAcceptFragment.class.getName());

		Bundle bundle = new Bundle();
		notificationIntent.putExtra("_is_notification_intent", true);
		// The order goes in twice, as order_data directly and inside the _bundle_extras bundle, so
		// readers of either form find it. This needs Order to be Parcelable.
		notificationIntent.putExtra("order_data", order);
		bundle.putParcelable("order_data", order);
		notificationIntent.putExtra("_bundle_extras", bundle);
		// CLEAR_TOP removes the activities above an existing MainActivity in the task instead of
		// stacking another copy.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		// One PendingIntent per notification id below, so only the notification that replaces
		// another replaces its extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(context,
				order.isCanceled() ? CANCEL_ORDER_ID : NEW_ORDER_ID, notificationIntent, flags);

		notification.setContentIntent(pendingIntent);
		notification.setAutoCancel(true);
		

		int color = 0xff0000ff;
		notification.setLights(color, 500, 200);
		
		long[] simplePattern = { 0, 100, 200, 300, 400, 200, 100, 0 };
		notification.setVibrate(simplePattern);
		
		Uri soundUri = Uri.parse("android.resource://" + Application.packageName() + "/" + R.raw.ringing);
		notification.setSound(soundUri);

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notify = notification.build();
		// A pending order maps to 121 and a canceled order to 122, matching the request code
		// chosen above.
		if(order.isPending()){
			notificationId = NEW_ORDER_ID;
		}else if(order.isCanceled()){
			notificationId=CANCEL_ORDER_ID;
		}
		
		notificationManager.notify(notificationId, notify);
	}
 
}
