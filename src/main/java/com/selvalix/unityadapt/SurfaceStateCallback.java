/*
 * Reacts to the preview surface's lifecycle; only creation does any work, while changes and
 * destruction are just logged.
 */
package com.selvalix.unityadapt;

import android.util.Log;
import android.view.SurfaceHolder;

final class SurfaceStateCallback implements SurfaceHolder.Callback {
	
	
	private CameraService service;
	
	SurfaceStateCallback(CameraService service) {
		this.service = service;
	}
	
	public final void surfaceChanged(SurfaceHolder holder, int format, int width,
		int height) {
		Log.d(CameraService.TAG, "surfaceChanged") ;
	}


	public final void surfaceCreated(SurfaceHolder holder) {
		Log.d(CameraService.TAG, "surfaceCreated") ;
		CallbackAdapt.debug("surfaceCreated") ;
		// The holder is attached before the preview starts, and surfaceReady becomes true only
		// after both calls have returned.
		service.cameraNative.setPreviewDisplay(holder);
		service.cameraNative.startPreview() ;
		service.surfaceReady = true ;
	}

	public final void surfaceDestroyed(SurfaceHolder holder) {
		Log.d(CameraService.TAG, "surfaceDestroyed") ;
	}
}
