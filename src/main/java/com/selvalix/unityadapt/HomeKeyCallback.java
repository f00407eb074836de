/*
 * Forwards both a home-key press and a recent-apps press to CallbackAdapt.homeKeyDown; only the
 * short press is logged.
 */
package com.selvalix.unityadapt;

import android.util.Log;

final class HomeKeyCallback implements HomeKeyListener {
	
	HomeKeyCallback(HomeKeyService service) {
		
	}
	
	public final void onHomeKeyDown(){
		Log.d(HomeKeyService.TAG, "CallbackAdapt.homeKeyDown") ;
		CallbackAdapt.homeKeyDown();
	}
	
	public final void onLongHomeKeyDown() {
	    CallbackAdapt.homeKeyDown();
	  }
}
