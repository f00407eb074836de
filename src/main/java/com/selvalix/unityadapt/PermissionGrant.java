/*
 * Starts USB access as soon as it is constructed. It builds the helper and keeps its filtered
 * device list in static fields. It then posts ShowNoDeviceDialog to the activity handler when the
 * list is empty, or else asks the user to grant access to one device. The helper answers through
 * this object's listener methods; a grant opens a connection before the owner is told. Close
 * closes that connection and unregisters the helper's receiver, and two static factories build the
 * no-device dialogs.
 */
package com.selvalix.unityadapt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;

public class PermissionGrant implements DevicePermissionListener {
    private Context context;
    private UsbDeviceConnection connection;
    private PermissionCallbacks callbacks;
    /**
     * Static, so each new PermissionGrant replaces the helper that Close later shuts down.
     */
    public static SelvalixHelper m_SelvalixHelper;
    static HashMap<String, UsbDevice> deviceList;
    public static boolean isSelvalixCamera = false;

    public PermissionGrant(Context context, PermissionCallbacks callbacks) {
        this.context = context;
        this.callbacks = callbacks;
        Log.d("UnityAdaptAndroid", "new SelvalixHelper Start");
        m_SelvalixHelper = new SelvalixHelper(this.context);
        Log.d("UnityAdaptAndroid", "new SelvalixHelper End");
        // Set before the device check, so it is true even when the no-device dialog is posted.
        isSelvalixCamera = true;
        deviceList = m_SelvalixHelper.getDeviceList();
        if (deviceList.isEmpty()) {
            Message msg = new Message();
            msg.what = CameraCommand.ShowNoDeviceDialog.ordinal();
            UnityAdaptActivity.GetHandler().sendMessage(msg);
            return;
        }
        RequestDevicePermission();
    }

    public static ObDialog CreateADNoDeviceDialog(Activity activity) {
        ObDialog obdialog = new ObDialog(activity, ObDialog.defaultMode, "设备未连接", "请连接设备或者扫码购买");
        obdialog.retryAction = new RetryPermissionAction();
        obdialog.exitCallback = new MacAddressUtil();
        return obdialog;
    }

    public static AlertDialog CreateNoDeviceDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("检测不到Orbbec 3D Camera，请插入!");
        builder.setTitle("提示");
        builder.setOnKeyListener(new BackKeyExitListener());
        builder.setPositiveButton("确定", new DialogShowingClickListener());
        return builder.create();
    }

    public void RequestDevicePermission() {
        // HashMap order is unspecified, so with several matching devices which one is requested is
        // not fixed; the list is non-empty when called from the constructor.
        UsbDevice device = (UsbDevice) deviceList.values().toArray()[0];
        m_SelvalixHelper.requestDevicePermission(device, this);
    }

    /**
     * Closes the connection when one was opened, then shuts the helper down.
     */
    public void Close() {
        if (this.connection != null) {
            this.connection.close();
        }
        m_SelvalixHelper.shutdown();
    }

    @Override
    public void onDevicePermissionDenied(UsbDevice device) {
        Log.d("UnityAdaptAndroid", "PermissionGrant onDevicePermissionDenied");
        this.callbacks.onDevicePermissionDenied();
    }

    @Override
    public void onDevicePermissionGranted(UsbDevice device) {
        Log.d("UnityAdaptAndroid", "PermissionGrant onDevicePermissionGranted");
        // UsbManager.openDevice returns null on failure; Close checks for that.
        this.connection = m_SelvalixHelper.openDevice(device);
        this.callbacks.onDevicePermissionGranted();
    }
}
