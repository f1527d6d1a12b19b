/*
 * Checks whether Google Play services are available for an activity. It returns true only on
 * success. For missing, outdated or disabled services it shows the library's resolution dialog,
 * and cancelling that dialog finishes the activity; any other result returns false with no dialog.
 */
package com.ralverex.sparklers.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class PlayServicesUtils 
{
	/**
	 * The resolution dialog passes this code back to the activity's onActivityResult.
	 */
	public static final int REQUEST_CODE = 1001;
	
	/**
	 * check if google play services are installed or not
	 */
	public static boolean checkGooglePlaySevices(final Activity activity)
	{
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
		switch (resultCode)
		{
		case ConnectionResult.SUCCESS:
			return true;
		case ConnectionResult.SERVICE_MISSING:
		case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
		case ConnectionResult.SERVICE_DISABLED:
		{
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, activity, REQUEST_CODE);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					activity.finish();
				}
			});
			dialog.show();
			break;
		}
		}// switch
		return false;
	}
}
