/*
 * Shows the retry button fully opaque at alpha 255 while it has focus and at alpha 125 otherwise,
 * the same value ObDialog starts it with.
 */
package com.selvalix.unityadapt;

import android.view.View;

final class RetryFocusListener implements View.OnFocusChangeListener
{
	private ObDialog owner;
	RetryFocusListener(ObDialog owner)
	{
		this.owner = owner;
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		if(hasFocus)
			owner.retryButton.getBackground().setAlpha(255);
		else
			owner.retryButton.getBackground().setAlpha(125);
	}
}
