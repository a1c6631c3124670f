/*
 * Robolectric tests of the home screen, the add-device guide, app settings, About and agreement
 * pages. Each test starts with all permissions granted and GPS on, builds an activity, clicks
 * views, idles the main looper and checks the activities started, dialogs shown and view state.
 * Permission requests are answered by feeding a result intent back to the activity; network
 * changes are faked through Wi-Fi state, a broadcast, or the fragment's P2P callback.
 */
package com.vallator.dvr;

import static android.Manifest.permission.*;
import static android.provider.Settings.*;
import static android.view.View.*;
import static com.vallator.dvr.R.id.*;
import static com.vallator.dvr.R.mipmap.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.vallator.dvr.agreement.AgreementBridge;
import com.vallator.dvr.constant.AppConstants;
import com.vallator.dvr.ui.activity.*;
import com.vallator.dvr.ui.device.*;
import com.vallator.dvr.ui.fragment.HomeDeviceFragment;
import dvr.oneed.com.ait_wifi_lib.common.WifiCodes;
import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends CameraTestBase {
    /**
     * Every permission the tests grant or deny together; granted() gives all of them before each
     * test.
     */
    static final String[] ALL = {WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION};
    /**
     * Extra key under which the platform's permission request intent carries the requested names;
     * answer() copies it into the reply.
     */
    static final String N = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    Activity a;

    @Before
    public void granted() {
        app().grantPermissions(ALL);
        gps(true);
    }

    static ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    static void gps(boolean on) {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    <T extends Activity> T start(Class<T> c, Intent i) {
        // Builds the activity, runs it to resumed and stores it in a, which every helper below
        // reads; the cast is unchecked.
        return (T) (a = Robolectric.buildActivity(c, i).setup().get());
    }

    void home() {
        start(HomeActivity.class, null);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void click(int id) {
        a.findViewById(id).performClick();
        idle();
    }

    String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    Intent next() {
        return shadowOf(a).getNextStartedActivity();
    }

    void opens(Class<?> c) {
        assertEquals(c.getName(), next().getComponent().getClassName());
    }

    void settings(String action) {
        // The next started activity must be a settings screen with this action; if it carries
        // data, that must name this app's package.
        Intent i = next();
        assertEquals(action, i.getAction());
        if (i.getData() != null) assertEquals("package:com.vallator.dvr", i.getDataString());
    }

    void answer(boolean ok) {
        // Replies RESULT_OK (-1) to the next request started for result, with grant 0 or deny -1;
        // the results array always holds two entries, whatever the request's length.
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        String[] p = r.intent.getStringArrayExtra(N);
        shadowOf(a).receiveResult(r.intent, -1, new Intent().putExtra(N, p)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {ok ? 0 : -1, ok ? 0 : -1}));
    }

    void confirm(int message) {
        // Checks the latest alert shows this string resource, presses its positive button, then
        // runs posted work.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(message), shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    // tab rows switch page and icons; only the About tab hides the status bar
    @Test
    public void tabs() {
        home();
        tab(0);
        click(ll_local_file);
        tab(1);
        click(ll_about);
        tab(2);
        click(ll_device);
        tab(0);
    }

    /**
     * The pager must be on page, each tab icon must be its selected drawable only for that page,
     * and the status bar is requested visible on every page but 2.
     */
    void tab(int page) {
        int[] on = {tabar_record_selected, tabar_local_selected, tabar_more_selected};
        int[] off = {tabar_record_normal, tabar_local_normal, tabar_more_normal};
        assertEquals(page, ((ViewPager) a.findViewById(mViewPager)).getCurrentItem());
        for (int i = 0; i < 3; i++) {
            // Each tab's icon is the first child of its row inside mRadioGroup.
            ImageView v = (ImageView) ((ViewGroup) ((ViewGroup) a.findViewById(mRadioGroup)).getChildAt(i)).getChildAt(0);
            assertEquals(i == page ? on[i] : off[i], shadowOf(v.getDrawable()).getCreatedFromResId());
        }
        int shown = a.getWindow().getDecorView().getWindowInsetsController().getRequestedVisibleTypes();
        // A set statusBars bit in the requested visible types means shown; page 2 must have it
        // cleared.
        assertEquals(page != 2, (shown & android.view.WindowInsets.Type.statusBars()) != 0);
    }

    // storage, then location, then the GPS check; denials open settings
    @Test
    public void startUpPermissions() {
        // Permissions granted but GPS off: start-up goes straight to location source settings.
        gps(false);
        home();
        settings(ACTION_LOCATION_SOURCE_SETTINGS);
        // All denied: storage is requested, then location, and granting both ends at the GPS
        // check.
        app().denyPermissions(ALL);
        home();
        answer(true);
        answer(true);
        settings(ACTION_LOCATION_SOURCE_SETTINGS);
        home();
        // A storage denial opens the overlay permission settings.
        answer(false);
        settings(ACTION_MANAGE_OVERLAY_PERMISSION);
        home();
        // Storage granted but location denied opens app details settings.
        answer(true);
        answer(false);
        settings(ACTION_APPLICATION_DETAILS_SETTINGS);
    }

    // device panels from Wi-Fi and P2P state; the device row opens DeviceActivity
    @Test
    public void devicePanels() throws Exception {
        wifi("DVR-CAM");
        home();
        // Connected to the camera's SSID, the connected panel shows with that name.
        net("DVR-CAM", true);
        assertEquals("DVR-CAM", text(tv_wifi_name));
        click(tv_device);
        opens(DeviceActivity.class);
        // Wi-Fi dropped hides the panel; a P2P group owner then shows it and is stored in
        // WifiCodes.p2pHostAddress.
        net(null, false);
        p2p("192.168.10.1", true);
        assertEquals("192.168.10.1", WifiCodes.p2pHostAddress);
        // On another network, a P2P report from a different owner hides the panel and clears the
        // stored address.
        net("Home", false);
        p2p("192.168.10.1", true);
        p2p("192.168.10.7", false);
        assertNull(WifiCodes.p2pHostAddress);
    }

    /**
     * A null SSID marks type 1 (TYPE_WIFI) disconnected directly, otherwise wifi() fakes the
     * connection; the broadcast carries the same NetworkInfo before the panel is checked.
     */
    void net(String ssid, boolean connected) {
        NetworkInfo i = ShadowNetworkInfo.newInstance(null, 1, 0, true,
                ssid == null ? NetworkInfo.State.DISCONNECTED : NetworkInfo.State.CONNECTED);
        if (ssid != null) wifi(ssid);
        else shadowOf(a.getSystemService(ConnectivityManager.class)).setNetworkInfo(1, i);
        a.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, i));
        panel(connected);
    }

    void p2p(String owner, boolean connected) throws Exception {
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupOwnerAddress = InetAddress.getByName(owner);
        // Calls the P2P callback on each HomeDeviceFragment directly instead of through a system
        // broadcast.
        for (Object f : ((HomeActivity) a).getSupportFragmentManager().getFragments())
            if (f instanceof HomeDeviceFragment) ((HomeDeviceFragment) f).onConnectionInfoAvailable(info);
        panel(connected);
    }

    void panel(boolean connected) {
        // Exactly one of rl_connected and rl_add_device must be visible.
        idle();
        assertEquals(connected ? VISIBLE : GONE, a.findViewById(rl_connected).getVisibility());
        assertEquals(connected ? GONE : VISIBLE, a.findViewById(rl_add_device).getVisibility());
    }

    // add device with permission (GPS on, off) and without (explanation, denial)
    @Test
    public void addDevice() {
        home();
        // Granted with GPS on opens the guide; with GPS off it opens location source settings.
        click(tv_add_device);
        opens(GuideAddDeviceActivity.class);
        gps(false);
        click(tv_add_device);
        settings(ACTION_LOCATION_SOURCE_SETTINGS);
        // Without fine location an explanation dialog comes first; confirming it requests the
        // permission, and a denial opens app details.
        app().denyPermissions(ACCESS_FINE_LOCATION);
        click(tv_add_device);
        confirm(R.string.xhf_cofirm_request_location);
        answer(false);
        settings(ACTION_APPLICATION_DETAILS_SETTINGS);
    }

    // guide next relabels, the second page reads in order, then Wi-Fi settings and finish; portrait only (no rotation);
    // the pages survive the screen being recreated
    @Test
    public void guide() throws Exception {
        // recreate() before the checks shows the guide pages are rebuilt after the activity is
        // destroyed and created again.
        a = Robolectric.buildActivity(GuideAddDeviceActivity.class).setup().recreate().get();
        click(tv_next);
        assertEquals(1, ((ViewPager) a.findViewById(mViewPager)).getCurrentItem());
        // Children 2 and 3 of the second page must hold the two guide strings in that order.
        ViewGroup page = (ViewGroup) ((GuideAddDeviceActivity) a).getSupportFragmentManager().getFragments().get(1).getView();
        assertEquals(a.getString(R.string.xhf_guide_connect_WIFI2), ((TextView) page.getChildAt(2)).getText().toString());
        assertEquals(a.getString(R.string.xhf_guide_connect_WIFI3), ((TextView) page.getChildAt(3)).getText().toString());
        // Both activities must declare portrait orientation in the manifest.
        for (Class<?> c : new Class<?>[] {HomeActivity.class, GuideAddDeviceActivity.class})
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                    a.getPackageManager().getActivityInfo(new ComponentName(a, c), 0).screenOrientation);
        // On the last page the button reads the connect-Wi-Fi text; its click opens Wi-Fi settings
        // and finishes the guide.
        assertEquals(a.getString(R.string.xhf_connect_WIFI), text(tv_next));
        click(tv_next);
        settings(ACTION_WIFI_SETTINGS);
        assertTrue(a.isFinishing());
    }

    // About tab rows
    @Test
    public void aboutRows() {
        home();
        click(ll_about);
        click(ll_setting_);
        opens(AppSettingActivity.class);
        click(ll_about_);
        // The About page is built from the intent the row started and shows the app version.
        start(AboutActivity.class, next());
        assertEquals("App version 1.0.0", text(tv_version));
    }

    // cache size; clearing asks for storage first (denial opens app details); back
    @Test
    public void cache() throws Exception {
        // One file of 1024 bytes in AppConstants.CACHE_DIR and one of 2048 in the image disk cache
        // make 3072 bytes, shown as "3.0KB".
        File c = new File(AppConstants.CACHE_DIR);
        File g = new File(RuntimeEnvironment.getApplication().getCacheDir(), "image_manager_disk_cache");
        c.mkdirs();
        g.mkdirs();
        Files.write(new File(c, "a").toPath(), new byte[1024]);
        Files.write(new File(g, "b").toPath(), new byte[2048]);
        // With read storage denied, clearing asks first through an explanation dialog; a denial
        // leaves both files and opens app details.
        app().denyPermissions(READ_EXTERNAL_STORAGE);
        start(AppSettingActivity.class, null);
        assertEquals("3.0KB", text(tv_cache));
        click(ll_clear_cache);
        confirm(R.string.xhf_open_permission_storage);
        answer(false);
        settings(ACTION_APPLICATION_DETAILS_SETTINGS);
        assertEquals(2, c.list().length + g.list().length);
        // Once granted, clearing empties both folders, shows "0.0KB" and toasts.
        app().grantPermissions(ALL);
        click(ll_clear_cache);
        assertEquals(0, c.list().length + g.list().length);
        assertEquals("0.0KB", text(tv_cache));
        assertEquals("Cache cleared", ShadowToast.getTextOfLatestToast());
        // The title bar's left view finishes the activity.
        click(fr_tv_left);
        assertTrue(a.isFinishing());
    }

    // privacy row -> agreement page; its links open the page titled without 《》, type 1 / 0
    @Test
    public void agreement() {
        start(AppSettingActivity.class, null);
        click(ll_privacy);
        start(AgreementActivity.class, next());
        // The page's JavaScript bridge is registered under "agreement"; its methods are called
        // directly instead of clicking links in the page.
        AgreementBridge b = (AgreementBridge) shadowOf((WebView) a.findViewById(web_view)).getJavascriptInterface("agreement");
        b.onUserServiceClick();
        Intent i = next();
        assertEquals("User Service Agreement", i.getStringExtra("title"));
        assertEquals(0, i.getIntExtra("type", -1));
        // For the privacy link the page itself is built, to check its title and the asset URL it
        // loads.
        b.onPrivacyClick();
        start(LocalDateWebViewActivity.class, next());
        assertEquals("Privacy Policy", text(tv_title));
        assertEquals("file:///android_asset/privacy.html", shadowOf((WebView) a.findViewById(web_view)).getLastLoadedUrl());
    }
}
