/*
 * Commands for the activity's handler; each constant's ordinal is sent as Message.what.
 */
package com.selvalix.unityadapt;

public enum CameraCommand {
    ShowNoDeviceDialog,
    ShowOutOfDateDialog,
    StartUVCCamera,
    StopUVCCamera
}
