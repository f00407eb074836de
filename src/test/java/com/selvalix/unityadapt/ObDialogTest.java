/*
 * Checks which rows an ObDialog shows for each of the three modes passed as its second constructor
 * argument, with a freshly set-up activity as its context. Two helpers read a child view's
 * visibility and the drawable resource the dialog view's background was created from.
 */
package com.selvalix.unityadapt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.FrameLayout;

import com.Selvalix.BraveJelly.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObDialogTest {

    private final UnityAdaptActivity activity = Robolectric.buildActivity(UnityAdaptActivity.class).setup().get();

    private static int visibility(ObDialog dialog, int id) {
        return dialog.dialog.findViewById(id).getVisibility();
    }

    private static int background(ObDialog dialog) {
        // getCreatedFromResId gives the id of the drawable resource the background came from, so
        // it can be compared with R.drawable ids.
        return shadowOf(dialog.dialog.findViewById(R.id.dialog_view).getBackground()).getCreatedFromResId();
    }

    @Test
    public void eachModeLaysOutItsOwnRows() {
        ObDialog plain = new ObDialog(activity, 0, "title", "message");
        assertEquals(View.GONE, visibility(plain, R.id.option_layout));
        assertEquals(View.GONE, visibility(plain, R.id.node_title1));
        assertEquals(View.VISIBLE, visibility(plain, R.id.dialog_title));
        assertEquals(R.drawable.app_banner, background(plain));

        ObDialog option = new ObDialog(activity, 1, "title", "message");
        assertEquals(View.VISIBLE, visibility(option, R.id.option_checkbox));
        assertEquals(View.GONE, visibility(option, R.id.node_content1));
        assertEquals(R.drawable.app_banner, background(option));

        // Mode 2 shows the node rows in place of the plain title and content and hides the option
        // row, while modes 0 and 1 both use the banner background.
        ObDialog noDevice = new ObDialog(activity, 2, "title", "message");
        assertEquals(View.VISIBLE, visibility(noDevice, R.id.node_title1));
        assertEquals(View.VISIBLE, visibility(noDevice, R.id.node_content1));
        assertEquals(View.GONE, visibility(noDevice, R.id.dialog_title));
        assertEquals(View.GONE, visibility(noDevice, R.id.dialog_content));
        assertEquals(View.GONE, visibility(noDevice, R.id.option_layout));
        View buttons = noDevice.dialog.findViewById(R.id.dialog_button_layout);
        // The expected 20 is the raw bottom margin stored in the button row's FrameLayout params.
        assertEquals(20, ((FrameLayout.LayoutParams) buttons.getLayoutParams()).bottomMargin);
    }
}
