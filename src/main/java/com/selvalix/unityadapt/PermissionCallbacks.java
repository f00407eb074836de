/*
 * Permission outcome without the device, which PermissionGrant passes on to its owner.
 */
package com.selvalix.unityadapt;

public interface PermissionCallbacks {
    void onDevicePermissionDenied();

    void onDevicePermissionGranted();
}
