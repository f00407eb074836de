/*
 * Drives UnityAdaptActivity under Robolectric to check the CameraService that backs the camera
 * preview. Each test gets a fresh activity from the shared controller. startPreview then asks for
 * a 640x480 camera and a preview, finds the CameraService intent the activity started, creates the
 * service from it and waits for the service's camera thread. The first test follows the service
 * from preview to the activity's teardown, reading the static camera lock by reflection. The
 * second checks that the idle time the activity reports grows while no frame comes and returns to
 * zero after a stop command.
 */
package com.selvalix.unityadapt;

import static com.selvalix.unityadapt.PermissionGrantTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Semaphore;

@RunWith(RobolectricTestRunner.class)
public class CameraServiceTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own set-up activity; the
     * first test later drives this same controller through pause, stop and destroy.
     */
    private final ActivityController<UnityAdaptActivity> controller = Robolectric.buildActivity(UnityAdaptActivity.class).setup();
    private final UnityAdaptActivity activity = controller.get();

    /** Plays Android's part: creates the CameraService that StartPreview asked for. */
    private ServiceController<CameraService> startPreview() throws InterruptedException {
        activity.CreateUVCCamera(640, 480);
        activity.StartPreview();
        // Runs what StartPreview posted to the main looper, so the service start is recorded
        // before the started-service queue is read.
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(activity).getNextStartedService();
        // getNextStartedService consumes the queue, so other started services are skipped one by
        // one; if no CameraService intent were queued, intent would become null and getComponent
        // would throw.
        while (!intent.getComponent().getClassName().equals(CameraService.class.getName())) {
            intent = shadowOf(activity).getNextStartedService();
        }
        ServiceController<CameraService> service = Robolectric.buildService(CameraService.class, intent).create().startCommand(0, 1);
        // Polls every 10 ms, at most 500 times (about five seconds), until the camera thread
        // exists and is alive; after that it returns anyway and the test's own assertions fail.
        for (int i = 0; i < 500 && (service.get().cameraThread == null || !service.get().cameraThread.isAlive()); i++) {
            Thread.sleep(10);
        }
        return service;
    }

    /**
     * Reads the permits of the private static cameraLock semaphore: the test expects 0 while the
     * camera is held and 1 after it is released.
     */
    private static int cameraLockPermits() throws Exception {
        Field lock = CameraService.class.getDeclaredField("cameraLock");
        lock.setAccessible(true);
        return ((Semaphore) lock.get(null)).availablePermits();
    }

    private static List<View> views(WindowManager windowManager) {
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    @Test
    public void previewStartsTheCameraServiceAndStopReleasesIt() throws Exception {
        CameraService service = startPreview().get();
        WindowManager windowManager = service.windowManager;

        assertTrue(service.cameraThread.isAlive());
        assertTrue(logged(CameraNative.TAG, "initDataCallBack"));
        assertTrue(views(windowManager).contains(service.preview));
        assertEquals(1, service.preview.getLayoutParams().width);
        assertEquals(0, cameraLockPermits());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification.getSmallIcon());
        assertNotNull(service.getSystemService(NotificationManager.class).getNotificationChannel(notification.getChannelId()));

        // Only the activity is torn down here, yet the test expects the service to stop itself,
        // drop its preview and native camera, empty the window manager and release the lock.
        controller.pause().stop().destroy();

        assertNull(service.preview);
        assertNull(service.cameraNative);
        assertTrue(views(windowManager).isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(1, cameraLockPermits());
        service.cameraThread.join(1000);
        assertFalse(service.cameraThread.isAlive());
        // Nothing earlier in this test destroys the service through a controller, so onDestroy is
        // called directly.
        service.onDestroy();
    }

    @Test
    public void updateTimeGrowsWhileNoFrameComes() throws Exception {
        assertEquals(0, activity.GetUVCDataUpdateTime(), 0);
        ServiceController<CameraService> service = startPreview();

        float first = activity.GetUVCDataUpdateTime();
        Thread.sleep(200);
        // With no frame for 200 ms the reported idle time, in seconds, must rise by more than 0.1,
        // e.g. from near 0 to about 0.2.
        assertTrue(activity.GetUVCDataUpdateTime() > first + 0.1f);

        Message stop = new Message();
        // A command is sent as a Message whose what is the command's ordinal, through the
        // activity's static handler.
        stop.what = CameraCommand.StopUVCCamera.ordinal();
        UnityAdaptActivity.GetHandler().sendMessage(stop);
        ShadowLooper.idleMainLooper();
        service.destroy();
        assertEquals(0, activity.GetUVCDataUpdateTime(), 0);
    }
}
