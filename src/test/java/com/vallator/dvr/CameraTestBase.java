/*
 * Base for Robolectric tests that talk to a local camera server. Before each test it reserves a
 * UDP port, starts CameraStandIn with a temporary card folder, and publishes both addresses
 * through system properties; after each test it stops the camera. Helpers pump the main looper
 * until a condition holds, and fake the phone's Wi-Fi connection.
 */
package com.vallator.dvr;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import dvr.standin.CameraStandIn;

import java.net.DatagramSocket;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** Starts the camera stand-in on a free port of 127.0.0.1 for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class CameraTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected CameraStandIn camera;

    @Before
    public void startCamera() throws Exception {
        int udpPort;
        // Binding port 0 lets the system pick a free UDP port; the socket is closed at once so the
        // camera can bind that port.
        try (DatagramSocket socket = new DatagramSocket(0)) {
            udpPort = socket.getLocalPort();
        }
        System.setProperty("dvr.udp.port", "" + udpPort);
        // Port 0 again lets the camera choose its HTTP port, which is read back through port() to
        // build the address.
        camera = CameraStandIn.start(0, tmp.newFolder("card"), udpPort);
        System.setProperty("dvr.camera", "127.0.0.1:" + camera.port());
    }

    @After
    public void stopCamera() {
        camera.stop();
    }

    /** Runs the main looper until the condition holds: camera replies come from OkHttp's threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // Fails after ten seconds of wall time; the 10 ms sleep gives the network threads time
            // to post their results.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Puts the phone on the Wi-Fi network with this SSID, or off Wi-Fi for null. */
    public static void wifi(String ssid) {
        Context context = RuntimeEnvironment.getApplication();
        // A null SSID reports Wi-Fi as disconnected and leaves the WifiInfo SSID unset.
        NetworkInfo.State state = ssid == null ? NetworkInfo.State.DISCONNECTED : NetworkInfo.State.CONNECTED;
        shadowOf(context.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state));
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (ssid != null) {
            shadowOf(info).setSSID(ssid);
        }
        shadowOf(context.getSystemService(WifiManager.class)).setConnectionInfo(info);
    }
}
