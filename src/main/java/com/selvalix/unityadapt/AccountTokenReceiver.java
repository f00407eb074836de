/*
 * Receives the account reply broadcast that UnityAdaptActivity registers for, and passes the token
 * to the Unity object HttpAccountManager through its GetTokenInfo method.
 */
package com.selvalix.unityadapt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public final class AccountTokenReceiver extends BroadcastReceiver {

	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction() ;
		Log.d("UnityAdaptAndroid", "token back : " + action);
		if (!action.equalsIgnoreCase("selvalix_account_receiver"))
			return ;
		
		String token = intent.getStringExtra("account_token") ;
		String capture = intent.getStringExtra("account_capture") ;
		
		// A missing extra becomes an empty string, so Unity still receives a string; the log
		// reports only whether a token arrived, never its value.
		if (token == null)
			token = "" ;
		Log.d("UnityAdaptAndroid", "token value : " + (token.isEmpty() ? "empty" : "received"));
		UnityPlayer.UnitySendMessage("HttpAccountManager", "GetTokenInfo", token);
	}
	
	
}
