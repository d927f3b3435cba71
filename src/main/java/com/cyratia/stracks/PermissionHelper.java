/*
 * Builds the list of wanted permissions for the device's API level, keeps those not yet granted
 * and asks for them in one system request.
 */
package com.cyratia.stracks;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;

/**
 * Checks and requests the run-time permissions that recording needs: location, Bluetooth and
 * notifications.
 */
class PermissionHelper
{
	/**
	 * Passed with the request, so the activity's result callback can tell this request apart.
	 */
	static final int REQUEST_CODE = 9010;

	final Activity activity;

	PermissionHelper(Activity activity)
	{
		this.activity = activity;
	}

	boolean isGranted(String permission)
	{
		return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	void requestPermissions()
	{
		ArrayList<String> missing = new ArrayList<>();
		ArrayList<String> wanted = new ArrayList<>();
		wanted.add(Manifest.permission.ACCESS_FINE_LOCATION);
		wanted.add(Manifest.permission.ACCESS_COARSE_LOCATION);
		// The Bluetooth scan and connect permissions exist from API 31, notifications from API 33;
		// older devices are not asked for them.
		if (Build.VERSION.SDK_INT >= 31)
		{
			wanted.add(Manifest.permission.BLUETOOTH_SCAN);
			wanted.add(Manifest.permission.BLUETOOTH_CONNECT);
		}
		if (Build.VERSION.SDK_INT >= 33) wanted.add(Manifest.permission.POST_NOTIFICATIONS);
		for (String permission : wanted)
		{
			if (!isGranted(permission)) missing.add(permission);
		}
		// When everything is granted no request is made and no system dialog appears.
		if (!missing.isEmpty()) activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
	}
}
