/*
 * Starts the camera preview on its own thread. It publishes a new Looper in service.initLooper and
 * polls every millisecond until UnityAdaptActivity marks the resolution as set. It then calls
 * InitPreview and runs the message loop.
 */
package com.selvalix.unityadapt;

import android.os.Looper;

final class CameraStartTask implements Runnable {
	
	private CameraService service;
	
	CameraStartTask(CameraService service) {
		this.service = service;
	}
	
	public final void run() {
		Looper.prepare();
		service.initLooper = Looper.myLooper();
		try {
			// 等待分辨率设置完成
			while(!UnityAdaptActivity.IsInitedWidthAndHeight) {
				Thread.sleep(1);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		service.InitPreview();
		Looper.loop();
	}
}
