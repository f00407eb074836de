/*
 * Reports Android camera service errors: the server-died and unknown codes are each logged under
 * CameraNative.TAG and also sent to CallbackAdapt.debug. There is no default branch, so any other
 * error code produces no output at all.
 */
package com.selvalix.unityadapt;

import android.hardware.Camera;
import android.util.Log;

final class CameraErrorCallback implements Camera.ErrorCallback {
	CameraErrorCallback(CameraNative cameraNative) {

	}

	public final void onError(int code, Camera camera) {
		switch (code) {
		case android.hardware.Camera.CAMERA_ERROR_SERVER_DIED:
			Log.e(CameraNative.TAG, "Selvalix UVC Camera Error: CAMERA_ERROR_SERVER_DIED");
			CallbackAdapt.debug("Selvalix UVC Camera Error: CAMERA_ERROR_SERVER_DIED") ;
			break;
		case android.hardware.Camera.CAMERA_ERROR_UNKNOWN:
			Log.e(CameraNative.TAG, "Selvalix UVC Camera Error: CAMERA_ERROR_UNKNOWN");
			CallbackAdapt.debug("Selvalix UVC Camera Error: CAMERA_ERROR_UNKNOWN") ;
			break;
		}
	}
}
