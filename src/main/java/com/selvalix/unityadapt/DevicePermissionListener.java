/*
 * Receives the user's answer to a USB permission request, with the device it concerned.
 */
package com.selvalix.unityadapt;

import android.hardware.usb.UsbDevice;

public interface DevicePermissionListener {
    void onDevicePermissionDenied(UsbDevice usbDevice);

    void onDevicePermissionGranted(UsbDevice usbDevice);
}
