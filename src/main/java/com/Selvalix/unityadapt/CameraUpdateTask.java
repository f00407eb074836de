package com.selvalix.unityadapt;

final class CameraUpdateTask implements Runnable {

	// 多久没有刷新缓冲区就重新补充一次（毫秒）
	private static final long REFRESH_AFTER = 100;

	private CameraService service;

	CameraUpdateTask(CameraService paramCameraService) {
		service = paramCameraService;
	}

	public final void run() {
		while (service.running) {
			long idle = System.currentTimeMillis() - CameraNative.lastUpdateTime;
			service.scale = idle / 1000.0f;
			CameraNative cameraNative = service.cameraNative;
			if (idle > REFRESH_AFTER && cameraNative != null) {
				cameraNative.RefreshCallBack();
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
