/*
 * Drives an Android camera that fills two frame buffers shared with native code. Init opens camera
 * 0, falling back to camera 1. initTextureNotDisplay then sets the size, NV21 format and frame
 * rate, registers both buffers natively and queues the one the first native swap picks.
 * RefreshCallBack swaps natively again, queues the picked buffer and stamps lastUpdateTime, and
 * releaseCamera undoes the setup. The static methods let native code ask the activity to start
 * capture or stop the running CameraService.
 */
package com.selvalix.unityadapt;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

public class CameraNative {
    /**
     * Volatile so a write here is visible to any other thread that reads it.
     */
    public static volatile long lastUpdateTime = 0;
    static final String TAG = CameraNative.class.getSimpleName();
    protected Camera camera;
    private Camera.ErrorCallback errorCallback;
    /**
     * One array per slot; the value DoSwapBuffer returns indexes this array, so it must be 0 or 1.
     */
    byte[][] frameArrays = new byte[2][];
    private ByteBuffer[] frameBuffers = new ByteBuffer[2];
    private Camera.PreviewCallback previewCallback;
    private int previewHeight;
    private int previewWidth;

    /**
     * A camera left open by an earlier call is reused, and both callbacks are created once and
     * kept. The result of initTextureNotDisplay is not passed on, so true means only that a camera
     * was opened.
     */
    public boolean Init(int width, int height, int fps) {
        this.previewWidth = width;
        this.previewHeight = height;
        Camera.getNumberOfCameras();
        if (this.camera == null) {
            try {
                this.camera = Camera.open(0);
            } catch (Exception e) {
                Log.e(TAG, "", e.fillInStackTrace());
            }
            // Tried only when camera 0 threw or stayed null; failures are logged, not rethrown.
            if (this.camera == null) {
                try {
                    this.camera = Camera.open(1);
                } catch (Exception e2) {
                    Log.e(TAG, "", e2.fillInStackTrace());
                }
            }
        }
        if (this.camera == null) {
            return false;
        }
        Log.d(TAG, "initDataCallBack");
        CallbackAdapt.debug("initDataCallBack");
        if (this.previewCallback == null) {
            this.previewCallback = new PreviewFrameCallback(this);
        }
        if (this.errorCallback == null) {
            this.errorCallback = new CameraErrorCallback(this);
        }
        initTextureNotDisplay();
        return true;
    }

    /**
     * Native buffers are detached first, and the preview callback is cleared before stopping and
     * releasing the camera; any exception goes to the native debug log and is swallowed.
     */
    protected final void releaseCamera() {
        try {
            CallbackAdapt.RemoveSwapBuffer();
            if (this.camera != null) {
                this.camera.setPreviewCallbackWithBuffer(null);
                Log.d(TAG, "UVC Camera.setPreviewCallbackWithBuffer");
                this.camera.stopPreview();
                Log.d(TAG, "UVC Camera.stopPreview");
                this.camera.release();
                Log.d(TAG, "UVC Camera.release");
                this.camera = null;
            }
        } catch (Exception e) {
            CallbackAdapt.debug("UVC Camera Release Exception:" + e.toString());
        }
    }

    public void openLog(boolean isOpen) {
    }

    /**
     * Returns false when no camera is open or buffer setup throws, and in that case the camera is
     * released. A rejected resolution is only logged, and buffers are still sized from the
     * requested width and height.
     */
    public boolean initTextureNotDisplay() {
        if (this.camera != null) {
            Camera.Parameters param = this.camera.getParameters();
            param.setPreviewSize(this.previewWidth, this.previewHeight);
            List<int[]> list = param.getSupportedPreviewFpsRange();
            for (int i = 0; i < list.size(); i++) {
                Log.v(TAG, "FPS range " + list.get(i)[0] + " " + list.get(i)[1] + " " + list.size());
            }
            param.setPreviewFormat(ImageFormat.NV21);
            param.setPreviewFpsRange(list.get(0)[0], list.get(0)[1]);
            try {
                this.camera.setParameters(param);
                CallbackAdapt.debug("UVC Resolution set to :" + this.previewWidth + " x " + this.previewHeight);
            } catch (Exception e) {
                Log.e(TAG, "Resolution " + this.previewWidth + " x " + this.previewHeight + " is not supported!");
                CallbackAdapt.debug("Resolution " + this.previewWidth + " x " + this.previewHeight + " is not supported!");
            }
            try {
                // NV21 needs width*height*3/2 bytes, a full luma plane plus quarter-size
                // interleaved chroma; 640x480 gives 307200*3/2 = 460800.
                this.frameBuffers[0] = ByteBuffer.allocateDirect(this.previewWidth * this.previewHeight * 3 / 2);
                this.frameBuffers[1] = ByteBuffer.allocateDirect(this.previewWidth * this.previewHeight * 3 / 2);
                this.frameArrays[0] = this.frameBuffers[0].array();
                this.frameArrays[1] = this.frameBuffers[1].array();
                CallbackAdapt.SetSwapBuffer(this.frameBuffers[0], this.frameBuffers[1]);
                this.camera.addCallbackBuffer(this.frameArrays[CallbackAdapt.DoSwapBuffer()]);
                // With this callback the camera fills only arrays queued through
                // addCallbackBuffer; one is queued here and later ones through RefreshCallBack.
                this.camera.setPreviewCallbackWithBuffer(this.previewCallback);
                this.camera.setErrorCallback(this.errorCallback);
                return true;
            } catch (Exception ex) {
                releaseCamera();
                ex.printStackTrace();
                return false;
            }
        }
        return false;
    }

    public static void nativeCallStartPreview() {
        Log.d(TAG, "native call StartPreview");
        Message msg = new Message();
        msg.what = CameraCommand.StartUVCCamera.ordinal();
        UnityAdaptActivity.GetHandler().sendMessage(msg);
    }

    /**
     * Runs on the caller's thread, unlike start; does nothing when no service exists.
     */
    public static void nativeCallStopPreview() {
        Log.d(TAG, "native call StopPreview");
        CallbackAdapt.debug("native call StopPreview");
        if (CameraService.instance != null) {
            CameraService.instance.release();
            CameraService.instance.stopSelf();
        }
    }

    /**
     * Ignored when the camera is closed; otherwise requeues the array for the slot the native swap
     * returns.
     */
    public void RefreshCallBack() {
        if (this.camera != null) {
            Log.d(TAG, "RefreshCallBack Call this function when the UVC buffer list is empty for a moment.");
            int index = CallbackAdapt.DoSwapBuffer();
            lastUpdateTime = System.currentTimeMillis();
            this.camera.addCallbackBuffer(this.frameArrays[index]);
        }
    }

    /**
     * Requires an open camera; an IOException is only logged.
     */
    public void setPreviewDisplay(SurfaceHolder holder) {
        try {
            this.camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            Log.d(TAG, "setPreviewDisplay exception");
        }
    }

    public void startPreview() {
        Log.e(TAG, "Camera startPreview");
        this.camera.startPreview();
    }

    public void stopPreview() {
        if (this.camera != null) {
            this.camera.stopPreview();
        }
    }
}
