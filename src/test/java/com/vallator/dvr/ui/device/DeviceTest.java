/*
 * Drives the device screens against the camera object and helpers of CameraTestBase: each test
 * sets camera fields or static DvrApp flags, clicks a view or runs HeartService by hand, then
 * checks camera counters, settings, toasts and dialogs. Network work finishes later, so conditions
 * are awaited with waitFor, and expected toast counts include the toasts shown earlier in the same
 * test.
 */
package com.vallator.dvr.ui.device;

import static org.junit.Assert.*;
import static org.robolectric.Robolectric.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.vallator.dvr.CameraTestBase;
import com.vallator.dvr.R;
import com.vallator.dvr.app.DvrApp;
import com.vallator.dvr.constant.AppConstants;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Set;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DeviceTest extends CameraTestBase {
    // device row on a camera network opens DeviceActivity, its heartbeat runs until it is left
    @Test
    public void devicePageKeepsHeartbeat() throws Exception {
        wifi("DVR-CAM");
        HomeActivity home = buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tv_device).performClick();
        // The click only queues an intent; DeviceActivity is built from it with whatever extras it
        // holds.
        ActivityController<DeviceActivity> c = buildActivity(DeviceActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        // setup() runs onCreate through onResume, during which DeviceActivity must have started
        // HeartService under the component that DvrApp.heartIntent also names.
        Intent i = shadowOf(c.get()).getNextStartedService();
        assertEquals(HeartService.class.getName(), i.getComponent().getClassName());
        assertEquals(i.getComponent(), DvrApp.heartIntent.getComponent());
        // Robolectric runs no started service, so HeartService is created and started here from
        // that same intent.
        ServiceController<HeartService> s = buildService(HeartService.class, i).create().startCommand(0, 0);
        waitFor(() -> camera.heartbeats > 0);
        // Leaving the screen clears keepHeartAlive and stops the same component; s.destroy() then
        // runs the service's onDestroy.
        c.pause().stop().destroy();
        assertFalse(DvrApp.keepHeartAlive);
        assertEquals(i.getComponent(), shadowOf(c.get()).getNextStoppedService().getComponent());
        s.destroy();
    }

    // beats repeat while running, the timer stops with the service; screens close only when kept alive in front
    @Test
    public void heartServiceStopsAndClosesScreensOnlyWhenKeptInFront() throws Exception {
        DeviceActivity a = buildActivity(DeviceActivity.class).setup().get();
        // Threads are recorded first to single out the new Timer thread; get() throws if none
        // appeared.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ServiceController<HeartService> s = buildService(HeartService.class, DvrApp.heartIntent).create().startCommand(0, 0);
        Thread t = Thread.getAllStackTraces().keySet().stream()
                .filter(x -> !before.contains(x) && x.getName().startsWith("Timer")).findAny().get();
        waitFor(() -> camera.heartbeats > 1);
        // Out of the foreground, onDestroy clears heartIntent and leaves the screen open, and the
        // Timer thread ends.
        DvrApp.inForeground = false;
        s.destroy();
        waitFor(() -> !t.isAlive());
        assertNull(DvrApp.heartIntent);
        assertFalse(a.isFinishing());
        // keepHeartAlive false in the foreground: onDestroy keeps this exact intent and closes
        // nothing.
        Intent i = new Intent();
        DvrApp.heartIntent = i;
        DvrApp.keepHeartAlive = false;
        DvrApp.inForeground = true;
        buildService(HeartService.class).create().destroy();
        assertSame(i, DvrApp.heartIntent);
        assertFalse(a.isFinishing());
        // Both flags true: heartIntent is cleared and the open DeviceActivity finishes.
        DvrApp.keepHeartAlive = true;
        buildService(HeartService.class).create().destroy();
        assertNull(DvrApp.heartIntent);
        assertTrue(a.isFinishing());
    }

    // a MotionDetect pick while recording stops recording first; in Standby ("Standby " tolerated) it is set at once
    @Test
    public void motionChangeStopsRecordingFirst() throws Exception {
        DvrSettingActivity a = buildActivity(DvrSettingActivity.class).setup().get();
        // Round 0 records and picks ON; round 1's "Standby " with a trailing space must count as
        // not recording.
        String[] rec = {"Recording", "Standby "};
        for (int n = 0; n < 2; n++) {
            camera.record = rec[n];
            a.findViewById(R.id.tv_motion).performClick();
            // Item 1 is ON and item 0 is OFF, as the asserts below check.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1 - n);
            int k = n + 1;
            // Toasts add up over rounds, so round n waits for n+1 of them.
            waitFor(() -> ShadowToast.shownToastCount() == k);
            assertEquals(a.getString(R.string.rem_modify_car_info_success), ShadowToast.getTextOfLatestToast());
            assertEquals(n == 0 ? "ON" : "OFF", camera.menu.get("MotionDetect"));
            // Round 0 must end in "Standby", so recording was stopped before the change; round 1
            // keeps "Standby " unchanged, so no stop went out.
            assertEquals(n == 0 ? "Standby" : "Standby ", camera.record);
        }
    }

    // firmware upload after the SD check: no file, no SDInfo, SD OFF, then SD ON with progress to 100 and one
    // upgrade command, twice;
    // a failed or lost upgrade reply at 100 closes the dialog too
    @Test
    public void firmwareUpload() throws Exception {
        File dir = new File(AppConstants.FIRMWARE_DIR);
        dir.mkdirs();
        for (File f : dir.listFiles()) f.delete();
        DvrSettingActivity a = buildActivity(DvrSettingActivity.class).setup().get();
        // No SDInfo line ends in dvr_file_update_faild, SD "OFF" in dvr_no_sd; neither leaves the
        // progress dialog showing.
        String[] sd = {null, "OFF"};
        int[] msg = {R.string.dvr_file_update_faild, R.string.dvr_no_sd};
        a.findViewById(R.id.tv_upgrade).performClick();
        assertEquals(a.getString(R.string.dvr_no_firmware), ShadowToast.getTextOfLatestToast());
        File fw = new File(dir, "fw.bin");
        Files.write(fw.toPath(), new byte[300000]);
        for (int n = 0; n < 2; n++) {
            camera.sdCard = sd[n];
            shadowOf(Looper.getMainLooper()).idle();
            a.findViewById(R.id.tv_upgrade).performClick();
            // The no-firmware toast came first, so round n waits for n+2 toasts.
            int k = n + 2;
            waitFor(() -> ShadowToast.shownToastCount() == k);
            assertEquals(a.getString(msg[n]), ShadowToast.getTextOfLatestToast());
            assertFalse(a.progressDialog.isShowing());
        }
        camera.sdCard = "ON";
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.tv_upgrade).performClick();
        // With SD ON the full file reaches the camera, one upgrade command follows, and the dialog
        // closes at 100.
        waitFor(() -> ShadowToast.showedToast(a.getString(R.string.dvr_file_update_success)));
        assertSame(a.progressDialog, ShadowDialog.getLatestDialog());
        assertFalse(a.progressDialog.isShowing());
        assertEquals(100, a.progressDialog.getProgress());
        assertEquals(fw.length(), camera.firmware.length);
        assertEquals(1, camera.upgrades);
        // opened takes the progress when the dialog shows again; 0 means a second upload restarts
        // from 0, not from the old 100.
        int[] opened = {-1};
        a.progressDialog.setOnShowListener(d -> opened[0] = a.progressDialog.getProgress());
        a.findViewById(R.id.tv_upgrade).performClick();
        // Five toasts: no firmware, two SD failures, two successes.
        waitFor(() -> ShadowToast.shownToastCount() == 5);
        assertEquals(a.getString(R.string.dvr_file_update_success), ShadowToast.getTextOfLatestToast());
        assertEquals(0, opened[0]);
        assertEquals(100, a.progressDialog.getProgress());
        assertFalse(a.progressDialog.isShowing());
        // The dialog is reopened at 100 and the upgrade reply callback gets an error, as if that
        // reply failed after the upload finished.
        a.showProgressDialog();
        a.progressDialog.setProgress(100);
        new UpgradeCommandCallback(new SdCardFormatCallback(new SdCardStatusCallback(a, 0, null))).onError(null, new IOException());
        assertEquals(a.getString(R.string.dvr_file_update_faild), ShadowToast.getTextOfLatestToast());
        assertFalse(a.progressDialog.isShowing());
        fw.delete();
    }
}
