package com.selvalix.unityadapt;

import android.hardware.Camera;
import android.util.Log;

final class PreviewFrameCallback implements Camera.PreviewCallback{
	
	private CameraNative camera;
	
	PreviewFrameCallback(CameraNative paramCameraNative) {
		camera = paramCameraNative ;
	}
	
	public final void onPreviewFrame(byte[] frameData, Camera inCamera) {
		try {
			
			int nIndex = CallbackAdapt.DoSwapBuffer() ;

			if (camera.frameArrays[nIndex] == null) {
				CallbackAdapt.debug("mPreBuffers:" + nIndex + "is null!!!") ;
			}
			CameraNative.lastUpdateTime = System.currentTimeMillis() ;
			camera.camera.addCallbackBuffer(camera.frameArrays[nIndex]) ;
		} catch (Exception e) {
			String info = "onPreviewFrame:" + e.getMessage() ;

			Log.e(CameraNative.TAG, info) ;
			CallbackAdapt.debug(info) ;
			e.printStackTrace();
		}
	}
	
}
