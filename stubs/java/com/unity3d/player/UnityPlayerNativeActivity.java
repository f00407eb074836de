package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's native player activity, the host engine's own class. The plug-in only
 * extends it, so a plain Activity serves.
 */
public class UnityPlayerNativeActivity extends Activity {
}
