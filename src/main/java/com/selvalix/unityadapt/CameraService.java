/*
 * Foreground service that owns one CameraNative. onCreate records the single instance, takes the
 * static one-permit lock, marks itself running and starts an init thread. InitPreview then builds
 * the update thread and opens the camera behind a 1x1 overlay window, starting that thread only if
 * the camera opened. release undoes this once per running period: it removes the window, releases
 * the camera, returns the permit and quits the init looper.
 */
package com.selvalix.unityadapt;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import java.util.concurrent.Semaphore;

public class CameraService extends Service {
    static String TAG = CameraService.class.getSimpleName();
    public volatile float secondsSinceUpdate;
    public static CameraService instance = null;
    /**
     * Static and shared by all instances: onCreate waits here until an earlier service's release
     * has returned the permit.
     */
    private static Semaphore cameraLock = new Semaphore(1);
    WindowManager windowManager = null;
    SurfaceView preview = null;
    private boolean started = false;
    boolean addSurfaceCallback = true;
    /**
     * Set in onCreate and cleared at the start of release, so teardown and the permit return
     * happen once per onCreate.
     */
    volatile boolean running = false;
    boolean surfaceReady = false;
    CameraNative cameraNative = null;
    Thread cameraThread = null;
    private Thread initThread = null;
    /** The init thread's looper, quit on release so that thread ends. */
    volatile Looper initLooper = null;
    private static boolean useSemaphore = true;
    SurfaceHolder.Callback surfaceCallback = new SurfaceStateCallback(this);

    // Opens the camera and attaches a 1x1 overlay surface view for its preview.
    static void createView(CameraService service) {
        // Size comes from the activity's static fields, so they must be set before this runs; 30
        // is passed as fps.
        int width = UnityAdaptActivity.UVCWidth;
        int height = UnityAdaptActivity.UVCHeight;
        if (service.cameraNative.Init(width, height, 30)) {
            service.preview = new SurfaceView(service);
            if (service.addSurfaceCallback) {
                service.preview.getHolder().addCallback(service.surfaceCallback);
            }
            Log.d(TAG, "createView");
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            // TYPE_PHONE windows draw over other apps and need the overlay permission;
            // FLAG_NOT_FOCUSABLE leaves input with the window below.
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
            params.format = PixelFormat.RGBA_8888;
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            params.gravity = Gravity.TOP | Gravity.RIGHT;
            params.width = 1;
            params.height = 1;
            service.windowManager.addView(service.preview, params);
            service.preview.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // Started only after the view is added; when Init fails it is never started.
            if (service.cameraThread != null) {
                service.cameraThread.start();
            }
        } else {
            Log.e(TAG, "fail to init camera!");
        }
    }

    /**
     * Called by the init thread once the resolution is set. The started flag makes a second call
     * do nothing.
     */
    final void InitPreview() {
        if (this.started) {
            return;
        }
        this.started = true;
        this.cameraThread = new Thread(new CameraUpdateTask(this));
        createView(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public final void release() {
        // Checking and clearing running first makes a repeat call, as from nativeCallStopPreview
        // and then onDestroy, do nothing.
        if (this.running) {
            this.running = false;
            if (this.preview != null) {
                try {
                    // On failure preview stays set, and teardown goes on.
                    this.windowManager.removeView(this.preview);
                    this.preview = null;
                    Log.d(TAG, "mSvPreview removed");
                } catch (Exception ex) {
                    CallbackAdapt.debug("Exception:" + ex.toString());
                    ex.printStackTrace();
                }
            }
            if (this.cameraNative != null) {
                Log.d(TAG, "Release Camera Native Start");
                this.cameraNative.releaseCamera();
                this.cameraNative = null;
                Log.d(TAG, "Release Camera Native End");
            }
            if (useSemaphore) {
                try {
                    // Returns the permit taken in onCreate, letting a waiting onCreate proceed.
                    cameraLock.release();
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                }
            }
            if (this.initLooper != null) {
                // quitSafely lets messages already due run before the loop exits.
                this.initLooper.quitSafely();
            }
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        // Returns before super.onCreate and takes no permit.
        if (instance != null) {
            Log.d(TAG, "CameraService has been created!");
            return;
        }
        Log.d(TAG, "onCreate");
        super.onCreate();
        instance = this;
        this.windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        this.windowManager.getDefaultDisplay().getMetrics(metrics);
        this.cameraNative = new CameraNative();
        this.initThread = new Thread(new CameraStartTask(this));
        if (useSemaphore) {
            try {
                // Blocks the calling thread; if interrupted, creation goes on without the permit.
                cameraLock.acquire();
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        this.running = true;
        this.initThread.start();
        Log.d(TAG, "Service created");
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "Service destroyed");
        // instance is cleared after release, so a later nativeCallStopPreview finds no service.
        release();
        instance = null;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification.Builder builder = new Notification.Builder(this).setSmallIcon(android.R.drawable.ic_menu_camera);
        // Since Android 8 a foreground notification needs a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(TAG, TAG, NotificationManager.IMPORTANCE_LOW));
            builder.setChannelId(TAG);
        }
        Notification notification = builder.build();
        // Promotes the service to the foreground with this notification under id 272.
        startForeground(272, notification);
        return super.onStartCommand(intent, flags, startId);
    }
}
