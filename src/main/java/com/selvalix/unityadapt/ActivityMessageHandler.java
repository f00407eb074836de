/*
 * Runs the camera and dialog commands posted to the activity's handler. Each message's what field
 * indexes CameraCommand, and the chosen command starts or stops CameraService or shows one of the
 * activity's dialogs.
 */
package com.selvalix.unityadapt;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class ActivityMessageHandler extends Handler {

	private UnityAdaptActivity activity;
	ActivityMessageHandler(UnityAdaptActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void handleMessage(Message msg)
	{
		// msg.what must be a valid ordinal of CameraCommand, so 0 picks its first constant; an
		// out-of-range value throws ArrayIndexOutOfBoundsException.
		CameraCommand command = CameraCommand.values()[msg.what];
		switch(command)
		{
		case StartUVCCamera:
		{
			Log.d("UnityAdaptAndroid", "StartUVCCamera Start");
			Intent intent = new Intent(this.activity, CameraService.class);
			this.activity.startService(intent);
			Log.d("UnityAdaptAndroid", "StartUVCCamera End");
		}
		break;
		case StopUVCCamera:
		{
			Log.d("UnityAdaptAndroid", "Msg call Stop CameraService.");
			// CameraService.instance must be non-null here, and release runs before stopSelf on
			// that same instance.
			CameraService.instance.release();
			CameraService.instance.stopSelf();
		}
		break;
		case ShowNoDeviceDialog:
		{
			this.activity.ShowNoDevieceDialog();
		}	
		break;
		case ShowOutOfDateDialog:
		{
			this.activity.outOfDateDialog.show();
		}
		break;
		default:
		break;
		}
	}
}
