/*
 * Preview callback that logs each frame and hands its byte buffer back; the activity passed in is
 * not kept.
 */
package com.selvalix.unityadapt;

import android.hardware.Camera;
import android.util.Log;

final class UVCPreviewCallback implements Camera.PreviewCallback
{

	UVCPreviewCallback(UnityAdaptActivity activity)
	{
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Log.d("UnityAdaptAndroid", "UVCCamera onPreviewFrame");
		camera.addCallbackBuffer(data);	// 归还缓冲区，否则只能收到第一帧
	}
}
