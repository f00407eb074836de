/*
 * Shows the exit button fully opaque at alpha 255 while it has focus and at alpha 125 otherwise,
 * the same value ObDialog starts it with.
 */
package com.selvalix.unityadapt;

import android.view.View;

final class ExitFocusListener implements View.OnFocusChangeListener
{
	private ObDialog owner;
	ExitFocusListener(ObDialog owner)
	{
		this.owner = owner;
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		if(hasFocus)
			owner.exitButton.getBackground().setAlpha(255);
		else
			owner.exitButton.getBackground().setAlpha(125);
	}
}
