/*
 * Drives the app's first two screens under Robolectric on a Wi-Fi named DVR-CAM: HomeActivity is
 * set up, its device row clicked, and DeviceActivity built from the intent that click started.
 * print walks each screen's view tree depth first, one visible view per line.
 */
package com.vallator.dvr;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallator.dvr.ui.device.DeviceActivity;
import com.vallator.dvr.ui.device.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its user does: HomeActivity on a camera's Wi-Fi, against the camera at -Ddvr.camera,
 * then taps the device row; prints what each screen shows. Run as README says.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        CameraTestBase.wifi("DVR-CAM");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        print(home.getWindow().getDecorView(), "");
        home.findViewById(R.id.tv_device).performClick();
        // getNextStartedActivity gives the intent the click asked for, since Robolectric starts no
        // activity by itself.
        print(Robolectric.buildActivity(DeviceActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().get().getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // A hidden or gone view, or one of zero width, is skipped with its whole subtree.
        if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0) {
            return;
        }
        // View.NO_ID is -1, so only positive ids are turned into resource names.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
