/*
 * Exercises PermissionGrant against Robolectric's USB manager. Tests plug devices into the shadow
 * bus, build a grant and store it in the activity's private permissionGrant field, then play the
 * system's answer by broadcasting the helper's permission action with the device and a granted
 * flag. The main looper is idled after each step so posted work and receivers run before the
 * assertions. Outcomes are read from log lines, from whether the process was killed, and from the
 * static helper's permissionListener and deviceList. The logged helper is shared with the other
 * test classes.
 */
package com.selvalix.unityadapt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Process;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PermissionGrantTest {

    private final UnityAdaptActivity activity = Robolectric.buildActivity(UnityAdaptActivity.class).setup().get();
    private final UsbManager usbManager = (UsbManager) activity.getSystemService(UsbManager.class);

    /** Plugs a USB device into the device's bus. */
    private UsbDevice plug(String name, int vendorId, int productId) {
        // Only the name and the vendor and product ids vary between tests; the other builder
        // values are fixed and the device has no configurations.
        UsbDevice device = new UsbDevice.Builder(name, vendorId, productId, 0, 0, 0, "maker", "product", "1.0",
                new UsbConfiguration[0], "serial", false, false, false, false, false).build(new IUsbSerialReader.Default());
        // The false flag adds the device without permission, so access has to come through the
        // request and the broadcast answer.
        shadowOf(usbManager).addOrUpdateUsbDevice(device, false);
        return device;
    }

    /** Builds the grant behind the expiry check, and puts it where requestGrant() would have. */
    private PermissionGrant grant() throws Exception {
        // Constructing the grant is enough for what the tests check: the scan, the listener
        // registration or the no-device dialog; idling the looper lets posted UI steps run.
        PermissionGrant grant = new PermissionGrant(activity, activity.m_callbacks);
        Field field = UnityAdaptActivity.class.getDeclaredField("permissionGrant");
        field.setAccessible(true);
        field.set(activity, grant);
        ShadowLooper.idleMainLooper();
        return grant;
    }

    /** Plays Android's part: the answer to the permission request. */
    private void answer(UsbDevice device, boolean granted) {
        // The action string is read from the static helper, so answer() is only usable after
        // grant() has set that helper up.
        activity.sendBroadcast(new Intent(PermissionGrant.m_SelvalixHelper.permissionAction)
                .putExtra(UsbManager.EXTRA_DEVICE, device)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted));
        ShadowLooper.idleMainLooper();
    }

    static boolean logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals(message));
    }

    @Test
    public void grantedDeviceIsOpenedAndNativeInitialised() throws Exception {
        // Vendor 11205 with product 1025 is a supported pair, so the grant is already the listener
        // before any answer arrives.
        UsbDevice device = plug("/dev/bus/usb/001/002", 11205, 1025);
        PermissionGrant grant = grant();
        assertSame(grant, PermissionGrant.m_SelvalixHelper.permissionListener);

        answer(device, true);

        assertTrue(logged("UnityAdaptAndroid", "PermissionGrant onDevicePermissionGranted"));
        assertTrue(logged("SelvalixNative", "init"));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void deniedPermissionEndsTheProcess() throws Exception {
        UsbDevice device = plug("/dev/bus/usb/001/002", 7463, 1536);
        PermissionGrant grant = grant();

        answer(device, false);

        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // After Close, a second, granted answer must no longer produce the grant's callback log.
        grant.Close();
        answer(device, true);
        assertFalse(logged("UnityAdaptAndroid", "PermissionGrant onDevicePermissionGranted"));
    }

    @Test
    public void scanKeepsOnlySupportedSensorsAndTypesThem() throws Exception {
        // The expected list fixes which ids are kept: for vendor 11205, 1026 stays while 1024 and
        // 1040 go; for vendor 7463, 1536 and 1537 stay while 1538 goes; vendor 1234 goes even with
        // product 1025.
        plug("astra-s", 11205, 1026);
        plug("below-range", 11205, 1024);
        plug("above-range", 11205, 1040);
        plug("camera-1536", 7463, 1536);
        plug("camera-1537", 7463, 1537);
        plug("other-pid", 7463, 1538);
        plug("other-vendor", 1234, 1025);
        // The helper is static and so outlives earlier tests in the same JVM; it is cleared before
        // the scan, and the sensor type is expected to read 0 beforehand.
        PermissionGrant.m_SelvalixHelper = null;
        assertEquals(0, activity.GetCurSensorType());

        grant();

        assertEquals(3, PermissionGrant.deviceList.size());
        assertTrue(PermissionGrant.deviceList.keySet().containsAll(java.util.List.of("astra-s", "camera-1536", "camera-1537")));
        assertEquals(DeviceType.ASTRA_S_TYPE.ordinal(), activity.GetCurSensorType());
    }

    @Test
    public void noDeviceShowsTheObDialogWhoseRetryWaitsForADevice() throws Exception {
        PermissionGrant grant = grant();
        ObDialog dialog = activity.m_NoDeviceObDialog;
        assertTrue(dialog.dialog.isShowing());

        // With no device plugged, retry keeps the dialog up and registers no listener; once a
        // device is present, retry registers the same grant and closes the dialog.
        dialog.retryButton.performClick();
        assertTrue(dialog.dialog.isShowing());
        assertNull(PermissionGrant.m_SelvalixHelper.permissionListener);

        plug("/dev/bus/usb/001/002", 11205, 1025);
        dialog.retryButton.performClick();
        assertSame(grant, PermissionGrant.m_SelvalixHelper.permissionListener);
        assertFalse(dialog.dialog.isShowing());
    }

    @Test
    public void obDialogHighlightsTheFocusedOrHoveredButton() {
        activity.ShowNoDevieceDialog();
        ObDialog dialog = activity.m_NoDeviceObDialog;

        // Focus gives a button full alpha 255 and leaves the other at 125; the hover then moves
        // focus to retry and swaps the two values.
        dialog.exitButton.requestFocus();
        assertEquals(255, dialog.exitButton.getBackground().getAlpha());
        assertEquals(125, dialog.retryButton.getBackground().getAlpha());

        // The event gets a mouse source because a view's generic motion dispatch only routes hover
        // events from pointer sources.
        MotionEvent hover = MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_ENTER, 1, 1, 0);
        hover.setSource(InputDevice.SOURCE_MOUSE);
        dialog.retryButton.dispatchGenericMotionEvent(hover);
        assertTrue(dialog.retryButton.hasFocus());
        assertEquals(255, dialog.retryButton.getBackground().getAlpha());
        assertEquals(125, dialog.exitButton.getBackground().getAlpha());
    }

    @Test
    public void obDialogExitAndBackEndTheProcess() {
        activity.ShowNoDevieceDialog();
        Dialog dialog = activity.m_NoDeviceObDialog.dialog;

        activity.m_NoDeviceObDialog.exitButton.performClick();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // Clears the recorded kill so the back key's own kill is checked apart from the exit
        // button's.
        ShadowProcess.clearKilledProcesses();
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void alertOkStaysOpenWithoutADeviceAndAsksPermissionWithOne() throws Exception {
        // With the ObDialog cleared, the grant is expected to show an AlertDialog instead, which
        // becomes the latest dialog.
        activity.m_NoDeviceObDialog = null;
        PermissionGrant grant = grant();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();

        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The decor view staying attached shows that OK did not dismiss the alert while no device
        // was present.
        assertTrue(alert.getWindow().getDecorView().isAttachedToWindow());
        assertNull(PermissionGrant.m_SelvalixHelper.permissionListener);
        // Robolectric only records the kill, so the test keeps using the same alert afterwards.
        alert.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        plug("/dev/bus/usb/001/002", 7463, 1537);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertSame(grant, PermissionGrant.m_SelvalixHelper.permissionListener);
        assertFalse(alert.isShowing());
    }
}
