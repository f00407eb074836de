/*
 * Retry step for the no-device dialog: it rescans PermissionGrant.deviceList and, if any device is
 * found, requests permission and dismisses the activity's no-device ObDialog. An empty list does
 * nothing.
 */
package com.selvalix.unityadapt;

public class RetryPermissionAction
{
	RetryPermissionAction()
	{
	}

	public void retryPermission()
	{
		PermissionGrant.deviceList = PermissionGrant.m_SelvalixHelper.getDeviceList();
		if(!PermissionGrant.deviceList.isEmpty())
		{
			UnityAdaptActivity.m_Instance.GetGrant().RequestDevicePermission();	
			if(UnityAdaptActivity.m_Instance.m_NoDeviceObDialog != null)
			{
				UnityAdaptActivity.m_Instance.m_NoDeviceObDialog.dialog.dismiss();
			}
		}
	}
}
