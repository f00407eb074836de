/*
 * Finds supported USB cameras and handles the permission request for them. Loading the class loads
 * the native libraries. The constructor copies the bundled openni assets into the app's private
 * files and registers a receiver for a package-specific permission action. getDeviceList filters
 * the system's USB devices and records a sensor type, requestDevicePermission stores the listener
 * and asks the system, and shutdown unregisters the receiver once per constructed helper.
 */
package com.selvalix.unityadapt;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;

public class SelvalixHelper {
    static {
        // Loaded in this order when the class is first initialized; a missing library throws
        // UnsatisfiedLinkError and the class cannot be used.
        System.loadLibrary("orbbecusb");
        System.loadLibrary("OpenNI");
        System.loadLibrary("XnCore");
        System.loadLibrary("XnFormats");
        System.loadLibrary("XnDDK");
        System.loadLibrary("nimCodecs");
        System.loadLibrary("nimRecorder");
        System.loadLibrary("nimMockNodes");
        System.loadLibrary("HandTracking");
        System.loadLibrary("BodyTracking");
    }

    public static final int PID_ASTRA = 1025;
    public static final int PID_ASTRA_PRO = 1027;
    public static final int PID_ASTRA_PRO_S = 1028;
    public static final int PID_ASTRA_S = 1026;
    private Context context;
    DevicePermissionListener permissionListener;
    private DeviceType sensorType = DeviceType.NO_DEFINE_TYPE;
    private final BroadcastReceiver usbPermissionReceiver;
    String permissionAction;

    public SelvalixHelper(Context context) {
        this.usbPermissionReceiver = new UsbPermissionReceiver(this);
        this.context = context;
        Log.d("UnityAdaptAndroid", "for (String fileName : mAndroidContext.getAssets().list(OPENNI_ASSETS_DIR)) Start");
        try {
            // Each file is deleted and rewritten, replacing any earlier copy; any IOException
            // becomes a RuntimeException and aborts construction.
            for (String fileName : this.context.getAssets().list("openni")) {
                InputStream in = this.context.getAssets().open("openni/" + fileName);
                this.context.deleteFile(fileName);
                OutputStream out = this.context.openFileOutput(fileName, Context.MODE_PRIVATE);
                byte[] buffer = new byte[in.available()];
                in.read(buffer);
                in.close();
                out.write(buffer);
                out.close();
            }
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
        Log.d("UnityAdaptAndroid", "for (String fileName : mAndroidContext.getAssets().list(OPENNI_ASSETS_DIR)) End");
        // Per-package action, e.g. package com.example.app gives com.example.app.USB_PERMISSION,
        // matching the broadcast requestDevicePermission asks for.
        this.permissionAction = context.getPackageName() + ".USB_PERMISSION";
        IntentFilter filter = new IntentFilter(this.permissionAction);
        Log.d("UnityAdaptAndroid", "mAndroidContext.registerReceiver");
        this.context.registerReceiver(this.usbPermissionReceiver, filter);
    }

    public DeviceType GetSensorType() {
        return this.sensorType;
    }

    /**
     * Exact match only: 1027 gives ASTRA_PRO_TYPE, while an in-range id such as 1030 gives
     * NO_DEFINE_TYPE.
     */
    public DeviceType GetSensorTypeByPID(int pid) {
        if (pid == PID_ASTRA) {
            return DeviceType.ASTRA_TYPE;
        }
        if (pid == PID_ASTRA_S) {
            return DeviceType.ASTRA_S_TYPE;
        }
        if (pid == PID_ASTRA_PRO) {
            return DeviceType.ASTRA_PRO_TYPE;
        }
        if (pid == PID_ASTRA_PRO_S) {
            return DeviceType.ASTRA_PRO_S_TYPE;
        }
        return DeviceType.NO_DEFINE_TYPE;
    }

    /**
     * Returns the system map with non-matching devices removed through the iterator. Kept are
     * vendor 7463 with product 1536 or 1537, and vendor 11205 with product 1025 to 1039. Each kept
     * 11205 device sets sensorType, so with several the last one iterated wins, and 7463 devices
     * leave it unchanged. Example: 11205/1026 is kept and sets ASTRA_S_TYPE, while 11205/1040 is
     * removed.
     */
    public HashMap<String, UsbDevice> getDeviceList() {
        Log.d("UnityAdaptAndroid", "getDevInstall Start");
        HashMap<String, UsbDevice> deviceList = ((UsbManager) this.context.getSystemService(Context.USB_SERVICE)).getDeviceList();
        Iterator<UsbDevice> iterator = deviceList.values().iterator();
        while (iterator.hasNext()) {
            UsbDevice device = iterator.next();
            int vendorId = device.getVendorId();
            int productId = device.getProductId();
            Log.d("UnityAdaptAndroid", "vendorId:" + vendorId + " productId:" + productId);
            if (vendorId == 7463 && (productId == 1536 || productId == 1537)) {
                continue;
            }
            if (vendorId == 11205 && productId > 1024 && productId < 1040) {
                this.sensorType = GetSensorTypeByPID(productId);
                continue;
            }
            iterator.remove();
        }
        Log.d("UnityAdaptAndroid", "getDevInstall End");
        return deviceList;
    }

    public UsbDeviceConnection openDevice(UsbDevice device) {
        return ((UsbManager) this.context.getSystemService(Context.USB_SERVICE)).openDevice(device);
    }

    public void requestDevicePermission(UsbDevice device, DevicePermissionListener listener) {
        // The reply is broadcast with permissionAction, which the receiver registered in the
        // constructor matches.
        PendingIntent permissionIntent = PendingIntent.getBroadcast(this.context, 0, new Intent(this.permissionAction), 0);
        // Each call replaces the previous listener, so only the latest request's listener is kept.
        this.permissionListener = listener;
        UsbManager manager = (UsbManager) this.context.getSystemService(Context.USB_SERVICE);
        Log.d("UnityAdaptAndroid", "manager.requestPermission Start");
        manager.requestPermission(device, permissionIntent);
        Log.d("UnityAdaptAndroid", "manager.requestPermission End");
    }

    public void shutdown() {
        // Unregistering a second time throws IllegalArgumentException.
        this.context.unregisterReceiver(this.usbPermissionReceiver);
    }
}
