/*
 * Hooks for the main activity's lifecycle and activity results, so another component can react to
 * creation, post-creation, pause and destruction.
 */
package com.selvalix.unityadapt;

import android.content.Intent;
import android.os.Bundle;

public interface MainActivityListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onCreate(Bundle savedInstanceState);

    void onDestroy();

    void onPause();

    void onPostCreate(Bundle savedInstanceState);
}
