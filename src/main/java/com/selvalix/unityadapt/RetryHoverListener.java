/*
 * Hovering gives the retry button focus, so RetryFocusListener brightens it; returning false
 * leaves the hover event unconsumed.
 */
package com.selvalix.unityadapt;

import android.view.MotionEvent;
import android.view.View;

//获取焦点
final class RetryHoverListener implements View.OnHoverListener
{
	private ObDialog owner;
	RetryHoverListener(ObDialog owner)
	{
		this.owner = owner;
	}
	@Override
	public boolean onHover(View v, MotionEvent event)
	{
		owner.retryButton.requestFocus();
		return false;
	}
}
