package com.selvalix.unityadapt;

import android.content.Intent;
import android.os.Bundle;

/**
 * Activity lifecycle events forwarded to a listener.
 */
public interface MainActivityListener {
    void onActivityResult(int i, int i2, Intent intent);

    void onCreate(Bundle bundle);

    void onDestroy();

    void onPause();

    void onPostCreate(Bundle bundle);
}
