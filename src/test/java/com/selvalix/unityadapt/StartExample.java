package com.selvalix.unityadapt;

import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start, as the host does it: Android launches the activity, then a game script makes its
 * first calls. Run it with `mvn -B -q test -Dtest=StartExample`; the suite does not run it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() {
        // setup() takes the activity through create, start and resume, as Android does before any
        // script call.
        UnityAdaptActivity activity = Robolectric.buildActivity(UnityAdaptActivity.class).setup().get();
        System.out.println("CreateUVCCameraByString(\"640,480\") = " + activity.CreateUVCCameraByString("640,480"));
        System.out.println("GetSDKVersion() = " + activity.GetSDKVersion());
        System.out.println("GetMacAddress() = \"" + activity.GetMacAddress() + "\"");
        System.out.println("GetCurSensorType() = " + activity.GetCurSensorType());
        activity.requestGrant();
        // Lets the dialog queued by requestGrant() appear before its message is read.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        System.out.println("requestGrant() shows: \"" + message.getText() + "\", showing = " + dialog.isShowing());
    }
}
