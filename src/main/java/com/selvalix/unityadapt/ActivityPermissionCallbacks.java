/*
 * Links device-permission results to the activity: a denial exits through the activity's
 * ExitSystem, and a grant initializes CallbackAdapt.
 */
package com.selvalix.unityadapt;

import android.util.Log;

final class ActivityPermissionCallbacks implements PermissionCallbacks
{

	private UnityAdaptActivity activity;
	ActivityPermissionCallbacks(UnityAdaptActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onDevicePermissionDenied() {
		Log.d("UnityAdaptAndroid", "onDevicePermissionDenied Do Exit");
		this.activity.ExitSystem();
	}

	@Override
	public void onDevicePermissionGranted() {
		Log.d("UnityAdaptAndroid", "onDevicePermissionGranted");
		// CallbackAdapt is set up only after permission is granted.
		CallbackAdapt.init();
	}


}
