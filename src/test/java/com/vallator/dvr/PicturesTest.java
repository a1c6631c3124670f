/*
 * Robolectric tests of the picture viewer ImageDetailsActivity, for local pictures and for
 * pictures on the camera's card. Picture files are written into SD_DIR and LOCAL_DIR, which are
 * created before and emptied after each test. The test subscribes to EventBus to catch the
 * FileDeleteEvent a deletion posts, and checks the camera's mode, card folder and playback reply.
 * The static playbackMode is reset so each viewer build waits for a fresh reply.
 */
package com.vallator.dvr;

import static com.vallator.dvr.ui.activity.ImageDetailsActivity.playbackMode;
import static dvr.oneed.com.ait_wifi_lib.constant.WifiLibManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;
import com.vallator.dvr.app.DvrApp;
import com.vallator.dvr.event.FileDeleteEvent;
import com.vallator.dvr.ui.activity.ImageDetailsActivity;
import com.vallator.dvr.ui.device.DeviceActivity;
import com.vallator.dvr.ui.device.HomeActivity;
import com.vallator.dvr.ui.fragment.LocalFileFragment;
import com.vallator.dvr.ui.fragment.PhotoViewFragment;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PicturesTest extends CameraTestBase {
    FileDeleteEvent event;

    /**
     * Registered on EventBus only in local(); keeps the last FileDeleteEvent for the assertions.
     */
    @Subscribe
    public void on(FileDeleteEvent e) {
        event = e;
    }

    @Before
    public void dirs() {
        new File(SD_DIR).mkdirs();
        new File(LOCAL_DIR).mkdirs();
        // A static in ImageDetailsActivity, so it would otherwise carry over from an earlier test.
        playbackMode = null;
    }

    @After
    public void clean() {
        for (File f : new File(SD_DIR).listFiles()) f.delete();
        for (File f : new File(LOCAL_DIR).listFiles()) f.delete();
        EventBus.getDefault().unregister(this);
        // Static in DvrApp; cleared so a value set during the test does not reach the next one.
        DvrApp.keepHeartAlive = false;
    }

    static void put(Object dir, String name) throws Exception {
        // Each file's content is its own name, so the files are small and distinct.
        Files.write(new File(dir + "/" + name).toPath(), name.getBytes());
    }

    static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_title)).getText().toString();
    }

    static void delete(Activity a) {
        a.findViewById(R.id.ib_delete).performClick();
        // Confirms through the custom dialog's OK view, not a standard dialog button.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_xhf_ok).performClick();
    }

    @Test // local: a tap on the local-files tab opens the picture; delete removes it from disk and list
    public void local() throws Exception {
        for (String n : "a b c".split(" ")) put(LOCAL_DIR, n + ".jpg");
        HomeActivity home = buildActivity(HomeActivity.class).setup().get();
        // The tap switches to the local tab; the empty loop after it drains started activities so
        // the next one read is the viewer.
        home.findViewById(R.id.ll_local_file).performClick();
        while (shadowOf(home).getNextStartedActivity() != null);
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            if (f instanceof LocalFileFragment) ((ListView) f.getView()).performItemClick(null, 1, 1);
        ImageDetailsActivity a = buildActivity(ImageDetailsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("2/3", title(a));
        // Local pictures show no camera switch icon.
        assertEquals(View.GONE, a.findViewById(R.id.iv_switch).getVisibility());
        EventBus.getDefault().register(this);
        delete(a);
        assertFalse(new File(LOCAL_DIR, "b.jpg").exists());
        // After b is deleted, c is shown as 2 of 2.
        assertEquals("2/2", title(a));
        assertEquals(a.getString(R.string.rem_video_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals("b.jpg", event.fileBrowser.fileName);
        // The camera's mode is still Videomode after local viewing and deletion.
        assertEquals("Videomode", camera.mode);
    }

    @Test // camera: the device page's pictures enter playback, delete on the card and locally (the confirmed
    // picture, though the pager moves on before the camera answers), exit on pause
    public void camera() throws Exception {
        wifi("DVR-CAM");
        // Each picture exists both in SD_DIR and on the camera card under SD/Picture.
        for (String n : new String[] {"FILE1F.JPG", "FILE2F.JPG"}) {
            put(SD_DIR, n);
            put(camera.card + "/SD/Picture", n);
        }
        DeviceActivity d = buildActivity(DeviceActivity.class).setup().get();
        d.findViewById(R.id.tv_pictures).performClick();
        ActivityController<ImageDetailsActivity> c = buildActivity(ImageDetailsActivity.class, shadowOf(d).getNextStartedActivity()).setup();
        ImageDetailsActivity a = c.get();
        // Opening the viewer puts the camera into Playback mode.
        waitFor(() -> "Playback".equals(camera.mode));
        assertEquals("1/2", title(a));
        // The pager is moved right after confirming, before the camera answers, so the delete must
        // still remove FILE1F.JPG and keep FILE1F's neighbour.
        delete(a);
        ((ViewPager) a.findViewById(R.id.view_pager)).setCurrentItem(1, false);
        waitFor(() -> title(a).equals("1/1"));
        assertFalse(new File(camera.card, "SD/Picture/FILE1F.JPG").exists());
        assertFalse(new File(SD_DIR, "FILE1F.JPG").exists());
        assertTrue(new File(SD_DIR, "FILE2F.JPG").exists());
        delete(a);
        // Deleting the last picture finishes the viewer.
        waitFor(a::isFinishing);
        assertFalse(new File(camera.card, "SD/Picture/FILE2F.JPG").exists());
        // Pausing the viewer returns the camera to Videomode.
        c.pause();
        waitFor(() -> "Videomode".equals(camera.mode));
    }

    @Test // playback mode reply (or error) -> mode, switch visibility, and the camera files (and icons) that switch taps show in turn
    public void playbackModes() throws Exception {
        // One photo's three files, one per camera letter, so every switch target exists.
        for (String n : "F M R".split(" ")) put(SD_DIR, "FILE1" + n + ".JPG");
        // Each case is: camera reply (or - for no camera), expected playbackMode, switch
        // visibility (0 VISIBLE, 8 GONE), and the letters shown by successive taps. For "2 FR 0
        // RF", reply 2 gives mode FR, the switch shows, and taps show R then F.
        for (String s : new String[] {"1 F 8 F", "2 FR 0 RF", "FR FR 0 R", "3 FMR 0 MRF", "FMR FMR 0 M", "FRM FMR 0 M",
                "X FR 0 R", "F F 8 F", "- FR 0 R"}) {
            String[] v = s.split(" ");
            if (v[0].equals("-")) camera.stop(); else camera.playbackMode = v[0];
            playbackMode = null;
            FragmentActivity a = buildActivity(ImageDetailsActivity.class,
                    new Intent().putExtra("dir", SD_DIR).putExtra("mCameraId", 0)).setup().get();
            // Waits until the viewer has set the static playbackMode from the reply or the error.
            waitFor(() -> playbackMode != null);
            ImageView sw = a.findViewById(R.id.iv_switch);
            assertEquals(s, v[1], playbackMode);
            assertEquals(s, Integer.parseInt(v[2]), sw.getVisibility());
            for (char cam : v[3].toCharArray()) {
                sw.performClick();
                Object shown = null;
                for (Fragment f : a.getSupportFragmentManager().getFragments())
                    if (f.isResumed() && f instanceof PhotoViewFragment) {
                        // The Glide target of the resumed PhotoViewFragment is read from its view
                        // tag, and its private model field gives the path being loaded.
                        Object r = f.getView().getTag(R.id.glide_custom_view_target_tag);
                        Field m = r.getClass().getDeclaredField("model");
                        m.setAccessible(true);
                        shown = m.get(r);
                    }
                assertEquals(s, SD_DIR + "/FILE1" + cam + ".JPG", shown);
                // The icon names the camera just switched to: R rear, M middle, otherwise front.
                int icon = cam == 'R' ? R.mipmap.icon_rear : cam == 'M' ? R.mipmap.icon_middle : R.mipmap.icon_front;
                assertEquals(s, icon, shadowOf(sw.getDrawable()).getCreatedFromResId());
            }
        }
    }
}
