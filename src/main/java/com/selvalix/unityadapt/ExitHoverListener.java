/*
 * Gives the exit button focus on each hover event, so its focus listener brightens it; returning
 * false leaves the event unconsumed.
 */
package com.selvalix.unityadapt;

import android.view.MotionEvent;
import android.view.View;

final class ExitHoverListener implements View.OnHoverListener
{
	private ObDialog owner;
	ExitHoverListener(ObDialog owner)
	{
		this.owner = owner;
	}
	
	@Override
	public boolean onHover(View v, MotionEvent event)
	{
		owner.exitButton.requestFocus();
			return false;
	}
}
