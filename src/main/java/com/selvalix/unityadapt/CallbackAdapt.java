/*
 * Static native entry points into the rendering library: making and releasing a native window from
 * a surface, registering two frame buffers and swapping between them, setting resolution and
 * capture mode, and debug logging.
 */
package com.selvalix.unityadapt;

public class CallbackAdapt {
    public static native int ReleaseNativeWindow(int window);

    public static native int checkTime();

    public static native int CreateNativeWindowFromSurface(Object surface);

    public static native int debug(String message);

    public static native int DoSwapBuffer();

    public static native int homeKeyDown();

    public static native int init();

    public static native int InitPreviewCallBack();

    public static native int RemoveSwapBuffer();

    public static native int SetIsUsingV4L2(boolean used);

    public static native int SetResolution(int width, int height);

    public static native int SetSwapBuffer(Object first, Object second);
}
