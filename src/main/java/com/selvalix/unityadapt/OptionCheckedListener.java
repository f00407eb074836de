/*
 * ObDialog attaches this to the option checkbox of its type 1 dialogs and passes that dialog in as
 * owner.
 */
package com.selvalix.unityadapt;

import android.widget.CompoundButton;

final class OptionCheckedListener implements CompoundButton.OnCheckedChangeListener
{
	private ObDialog owner;
	OptionCheckedListener(ObDialog owner)
	{
		this.owner = owner;
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
	}
}
