/*
 * Service that holds one home-key receiver, built with a callback bound to this service. The
 * static instance makes a later onCreate return before a second receiver is built.
 */
package com.selvalix.unityadapt;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class HomeKeyService extends Service {
    static String TAG = HomeKeyService.class.getSimpleName();
    public static HomeKeyService instance = null;
    private HomeKeyReceiver receiver = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        if (instance != null) {
            Log.d(TAG, "HomeKeyService has been created!");
            return;
        }
        super.onCreate();
        instance = this;
        receiver = HomeKeyReceiver.create(this, new HomeKeyCallback(this));
    }

    @Override
    public void onDestroy() {
        // Null when onCreate returned early, and then nothing is unregistered.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }
}
