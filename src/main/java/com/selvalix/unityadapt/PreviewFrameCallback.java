/*
 * Handles each camera preview frame. CallbackAdapt.DoSwapBuffer picks a slot index, and the
 * current time is stored in CameraNative.lastUpdateTime. The frameArrays buffer at that index is
 * then queued back to the camera, giving it somewhere to write a later frame.
 */
package com.selvalix.unityadapt;

import android.hardware.Camera;
import android.util.Log;

final class PreviewFrameCallback implements Camera.PreviewCallback{
	
	private CameraNative cameraNative;
	
	PreviewFrameCallback(CameraNative cameraNative) {
		this.cameraNative = cameraNative ;
	}
	
	public final void onPreviewFrame(byte[] frameData, Camera camera) {
		try {
			
			int index = CallbackAdapt.DoSwapBuffer() ;

			if (cameraNative.frameArrays[index] == null) {
				CallbackAdapt.debug("mPreBuffers:" + index + "is null!!!") ;
			}
			CameraNative.lastUpdateTime = System.currentTimeMillis() ;
			cameraNative.camera.addCallbackBuffer(cameraNative.frameArrays[index]) ;
		} catch (Exception e) {
			String info = "onPreviewFrame:" + e.getMessage() ;

			Log.e(CameraNative.TAG, info) ;
			CallbackAdapt.debug(info) ;
			e.printStackTrace();
		}
	}
	
}
