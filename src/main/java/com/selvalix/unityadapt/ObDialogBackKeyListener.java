/*
 * Forwards the first Back press on an ObDialog to its exitCallback, skipping key repeats and doing
 * nothing when no callback is set; returning false keeps default key handling.
 */
package com.selvalix.unityadapt;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ObDialogBackKeyListener implements DialogInterface.OnKeyListener
{
	private ObDialog owner;

	ObDialogBackKeyListener(ObDialog owner)
	{
		this.owner = owner;
	}
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			if(this.owner.exitCallback != null)
			{
				this.owner.exitCallback.exitSystem();
			}
		}
		return false;
	}
}
