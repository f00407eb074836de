/*
 * A dialog button click rescans PermissionGrant.deviceList. With no devices, reflection sets the
 * dialog's private mShowing flag to false; otherwise it sets the flag to true and requests device
 * permission.
 */
package com.selvalix.unityadapt;

import android.content.DialogInterface;

import java.lang.reflect.Field;

final class DialogShowingClickListener implements DialogInterface.OnClickListener
{
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		Field field = null;

		try {
			// If the lookup fails, field stays null, and each later set throws; the catch blocks
			// print that exception.
			field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// dialog 不消失  
		PermissionGrant.deviceList = PermissionGrant.m_SelvalixHelper.getDeviceList();
		if(PermissionGrant.deviceList.isEmpty()){
			
			try {
				field.set(dialog, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			try {
				field.set(dialog, true);
				UnityAdaptActivity.m_Instance.GetGrant().RequestDevicePermission();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
}
