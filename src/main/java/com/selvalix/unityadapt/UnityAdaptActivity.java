/*
 * Unity activity that other classes reach through the static m_Instance. In onCreate it installs
 * the crash handler, registers the account-token receiver, prepares the dialogs and starts
 * HomeKeyService; it also forwards lifecycle events to registered MainActivityListener objects.
 * Its public methods set the camera resolution, open a camera into a shared buffer and copy frames
 * out. They also request permissions and tokens, show dialogs and end the process. The resolution
 * methods raise IsInitedWidthAndHeight, which a CameraStartTask thread waits for before starting
 * its preview.
 */
package com.selvalix.unityadapt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;

import com.Selvalix.BraveJelly.R;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.io.IOException;
import java.util.Vector;

public class UnityAdaptActivity extends UnityPlayerNativeActivity {

	public static UnityAdaptActivity m_Instance = null;

	/**
	 * Stores the last action seen for each key code: ACTION_DOWN stores true and ACTION_UP stores
	 * false, so pressing and then releasing a key leaves false. Codes never seen read as false.
	 */
	private static SparseArray<Boolean> keyStates = new SparseArray<Boolean>();
	private AccountTokenReceiver accountReceiver = null;
	private Vector<MainActivityListener> listeners = new Vector<MainActivityListener>();
	AlertDialog outOfDateDialog = null;		// SDK过期提示框
	private Handler messageHandler;
	
	
	public	int SDKVersion	= 0;
	
	
	public static int UVCWidth = 0;
	public static int UVCHeight = 0;
	
	public static Object mLock = new Object(); 
	/**
	 * Written by the two CreateUVCCamera methods and polled from CameraStartTask's thread;
	 * volatile makes the write visible there without a lock.
	 */
	public volatile static boolean IsInitedWidthAndHeight = false;
	
	//申请相机的权限管理
	private PermissionGrant permissionGrant = null;
	private AlertDialog noDeviceDialog = null;
	public ObDialog		m_NoDeviceObDialog = null;

	/**
	 * Static, so the frame buffer outlives a single activity instance; InitUVCCamera reuses it
	 * whenever it is already large enough.
	 */
	private static byte[] uvcBuffer = null;
	private Camera uvcCamera = null;	// InitUVCCamera打开的相机，再次调用或销毁时释放
	private Camera.PreviewCallback  previewCallback = new UVCPreviewCallback(this);	//用于UVCCamera的数据回调
	
	public static SurfaceTexture gSurfaceTexture = null ;
	
	static {
        // A load failure is only logged, so the class still loads without the native library.
        try {
        	System.loadLibrary("SelvalixNative"); 
        } catch (UnsatisfiedLinkError le) {
        	Log.w("selvalixAndroid", "Native code library failed to load selvalixAndroid.\n" + le);
        }
    }
	
	public static AlertDialog CreateOutOfDataDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("SDK已经过期");
		builder.setTitle("提示");
		builder.setOnKeyListener(new BackKeyKillListener());
		builder.setPositiveButton("确定", new DialogClickListener());
		return builder.create();
	}
	
	
	/**
	 * Reads the handler of m_Instance, so it throws NullPointerException if called before the
	 * first onCreate.
	 */
	public static Handler GetHandler(){
		return UnityAdaptActivity.m_Instance.messageHandler;
	}

	public PermissionCallbacks	m_callbacks;
	
	public UnityAdaptActivity() {
		m_callbacks = new ActivityPermissionCallbacks(this);
		messageHandler = new ActivityMessageHandler(this);
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	
	public static boolean GetIsKeyCodeDown(int keyCode){
		return keyStates.get(keyCode,false);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Log.d("UnityAdaptAndroid", "dispatchKeyEvent");
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			keyStates.put(event.getKeyCode(),true);
		}
		else if (event.getAction() == KeyEvent.ACTION_UP) {
			keyStates.put(event.getKeyCode(),false);
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onPause() {
		
		for (int i = 0 ; i < listeners.size(); i++)
		{
			listeners.elementAt(i).onPause();
		}
		
		super.onPause();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		
		for (int i = 0 ; i < listeners.size(); i++)
		{
			listeners.elementAt(i).onPostCreate(savedInstanceState);
		}
		super.onPostCreate(savedInstanceState);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The crash handler and m_Instance are set before super.onCreate, so a crash or a caller
		// during Unity's own startup already finds both.
		CrashHandler.getInstance().install(this);
		UnityAdaptActivity.m_Instance = this ;

		super.onCreate(savedInstanceState);
		
		// Pairs with GetToken: the reply to its request broadcast arrives here and is passed on to
		// Unity; onDestroy unregisters this receiver.
		accountReceiver = new AccountTokenReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("selvalix_account_receiver");
		this.registerReceiver(accountReceiver, intentFilter);
		if (noDeviceDialog == null)
			noDeviceDialog = PermissionGrant.CreateNoDeviceDialog(this);
		
		
		// A failure while building the custom dialog is swallowed and leaves m_NoDeviceObDialog
		// null, so ShowNoDevieceDialog falls back to the default dialog.
		try {
			if (m_NoDeviceObDialog == null)
				m_NoDeviceObDialog = PermissionGrant.CreateADNoDeviceDialog(this);
		} catch (Exception e2) {
			
		}

		if (outOfDateDialog == null) {
			outOfDateDialog = CreateOutOfDataDialog(this);
		}
		try {// Sdk 版本号的初始化；
			// Build.VERSION.SDK is the API level as a string, so "21" gives 21; if parsing fails,
			// SDKVersion stays 0.
			SDKVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			Log.e("NumberFormatException", e.toString());
		}
		Intent homeintent = new Intent(this, HomeKeyService.class);
        this.startService(homeintent);	
		Log.d("UnityAdaptAndroid", "HomeKeyService Start");
	
		if (listeners == null)
		return ;

		for (int i = 0 ; i < listeners.size(); i++)
		{
			listeners.elementAt(i).onCreate(savedInstanceState);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (int i = 0 ; i < listeners.size(); i++)
		{
			listeners.elementAt(i).onActivityResult(requestCode, resultCode, data);
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	

	/**
	 * Killing the process right after stopping HomeKeyService means onDestroy and the listeners'
	 * onDestroy calls do not run.
	 */
	public void ExitSystem(){
		if ( HomeKeyService.instance != null)
			HomeKeyService.instance.stopSelf();
		Log.d("UnityAdaptAndroid", "ExitSystem");
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/**
	 * Only sends the request; the token comes back later to AccountTokenReceiver, which forwards
	 * it to Unity.
	 */
	public void GetToken()
	{
		Log.d("UnityAdaptAndroid", "GetToken begin-----");
		Intent intent = new Intent();
		intent.setAction("selvalix_account_request");
		this.sendBroadcast(intent);
		Log.d("UnityAdaptAndroid", "GetToken end-----");
	}

	public String GetMacAddress() {
		
		return MacAddressUtil.getMacAddress();
	}
	
	@Override
	protected void onDestroy() {
		StopPreview();
		releaseUVCCamera();
		this.unregisterReceiver(accountReceiver);
		for (int i = 0 ; i < listeners.size(); i++)
		{
			listeners.elementAt(i).onDestroy();
		}
		super.onDestroy();
	}
	
	public void StartPreview() {
		CallbackAdapt.InitPreviewCallBack();
		CameraNative.nativeCallStartPreview();
	}

	public void StopPreview() {
		CameraNative.nativeCallStopPreview();
	}
	
	public PermissionGrant GetGrant(){
		return permissionGrant ; 
	}
	
	public int GetSDKVersion(){
		return SDKVersion;
	}
	
	/**
	 * Null is ignored, but there is no duplicate check, so a listener added twice is called twice
	 * for each event.
	 */
	public void RegMainActivityListeners(MainActivityListener instance){
		if (instance != null) {
			listeners.add(instance);
		}
	}
	
	
	public void VirualBackKeyClick()
	{
		Log.d("UnityAdaptAndroid", "Do VirualBackKeyClick");
		//为了实现模拟点击，可以用runtime.exec()
		Runtime runtime = Runtime.getRuntime();
		try {
			// Starts the shell input tool as a separate process without waiting for it; key code 4
			// is KeyEvent.KEYCODE_BACK, and an IOException is only printed.
			runtime.exec("input keyevent 4");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void requestGrant(){
		Log.d("UnityAdaptAndroid", "Do requestGrant");
		// A checkTime result of -1 posts ShowOutOfDateDialog to the handler and returns without a
		// new PermissionGrant, so GetGrant keeps returning the earlier grant, or null if there was
		// none.
		if (CallbackAdapt.checkTime() == -1)
		{
			Log.d("UnityAdaptAndroid", "lib out of date.");
			// SDk过期触发对话框
			Message msg = new Message();
			msg.what = CameraCommand.ShowOutOfDateDialog.ordinal();
			UnityAdaptActivity.GetHandler().sendMessage(msg);
			return ;
		}
		permissionGrant = new PermissionGrant(this, m_callbacks);
	}
	
	public int GetCurSensorType() {
		Log.d("UnityAdaptAndroid", "GetCurSensorType");
		// Returns 0 before any helper exists; since 0 is also the first enum ordinal, the value
		// alone cannot tell the two cases apart.
		if (PermissionGrant.m_SelvalixHelper == null) {
			// 未连接初始化时默认返回0
			return 0;
		} else {
			return PermissionGrant.m_SelvalixHelper.GetSensorType().ordinal();
		}
	}
	
	public void ShowNoDevieceDialog(){
		boolean isADNoDeviceDlg = false;
		try {
			// The boolean resource is read as a string and must equal "true" exactly; any lookup
			// failure leaves the flag false and selects the default dialog.
			isADNoDeviceDlg = this.getString(R.bool.IsADNoDeviceDlg).matches("true");
		} catch (Exception e) {
			
		}
		if (isADNoDeviceDlg && m_NoDeviceObDialog != null && m_NoDeviceObDialog.dialog != null) {
			m_NoDeviceObDialog.dialog.show();
			Window dialogWindow = m_NoDeviceObDialog.dialog.getWindow();
			dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);  
		} else {
			noDeviceDialog.show();
		}
	}
	
	
	public int CreateUVCCameraByString(String params)
	{
		Log.d("UnityAdaptAndroid", "CreateUVCCamera Start");
		Log.d("UnityAdaptAndroid", params);
		int res = 0;

		// Expects "width,height": "640,480" sets 640 by 480 and returns 1. Any other number of
		// parts is logged and returns 0 with nothing changed. A non-numeric part throws
		// NumberFormatException to the caller.
		String[] resList = params.split(",");
		int width = 0;
		int height = 0;
		if(resList.length != 2){
			Log.d("UnityAdaptAndroid", "Setting Resolution failed!!!");
	    }else{
			width = Integer.parseInt(resList[0]);
			height = Integer.parseInt(resList[1]);
			UVCWidth = width;
			UVCHeight = height;
			CallbackAdapt.SetResolution(UVCWidth, UVCHeight);
			// Setting the flag releases the CameraStartTask thread, which is why the statics and
			// SetResolution are done first.
			IsInitedWidthAndHeight = true;
			res = 1;
			Log.d("UnityAdaptAndroid", "CreateUVCCamera End");
	    }

		return res;
	}
	
	
	public int CreateUVCCamera(int width, int height)
	{
		Log.d("UnityAdaptAndroid", "CreateUVCCamera Start");
		Log.d("UnityAdaptAndroid", "int width = " + width + "; int height = " + height);
		boolean IsUsingV4L2 = false;

		UVCWidth = width;
		UVCHeight = height;
		CallbackAdapt.SetResolution(UVCWidth, UVCHeight);
		IsInitedWidthAndHeight = true;
			
		// When the IsUsingV4L2 resource cannot be read, the flag stays false and the second
		// SetResolution call is skipped.
		try {
			IsUsingV4L2 = this.getString(R.bool.IsUsingV4L2).matches("true");
			CallbackAdapt.SetResolution(width, height);
		} catch (Exception e) {
				
		}
		CallbackAdapt.SetIsUsingV4L2(IsUsingV4L2);
		Log.d("UnityAdaptAndroid", "CreateUVCCamera End");
		return 1;

	}
	
	public boolean InitUVCCamera(int width, int height)
	{
		Log.d("UnityAdaptAndroid", "InitUVCCamera Begin");

		// Any camera from an earlier call is released first, because Camera.open fails while the
		// camera is still held.
		releaseUVCCamera();
		// Camera.open returns null when there is no back-facing camera, and the method then
		// returns false; a camera that is in use elsewhere makes it throw instead.
		Camera inCamera = Camera.open();
		uvcCamera = inCamera;
		boolean isUVC = true;
		if (inCamera == null) {
			isUVC = false;
		}
		else {
			Camera.Parameters parameters = inCamera.getParameters();
			parameters.setPreviewFpsRange(20, 30);
			parameters.setPreviewSize(width, height);
			inCamera.setParameters(parameters);
			if (gSurfaceTexture == null) {
				gSurfaceTexture = new SurfaceTexture(1);
			}
			try {
				inCamera.setPreviewTexture(gSurfaceTexture) ;
			} catch (IOException e) {
				e.printStackTrace();
			}
			// One frame needs width*height*3/2 bytes, which is 12 bits per pixel as in the default
			// NV21 preview format; 640 by 480 gives 460800 bytes. The buffer is replaced only when
			// it is too small.
			if (uvcBuffer == null || uvcBuffer.length < (width*height*3/2)) {
				uvcBuffer = new byte[width*height*3/2] ;
			}
			// With setPreviewCallbackWithBuffer, the camera writes only into buffers queued
			// through addCallbackBuffer, so this one buffer receives the first frame.
			inCamera.addCallbackBuffer(uvcBuffer);
			inCamera.setPreviewCallbackWithBuffer(previewCallback);
			inCamera.startPreview();
			Log.d("UnityAdaptAndroid", "InitUVCCamera End");
		}
		return isUVC;
	}
	
	private void releaseUVCCamera() {
		if (uvcCamera != null) {
			uvcCamera.release();
			uvcCamera = null;
		}
	}
	
	/**
	 * getArray must hold at least uvcBuffer.length bytes or System.arraycopy throws; the scans
	 * before and after the copy log one line for each non-zero byte.
	 */
	public void GetUVCData(byte [] getArray)
	{
		if (uvcBuffer != null) {

			for (int i=0;i<uvcBuffer.length;i++ )
			{
				if (uvcBuffer[i] != 0) {
					Log.d("UnityAdaptAndroid", "GetUVCData has data");
				}
			}

			System.arraycopy(uvcBuffer, 0, getArray, 0, uvcBuffer.length);
			Log.d("UnityAdaptAndroid", "GetUVCData Copy");

			for (int i=0;i<getArray.length;i++ )
			{
				if (getArray[i] != 0) {
					Log.d("UnityAdaptAndroid", "After GetUVCData has data");
				}
			}
		}
	}

	public float GetUVCDataUpdateTime() {
		if (CameraService.instance == null) return 0;
		
		return CameraService.instance.secondsSinceUpdate;
	}
}
