/*
 * Receives USB permission broadcasts for a SelvalixHelper. It handles only intents whose action
 * equals the helper's permissionAction and passes the attached device to the helper's
 * permissionListener as granted or denied.
 */
package com.selvalix.unityadapt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

final class UsbPermissionReceiver extends BroadcastReceiver
{
	private SelvalixHelper helper;
	UsbPermissionReceiver(SelvalixHelper helper)
	{
		this.helper = helper;
	}
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
        
		if(this.helper.permissionAction.equals(action))
		{
			// Locking on this receiver makes listener dispatch run for one broadcast at a time.
			synchronized (this)
			{
				if(this.helper.permissionListener!= null)
				{
					final UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
					
					if (device != null)
					{
						// A missing extra counts as denied, while a null device or null listener
						// makes the broadcast be dropped.
						boolean isGranted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
						if(isGranted)
						{	
							this.helper.permissionListener.onDevicePermissionGranted(device);
						}
						else {
							this.helper.permissionListener.onDevicePermissionDenied(device);
						}
					}	
				}
			}
		}
	}
}
