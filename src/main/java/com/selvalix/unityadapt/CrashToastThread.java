/*
 * Shows a short Toast on a thread of its own, with lastCrashInfo appended when it is not empty.
 * Looper.prepare is needed because a Toast must be created on a Looper thread, and Looper.loop
 * then keeps that thread alive while the Toast is shown.
 */
package com.selvalix.unityadapt;

import android.os.Looper;
import android.widget.Toast;

final class CrashToastThread extends Thread {

	private CrashHandler crashHandler;
	
	CrashToastThread(CrashHandler handler) {
		super();
		crashHandler = handler;
	}

	public final void run() {
		Looper.prepare();

		if (CrashHandler.lastCrashInfo.isEmpty())
			Toast.makeText(crashHandler.context, "UnityAdapt handleException",
					Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(crashHandler.context,
					"UnityAdapt handleException Ex:"
							+ CrashHandler.lastCrashInfo, Toast.LENGTH_SHORT)
					.show();
		Looper.loop();
	}
}
