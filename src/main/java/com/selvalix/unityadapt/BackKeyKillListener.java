/*
 * Dialog key listener that kills the app's own process on the first Back press and ignores the
 * repeats sent while Back is held.
 */
package com.selvalix.unityadapt;

import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;

final class BackKeyKillListener implements DialogInterface.OnKeyListener
{
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			Log.d("UnityAdaptAndroid", "ExitSystem");
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		// Other keys return false, so the dialog's default key handling still runs.
		return false;
	}
}
