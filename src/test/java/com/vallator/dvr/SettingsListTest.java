/*
 * Robolectric tests of the camera settings list in DvrSettingByXMLActivity, checked against the
 * camera's menu, firmware, SD card and Wi-Fi state. open() reaches the list through
 * DeviceActivity's settings button, and helpers read or tap RecyclerView rows by position and pick
 * options in row 0's dialog. Results are checked on the camera's stored values and on the toasts
 * shown, polled through waitFor; the last test calls FirmwareVersion and SettingAdapter directly.
 * The h1200dp screen keeps all ten rows laid out, since findViewByPosition returns only laid-out
 * rows.
 */
package com.vallator.dvr;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.vallator.dvr.adapter.SettingAdapter;
import com.vallator.dvr.app.DvrApp;
import com.vallator.dvr.bean.SettingItem;
import com.vallator.dvr.firmware.FirmwareVersion;
import com.vallator.dvr.ui.activity.DvrSettingByXMLActivity;
import com.vallator.dvr.ui.device.DeviceActivity;
import com.vallator.dvr.ui.device.UdpService;

import dvr.oneed.com.ait_wifi_lib.api.WifiApi;
import dvr.standin.CameraStandIn;

import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@Config(qualifiers = "h1200dp")
public class SettingsListTest extends CameraTestBase {
    ActivityController<DvrSettingByXMLActivity> ctl;

    void open() throws Exception {
        DeviceActivity dev = Robolectric.buildActivity(DeviceActivity.class).setup().get();
        dev.findViewById(R.id.tv_camera_settings).performClick();
        Intent[] i = new Intent[1];
        // The started intent is polled because it can come after camera replies; the one-element
        // array lets the lambda store it.
        waitFor(() -> (i[0] = shadowOf(dev).getNextStartedActivity()) != null);
        assertEquals(DvrSettingByXMLActivity.class.getName(), i[0].getComponent().getClassName());
        ctl = Robolectric.buildActivity(DvrSettingByXMLActivity.class, i[0]).setup();
    }

    @After
    public void clearApp() {
        // Static app state and the UDP stream flag are reset so one test's heartbeat or stream
        // does not reach the next.
        DvrApp.keepHeartAlive = false;
        DvrApp.heartIntent = null;
        UdpService.setStreamEnabled(false);
    }

    View row(int pos) {
        // Idles the looper first so pending adapter updates are laid out before the row is looked
        // up.
        shadowOf(ctl.get().getMainLooper()).idle();
        return ((RecyclerView) ctl.get().findViewById(R.id.mRecyclerView)).getLayoutManager().findViewByPosition(pos);
    }

    String text(int pos, int id) {
        return ((TextView) row(pos).findViewById(id)).getText().toString();
    }

    AlertDialog tap(int pos) {
        row(pos).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    void confirm(int pos) {
        tap(pos).getButton(BUTTON_POSITIVE).performClick();
    }

    /**
     * Chooses an option by index in the list dialog opened by row 0.
     */
    void pick(int option) {
        ((ListView) shadowOf(tap(0)).getView()).performItemClick(null, option, option);
    }

    void waitToast(String s) throws Exception {
        waitFor(() -> showedToast(s));
    }

    // settings rows: menu rows with the camera's values, then the fixed rows
    @Test
    public void rows() throws Exception {
        camera.menu.put("VideoRes", "1440P30");
        camera.menu.put("MotionDetect", "ON");
        open();
        String[] titles = {"Resolution", "Volume", "Exposure", "Motion detection", "Factory reset",
                "Camera Wi-Fi password", "Format SD card", "Firmware version", "App version", "User agreement"};
        for (int p = 0; p < 10; p++) {
            // Rows 1 and 2 are seek-bar rows with their own title view id; the rest use tv_title.
            assertEquals(titles[p], text(p, p == 1 || p == 2 ? R.id.tvTitle : R.id.tv_title));
        }
        // Camera values are shown by their option labels, e.g. 1440P30 as "1440P 30fps" and ON as
        // "On".
        assertEquals("1440P 30fps", text(0, R.id.tv_selected_title));
        assertEquals("On", text(3, R.id.tv_selected_title));
        assertEquals("V1.0.0", text(7, R.id.tv_selected_title));
        assertEquals("1.0.0", text(8, R.id.tv_selected_title));
        assertEquals(10, ((RecyclerView) ctl.get().findViewById(R.id.mRecyclerView)).getAdapter().getItemCount());
    }

    // option change, 2160 with and without rear access
    @Test
    public void option() throws Exception {
        open();
        pick(1);
        waitFor(() -> "1440P30".equals(camera.menu.get("VideoRes")) && "1440P 30fps".equals(text(0, R.id.tv_selected_title)));
        // With rear ON, option 2 (2160P30) is refused with the xhf_reception toast and VideoRes
        // stays 1440P30; with rear OFF it is applied.
        camera.rear = "ON";
        pick(2);
        waitToast(RuntimeEnvironment.getApplication().getString(R.string.xhf_reception));
        assertEquals("1440P30", camera.menu.get("VideoRes"));
        camera.rear = "OFF";
        pick(2);
        waitFor(() -> "2160P30".equals(camera.menu.get("VideoRes")) && "2160P 30fps".equals(text(0, R.id.tv_selected_title)));
        camera.menu.put("VideoRes", "1080P30");
        camera.rear = "ON";
        // With a different firmware version string and rear still ON, 2160P30 goes through on a
        // fresh settings screen.
        camera.fwVersion = "1:V1.0.0$DVR_20240101_0000000";
        open();
        pick(2);
        waitFor(() -> "2160P30".equals(camera.menu.get("VideoRes")));
    }

    // Volume/EV bars: range, progress, value sent
    @Test
    public void bars() throws Exception {
        open();
        SeekBar vol = row(1).findViewById(R.id.mSeekBar), ev = row(2).findViewById(R.id.mSeekBar);
        // Volume spans 0 to 10 starting at 5, and EV spans 0 to 12 starting at 6.
        assertArrayEquals(new int[]{0, 10, 5, 0, 12, 6},
                new int[]{vol.getMin(), vol.getMax(), vol.getProgress(), ev.getMin(), ev.getMax(), ev.getProgress()});
        vol.setProgress(7);
        // The value is sent when tracking stops; each send ends in one toast, which the count
        // waits for.
        shadowOf(vol).getOnSeekBarChangeListener().onStopTrackingTouch(vol);
        waitFor(() -> shownToastCount() == 1);
        assertEquals("7", camera.menu.get("Volume"));
        ev.setProgress(9);
        shadowOf(ev).getOnSeekBarChangeListener().onStopTrackingTouch(ev);
        waitFor(() -> shownToastCount() == 2);
        // EV progress 9 is sent as "EV9", and the rebound row keeps progress 9.
        assertEquals("EV9", camera.menu.get("EV"));
        assertEquals(9, ((SeekBar) row(2).findViewById(R.id.mSeekBar)).getProgress());
    }

    // factory reset, success and failure
    @Test
    public void factoryReset() throws Exception {
        camera.menu.put("Volume", "9");
        open();
        confirm(4);
        // Confirming row 4 restores every camera menu value to DEFAULTS, including the changed
        // Volume.
        waitFor(() -> camera.menu.equals(CameraStandIn.DEFAULTS));
        waitToast("Setting saved");
        // With the camera stopped, the same request toasts "Setting failed".
        camera.stop();
        confirm(4);
        waitToast("Setting failed");
    }

    // SD format by HTTP reply and by UDP status
    @Test
    public void format() throws Exception {
        File pic = new File(camera.card, "SD/Picture/a.jpg");
        assertTrue(pic.createNewFile());
        // The stream is disabled first, so the two formats below rest on the HTTP reply.
        UdpService.setStreamEnabled(false);
        open();
        camera.sdCard = "OFF";
        // With no SD card the format fails; with one, the card's picture is gone, the format
        // dialog is closed and exactly two toasts were shown.
        confirm(6);
        waitToast("SD card format failed");
        camera.sdCard = "ON";
        confirm(6);
        AlertDialog fmt = (AlertDialog) ShadowDialog.getLatestDialog();
        waitToast("SD card formatted");
        assertFalse(pic.exists() || fmt.isShowing());
        assertEquals(2, shownToastCount());
        // Runs the UdpService the screen started; reset() clears the toast record so later counts
        // start at zero.
        Robolectric.buildService(UdpService.class, shadowOf(ctl.get()).getNextStartedService()).create().startCommand(0, 1);
        reset();
        waitFor(() -> camera.streamStatus);
        // A format through WifiApi with a null callback is still reported by the UDP status,
        // toasting once.
        WifiApi.getInstance().formatSdCard(ctl.get(), null);
        waitToast("SD card formatted");
        // Pausing the screen stops the camera's stream status.
        ctl.pause();
        waitFor(() -> !camera.streamStatus);
        assertEquals(1, shownToastCount());
    }

    // Wi-Fi password: camera SSID -> empty input; other SSID -> "123456" default, refused
    @Test
    public void password() throws Exception {
        // A successful password change is followed by the camera recording again.
        camera.record = "Standby";
        wifi("DVR-CAM");
        open();
        AlertDialog d = tap(5);
        EditText edit = (EditText) shadowOf(d).getView();
        // On the camera's SSID the input starts empty, and the new password reaches the camera.
        assertEquals("", edit.getText().toString());
        edit.setText("secret123");
        d.getButton(BUTTON_POSITIVE).performClick();
        waitFor(() -> "Recording".equals(camera.record));
        assertEquals("secret123", camera.wifiPassword);
        assertTrue(showedToast("Setting saved"));
        camera.record = "Standby";
        wifi("HomeNet");
        d = tap(5);
        edit = (EditText) shadowOf(d).getView();
        // On another SSID the input is prefilled with "123456" and saving fails, leaving the
        // password and recording state unchanged.
        assertEquals("123456", edit.getText().toString());
        d.getButton(BUTTON_POSITIVE).performClick();
        waitToast("Setting failed");
        assertEquals("secret123", camera.wifiPassword);
        assertEquals("Standby", camera.record);
    }

    // Rules: firmware parsing, row type, title text, parseDigits
    @Test
    public void rules() {
        android.content.Context c = RuntimeEnvironment.getApplication();
        // The version is taken after '$' or '@' in an FWversion or FWVersion line; a lowercase key
        // or no separator gives null.
        assertEquals("V2", FirmwareVersion.getFirmwareVersion(c, "OK\nFWversion=a:X1$V2\nB=1"));
        assertEquals("V3", FirmwareVersion.getFirmwareVersion(c, "FWVersion=X1@V3"));
        assertNull(FirmwareVersion.getFirmwareVersion(c, "fwversion=X1$V3"));
        assertNull(FirmwareVersion.getFirmwareVersion(c, "FWversion=X1V3"));
        // Item 3 of the built list holds the part before '@' after the colon prefix; a reply
        // without the key leaves it null.
        assertEquals("X1", FirmwareVersion.buildSettingsList(c, new ArrayList<>(), "FWVersion=a:X1@V3").get(3).getValue());
        assertNull(FirmwareVersion.buildSettingsList(c, new ArrayList<>(), "B=1").get(3).getValue());
        ArrayList<SettingItem> items = new ArrayList<>();
        // Each def is key, title id, two option values, then the current value.
        String[][] defs = {{"Volume", "A###2131690033", "10", "0", "abc"}, {"EV", "2131690033###x", "EV12", "EV0", "EV-2"},
                {"Volume", "A###2131690033###x", "0", "5", "9"}, {"MotionDetect", "99", "0", "5", "9"}};
        for (String[] d : defs) {
            SettingItem it = new SettingItem();
            it.setKey(d[0]);
            it.setTitleId(d[1]);
            it.getOptions().put(d[2], d[2]);
            it.getOptions().put(d[3], d[3]);
            it.setValue(d[4]);
            items.add(it);
        }
        // With a third option the Volume item at 2 expects type 0, while item 0 with two options
        // expects type 1.
        items.get(2).getOptions().put("7", "7");
        SettingAdapter a = new SettingAdapter(c, items, null);
        String[] titles = {"AFactory reset", "x", "AFactory reset", "99"};
        int[] types = {1, 1, 0, 0};
        for (int p = 0; p < 4; p++) {
            assertEquals(types[p], a.getItemViewType(p));
            RecyclerView.ViewHolder h = a.onCreateViewHolder(new FrameLayout(c), types[p]);
            a.onBindViewHolder(h, p);
            assertEquals(titles[p], ((TextView) h.itemView.findViewById(types[p] == 1 ? R.id.tvTitle : R.id.tv_title)).getText().toString());
            if (p < 2) {
                SeekBar s = h.itemView.findViewById(R.id.mSeekBar);
                // The maximum comes from the first option's digits (10, and 12 from "EV12");
                // progress comes from the current value's digits, so "abc" gives 0 and "EV-2"
                // gives 2.
                assertArrayEquals(new int[]{0, p == 0 ? 10 : 12, p * 2}, new int[]{s.getMin(), s.getMax(), s.getProgress()});
            }
        }
    }
}
