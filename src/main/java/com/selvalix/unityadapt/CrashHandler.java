/*
 * Catches uncaught exceptions process-wide; install stores the context, remembers the previous
 * default handler and registers the one shared instance in its place. For a non-null throwable,
 * uncaughtException gathers package and Build details into deviceInfos and starts a
 * CrashToastThread. It then writes those details plus the stack traces to a crash log file,
 * records a summary in lastCrashInfo, waits three seconds and kills the process. The previous
 * handler is called only when the throwable is null.
 */
package com.selvalix.unityadapt;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.Thread.UncaughtExceptionHandler;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class CrashHandler implements UncaughtExceptionHandler {

	/**
	 * Static so CrashToastThread can read it; it is assigned only in the branch of
	 * uncaughtException that kills the process.
	 */
	public static String lastCrashInfo = "";
	/**
	 * Package-visible because CrashToastThread builds its Toast with it; null until install runs.
	 */
	Context context ;
	private static CrashHandler instance ;
	/**
	 * The default handler that was in place before install; it may be null.
	 */
	private UncaughtExceptionHandler defaultHandler; 
	/**
	 * Entries accumulate across collections, and a repeated key overwrites its earlier value
	 * instead of adding a second entry.
	 */
	private Map<String, String> deviceInfos = new HashMap<String, String>(); 
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
	
	private CrashHandler()
	{

	}

	public static CrashHandler getInstance()
	{
		if ( instance == null )
		{
			instance = new CrashHandler();
		}
		return instance ;
	}

	/**
	 * Must run before any crash is handled, because collectDeviceInfo reads the package manager
	 * through this context.
	 */
	public final void install(Context ctx) {
		this.context = ctx ;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();  
		Thread.setDefaultUncaughtExceptionHandler(this);
	}	

	public final void uncaughtException(Thread thread, Throwable ex) {

		boolean handError = false;
		if (ex == null) {
			handError = false;
		} else {
			handError = true;
			// 收集设备参数信息
	        collectDeviceInfo(context);
	        // 使用Toast来显示异常信息
			(new CrashToastThread(this)).start() ;
	        
			if (ex != null)
				ex.printStackTrace();
	        
	        // 保存日志文件
	        saveCrashLog(ex);
	        
		}  
        if (!handError && defaultHandler != null) {  
	        CallbackAdapt.debug("uncaughtException : " +  ex.toString());
            //如果用户没有处理则让系统默认的异常处理器来处理  
            defaultHandler.uncaughtException(thread, ex);  
        }  else { 
        //Sleep一会，来让Toast显示一会  
	        lastCrashInfo = "uncaughtException : " +  ex.toString();
            // The three-second pause gives the Toast thread time to show before killProcess ends
            // every thread.
            try {  
                Thread.sleep(3000);  
            } catch (InterruptedException e) { 
            	Log.e("CrashHandler", "error : ", e);
            }  
            //打印输出信息到logcat
            Log.e("CrashHandler", lastCrashInfo) ;
            android.os.Process.killProcess(android.os.Process.myPid());
        }  
        
	}	
	
	/** 
     * 收集设备参数信息 
     * @param ctx 
     */  
    private void collectDeviceInfo(Context ctx) {
        // A missing package is only logged; the Build fields below are still gathered.
        try {  
            PackageManager pm = ctx.getPackageManager();  
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);  
            if (pi != null) {  
            	String versionName = pi.versionName == null ? "null" : pi.versionName;  
                String versionCode = pi.versionCode + "";  
                deviceInfos.put("versionName", versionName);  
                deviceInfos.put("versionCode", versionCode);  
                
            }  
        } catch (NameNotFoundException e) {  
            Log.e("CrashHandler", "an error occured when collect package info", e);
        }  
        // Reads every static field of Build by reflection, for example MODEL or MANUFACTURER, and
        // stores its name with its string value. A field whose read or toString throws is logged
        // and skipped without stopping the loop.
        Field[] fields = Build.class.getDeclaredFields();  
        for (Field field : fields) {  
            try {  
                field.setAccessible(true);
                deviceInfos.put(field.getName(), field.get(null).toString());  
                Log.d("CrashHandler", field.getName() + " : " + field.get(null));

            } catch (Exception e) {
                Log.e("CrashHandler", "an error occured when collect crash info", e);
            }  
        }  
    }
    
    
    /** 
     * 保存错误信息到文件中 
     * 
     * @param ex 
     * @return  返回文件名称,失败时返回null 
     */  
    private String saveCrashLog(Throwable ex) {  
        // Log layout: one key=value line per deviceInfos entry in HashMap order. After those lines
        // come the stack trace of ex and then, separately, the trace of each nested cause in turn.
        StringBuffer sb = new StringBuffer();  
        for(Map.Entry<String, String> entry: deviceInfos.entrySet()) {  
            String key = entry.getKey();  
            String value = entry.getValue();
            sb.append(key + "=" + value + "\n");
        }  
          
        Writer writer = new StringWriter();  
        PrintWriter printWriter = new PrintWriter(writer);  
        ex.printStackTrace(printWriter);  
        Throwable cause = ex.getCause();  
        while (cause != null) {  
            cause.printStackTrace(printWriter);  
            cause = cause.getCause();  
        }  
        printWriter.close();  
        String result = writer.toString();  
        sb.append(result);  
          
        String fileName = null;
        try {  
            long timestamp = System.currentTimeMillis();  
            // The name joins the formatted local time with the millisecond timestamp, so two
            // crashes within the same second still get different files.
            fileName = "crash-" + dateFormat.format(new Date()) + "-" + timestamp + ".log";
            String path = "";  
            // With external storage mounted, the log goes into its crashlog folder; otherwise path
            // stays empty and only the bare file name is used.
            if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.getExternalStorageDirectory().exists()) {  
                path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/crashlog/";
            }  
            File dir = new File(path);  
            if(!dir.exists()){  
                dir.mkdirs();  
            }  
            File file = new File(path + fileName);  
            if( !file.exists() ){  
                file.createNewFile();  
            }  
            FileOutputStream fos = new FileOutputStream(file);  
            fos.write(sb.toString().getBytes());  
            sendCrashLog2PM(path+fileName);  
            fos.close();  
        } catch(Exception e) {  
            Log.e("CrashHandler", "an error occured while writing file...", e);  
            fileName = null;  
        }  
        return fileName;  
    }  

    /** 
     * 崩溃日志上报的预留接口，目前为空，
     * 日志只保存在sdcard 和输出到LogCat中，并未发送给后台。 
     */  
    private void sendCrashLog2PM(String fileName){  
          
    }  

}
