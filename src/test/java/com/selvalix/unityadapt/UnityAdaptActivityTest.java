/*
 * Launches a fresh UnityAdaptActivity under Robolectric in each test and checks what the calls a
 * host makes on it do, through Robolectric shadows, statics read directly or by reflection, and
 * log lines. Calls into native code and into Unity are seen as messages logged under the
 * SelvalixNative and UnityPlayer tags. Several tests end the process; Robolectric only records the
 * kill, so those tests go on and assert it. The virtual back key test needs an INPUT_LOG
 * environment variable naming the file in which the input command's arguments are expected to
 * appear.
 */
package com.selvalix.unityadapt;

import static com.selvalix.unityadapt.PermissionGrantTest.logged;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class UnityAdaptActivityTest {

    private static UnityAdaptActivity launch() {
        return Robolectric.buildActivity(UnityAdaptActivity.class).setup().get();
    }

    @Test
    public void launchInstallsHandlersBuildsDialogsAndStartsTheHomeKeyService() {
        // Clearing the default handler first shows that the launch itself installs the
        // CrashHandler singleton.
        Thread.setDefaultUncaughtExceptionHandler(null);
        UnityAdaptActivity activity = launch();

        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        assertSame(activity, UnityAdaptActivity.m_Instance);
        assertTrue(shadowOf(activity.getApplication()).getRegisteredReceivers().stream().anyMatch(
                w -> w.broadcastReceiver instanceof AccountTokenReceiver && w.intentFilter.hasAction("selvalix_account_receiver")));
        assertNotNull(activity.m_NoDeviceObDialog.dialog);
        assertNotNull(activity.outOfDateDialog);
        // The first service the launch starts must be HomeKeyService.
        assertEquals(HomeKeyService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void expiredSdkShowsTheOutOfDateDialog() {
        UnityAdaptActivity activity = launch();
        // In this environment the expiry check is expected to fail, so requestGrant shows the
        // out-of-date dialog and GetGrant stays null.
        activity.requestGrant();
        ShadowLooper.idleMainLooper();

        assertTrue(activity.outOfDateDialog.isShowing());
        assertNull(activity.GetGrant());
        // The positive button only closes the dialog; back on the re-shown dialog ends the
        // process.
        activity.outOfDateDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.outOfDateDialog.isShowing());

        activity.outOfDateDialog.show();
        activity.outOfDateDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void accountTokenReachesUnityEmptyWhenMissing() {
        UnityAdaptActivity activity = launch();
        // GetToken only sends a request broadcast; the answers come back on the receiver action
        // and are forwarded to Unity.
        activity.GetToken();
        assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "selvalix_account_request".equals(i.getAction())));

        activity.sendBroadcast(new Intent("selvalix_account_receiver").putExtra("account_token", "token-1"));
        activity.sendBroadcast(new Intent("selvalix_account_receiver"));
        ShadowLooper.idleMainLooper();

        // Both answers reach Unity in arrival order, token-1 first and then an empty argument for
        // the intent without a token extra.
        assertEquals(List.of("HttpAccountManager.GetTokenInfo(token-1)", "HttpAccountManager.GetTokenInfo()"),
                ShadowLog.getLogsForTag("UnityPlayer").stream().map(l -> l.msg).collect(Collectors.toList()));
    }

    @Test
    public void macAddressIsTheMachinesOwn() throws Exception {
        // Builds the expected text the way the activity is expected to: eth0 first, else wlan0, as
        // upper-case hex pairs joined by colons, e.g. bytes 0x0a and 0xff give 0A:FF; with neither
        // interface or no hardware address the expectation is an empty string.
        NetworkInterface ni = NetworkInterface.getByName("eth0");
        if (ni == null) {
            ni = NetworkInterface.getByName("wlan0");
        }
        byte[] mac = ni == null ? null : ni.getHardwareAddress();
        List<String> bytes = new ArrayList<>();
        for (int i = 0; mac != null && i < mac.length; i++) {
            bytes.add(String.format("%02X", mac[i]));
        }
        assertEquals(String.join(":", bytes), launch().GetMacAddress());
    }

    @Test
    public void sdkVersionIsTheDevicesApiLevel() {
        assertEquals(Build.VERSION.SDK_INT, launch().GetSDKVersion());
    }

    @Test
    public void keyIsDownOnlyBetweenDownAndUp() {
        UnityAdaptActivity activity = launch();
        // GetIsKeyCodeDown is static and follows the events the activity dispatches; a key never
        // pressed reads false.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
        assertTrue(UnityAdaptActivity.GetIsKeyCodeDown(KeyEvent.KEYCODE_BUTTON_A));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));
        assertFalse(UnityAdaptActivity.GetIsKeyCodeDown(KeyEvent.KEYCODE_BUTTON_A));
        assertFalse(UnityAdaptActivity.GetIsKeyCodeDown(KeyEvent.KEYCODE_BUTTON_B));
    }

    @Test
    public void listenersHearTheLifecycle() {
        List<String> heard = new ArrayList<>();
        ActivityController<UnityAdaptActivity> controller = Robolectric.buildActivity(UnityAdaptActivity.class);
        // Registered on a built but not yet created activity, so even onCreate reaches it; the
        // expected order is create, post-create, result, pause, destroy.
        controller.get().RegMainActivityListeners(new MainActivityListener() {
            public void onActivityResult(int request, int result, Intent data) { heard.add("onActivityResult " + request); }
            public void onCreate(Bundle bundle) { heard.add("onCreate"); }
            public void onDestroy() { heard.add("onDestroy"); }
            public void onPause() { heard.add("onPause"); }
            public void onPostCreate(Bundle bundle) { heard.add("onPostCreate"); }
        });

        controller.setup();
        controller.get().onActivityResult(7, 0, null);
        controller.pause().stop().destroy();

        assertEquals(List.of("onCreate", "onPostCreate", "onActivityResult 7", "onPause", "onDestroy"), heard);
    }

    @Test
    public void resolutionIsHandedToNative() {
        UnityAdaptActivity activity = launch();
        // The flag is static and survives from other tests, so it is reset first; success returns
        // 1, sets it and logs the resolution and a false V4L2 flag to native.
        UnityAdaptActivity.IsInitedWidthAndHeight = false;
        assertEquals(1, activity.CreateUVCCamera(320, 240));
        assertTrue(UnityAdaptActivity.IsInitedWidthAndHeight);
        assertTrue(logged("SelvalixNative", "SetResolution 320 x 240"));
        assertTrue(logged("SelvalixNative", "SetIsUsingV4L2 false"));

        // The string form takes width then height from the two comma-separated parts and stores
        // them in the static UVCWidth and UVCHeight.
        assertEquals(1, activity.CreateUVCCameraByString("640,480"));
        assertEquals(640, UnityAdaptActivity.UVCWidth);
        assertEquals(480, UnityAdaptActivity.UVCHeight);
        assertTrue(logged("SelvalixNative", "SetResolution 640 x 480"));
    }

    @Test
    public void resolutionStringNeedsExactlyTwoParts() {
        UnityAdaptActivity activity = launch();
        UnityAdaptActivity.IsInitedWidthAndHeight = false;
        // One part or three both return 0 and leave the flag unset.
        assertEquals(0, activity.CreateUVCCameraByString("640"));
        assertEquals(0, activity.CreateUVCCameraByString("640,480,30"));
        assertFalse(UnityAdaptActivity.IsInitedWidthAndHeight);
    }

    @Test
    public void directCameraFrameIsCopiedOut() throws Exception {
        ActivityController<UnityAdaptActivity> controller = Robolectric.buildActivity(UnityAdaptActivity.class).setup();
        UnityAdaptActivity activity = controller.get();
        // The static frame buffer holds width x height x 3 / 2 bytes, here 4 x 2 x 3 / 2 = 12.
        assertTrue(activity.InitUVCCamera(4, 2));
        Field field = UnityAdaptActivity.class.getDeclaredField("uvcBuffer");
        field.setAccessible(true);
        byte[] frame = (byte[]) field.get(null);
        assertEquals(4 * 2 * 3 / 2, frame.length);
        Field camera = UnityAdaptActivity.class.getDeclaredField("uvcCamera");
        camera.setAccessible(true);
        Camera first = (Camera) camera.get(activity);

        Arrays.fill(frame, (byte) 7);
        // After the callback, two buffers in all have been added to the camera, and GetUVCData
        // copies the same twelve 7s out.
        shadowOf(first).invokePreviewCallback(frame);
        assertEquals(2, shadowOf(first).getAddedCallbackBuffers().size());
        byte[] copy = new byte[frame.length];
        activity.GetUVCData(copy);
        assertArrayEquals(frame, copy);

        // A second InitUVCCamera releases the first camera and opens a new one, which destroying
        // the activity releases in turn.
        assertTrue(activity.InitUVCCamera(4, 2));
        assertTrue(shadowOf(first).isReleased());
        Camera second = (Camera) camera.get(activity);
        controller.pause().stop().destroy();
        assertTrue(shadowOf(second).isReleased());
    }

    @Test
    public void homeKeyBroadcastsReachNative() {
        UnityAdaptActivity activity = launch();
        // HomeKeyService.instance is static and is cleared before the service is built here.
        HomeKeyService.instance = null;
        Robolectric.buildService(HomeKeyService.class).create();
        // Of the three close-system-dialogs reasons sent, homeKeyDown must reach native exactly
        // twice, so one of them is expected to be ignored.
        for (String reason : new String[] {"homekey", "recentapps", "assist"}) {
            activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
        }
        ShadowLooper.idleMainLooper();
        assertEquals(2, ShadowLog.getLogsForTag("SelvalixNative").stream().filter(l -> l.msg.equals("homeKeyDown")).count());
    }

    @Test
    public void exitStopsTheHomeKeyServiceAndEndsTheProcess() {
        UnityAdaptActivity activity = launch();
        HomeKeyService.instance = null;
        HomeKeyService service = Robolectric.buildService(HomeKeyService.class).create().get();

        // ExitSystem is expected both to stop the home key service and to end the process.
        activity.ExitSystem();

        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void virtualBackRunsTheInputCommand() throws Exception {
        // Path.of throws if INPUT_LOG is unset; the file is deleted first so only this run's
        // output is read.
        Path log = Path.of(System.getenv("INPUT_LOG"));
        Files.deleteIfExists(log);
        launch().VirualBackKeyClick();
        // Polls every 10 ms for up to five seconds, then waits 50 ms more so the write can finish;
        // the only line expected is keyevent 4.
        for (int i = 0; i < 500 && !Files.exists(log); i++) {
            Thread.sleep(10);
        }
        Thread.sleep(50);
        assertEquals(List.of("keyevent 4"), Files.readAllLines(log));
    }

    @Test
    public void uncaughtExceptionIsLoggedToExternalStorage() throws Exception {
        launch();
        // Mounted external storage lets the handler write its file under crashlog.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        RuntimeException crash = new RuntimeException("crash for the log");

        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        File[] logs = new File(Environment.getExternalStorageDirectory(), "crashlog").listFiles();
        assertEquals(1, logs.length);
        // The name must be crash-, six dash-separated date-time fields, a number and .log, e.g.
        // crash-YYYY-MM-DD-HH-MM-SS-N.log.
        assertTrue(logs[0].getName().matches("crash-\\d{4}(-\\d\\d){5}-\\d+\\.log"));
        String text = Files.readString(logs[0].toPath());
        assertTrue(text.contains("MODEL=") && text.contains(crash.toString()));
        // Besides the file, the handler keeps the message in a static field, shows exactly one
        // toast and ends the process.
        assertEquals("uncaughtException : " + crash, CrashHandler.lastCrashInfo);
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
