package com.selvalix.unityadapt;

final class CameraUpdateTask implements Runnable {

	// Milliseconds without a buffer refill after which the queue is refilled.
	private static final long REFRESH_AFTER = 100;

	private CameraService service;

	CameraUpdateTask(CameraService service) {
		this.service = service;
	}

	public final void run() {
		// The first buffer was queued when the camera opened, so the measure starts now.
		CameraNative.lastUpdateTime = System.currentTimeMillis();
		while (service.running) {
			long idle = System.currentTimeMillis() - CameraNative.lastUpdateTime;
			service.secondsSinceUpdate = idle / 1000.0f;
			CameraNative cameraNative = service.cameraNative;
			// A refill resets lastUpdateTime, so with 10 ms polls a stalled queue is refilled
			// about once per 100 ms.
			if (idle > REFRESH_AFTER && cameraNative != null) {
				cameraNative.RefreshCallBack();
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt ends the loop even while running is true.
				return;
			}
		}
	}
}
