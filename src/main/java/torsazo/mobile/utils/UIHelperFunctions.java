package torsazo.mobile.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

public class UIHelperFunctions
{
	/**
	 * Shows an alert with a single OK button that only closes it.
	 */
	public static void showMessageBox(Context context, String title, String message)
	{
		new AlertDialog.Builder(context)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, null)
			.show();
	}

	/**
	 * True when the device has telephony and a phone radio.
	 */
	public static boolean canMakeCalls(Context context)
	{
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
				&& telephonyManager != null
				&& telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * True when the screen layout size is exactly the given SCREENLAYOUT_SIZE_* value.
	 */
	public static boolean isTablet(Context context, int screenLayoutSize)
	{
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size == screenLayoutSize;
	}

	public static DisplayMetrics getDisplayMetrics(Activity activity)
	{
		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics;
	}
}
