/*
 * Listens for the system broadcast sent when system dialogs close and turns its reason extra into
 * listener calls. The reason homekey becomes onHomeKeyDown and recentapps becomes
 * onLongHomeKeyDown; any other reason, or none, is ignored.
 */
package com.selvalix.unityadapt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

final class HomeKeyReceiver extends BroadcastReceiver
{
	private HomeKeyListener listener = null ;
	
    
    /**
     * Registers a new receiver with the given context and returns it so the caller can unregister
     * it later; a null context registers nothing and returns null.
     */
    public static HomeKeyReceiver create(Context context, HomeKeyListener listener){
    	
		  if(context==null) {
		    return null;
		  } else {
		    HomeKeyReceiver receiver = new HomeKeyReceiver();
		    IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		    context.registerReceiver(receiver, intentFilter);
		    // The listener is set only after registration, so a broadcast that arrives in between
		    // finds it null and is dropped by the null checks in onReceive.
		    receiver.listener = listener;
		    return receiver;
		 }
    }

    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            String reason = intent.getStringExtra("reason");
            if (reason != null) {
            	if (reason.equals("homekey")) {
            		Log.d("HomeKeyEventBroadCastReceiver", "deal with home key");
            		if (listener != null)
            			listener.onHomeKeyDown();
            	} 
            	else if(reason.equals("recentapps")) {
            		Log.d("HomeKeyEventBroadCastReceiver", "deal with long home key");
            		if (listener != null)
            			listener.onLongHomeKeyDown();
            	}
        }  
          
      }
    }
}
