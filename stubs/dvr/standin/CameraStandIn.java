// Camera stand-in: a plain JDK program that plays the Wi-Fi dash cam for runs and tests.
// HTTP: GET /cgi-bin/Config.cgi?action=..&property=..&value=.. ; POST /cgi-bin/upload (firmware);
// GET /<path> serves card files with Range. UDP status text goes to the asking host while stream status is on.
package dvr.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.channels.Channels;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CameraStandIn {
    public static final Map<String, String> DEFAULTS = new LinkedHashMap<>();
    static {
        DEFAULTS.put("VideoRes", "1080P30");
        DEFAULTS.put("Volume", "5");
        DEFAULTS.put("EV", "EV6");
        DEFAULTS.put("MotionDetect", "OFF");
    }
    public final Map<String, String> menu = Collections.synchronizedMap(new LinkedHashMap<>(DEFAULTS));
    public volatile String record = "Recording", mode = "Videomode", sdCard = "ON" /* null: no SD info */, rear = "OFF",
            playbackMode = "2", wifiPassword = "12345678", fwVersion = "1:V1.0.0$DVR_20240101_0000001" /* version$device; device[19]: rear access */, lastRange;
    public volatile boolean streamStatus, ranges = true /* false: a camera that ignores Range */;
    public volatile byte[] firmware = new byte[0];
    public volatile long firmwareSize = -1;
    public volatile int heartbeats, upgrades;
    public final File card;
    final int udpPort;
    HttpServer server;
    ExecutorService pool = Executors.newCachedThreadPool();

    CameraStandIn(File card, int udpPort) {
        this.card = card;
        this.udpPort = udpPort;
        new File(card, "SD/Picture").mkdirs();
    }

    public static CameraStandIn start(int httpPort, File cardDir, int udpPort) throws IOException {
        CameraStandIn c = new CameraStandIn(cardDir, udpPort);
        c.server = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        c.server.createContext("/", c::handle);
        c.server.setExecutor(c.pool);
        c.server.start();
        return c;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/cgi-bin/upload")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                copy(ex.getRequestBody(), out, Long.MAX_VALUE);
                firmware = out.toByteArray();
                reply(ex, 200, "OK\nreceived=" + firmware.length + "\n");
            } else if (path.equals("/cgi-bin/Config.cgi")) {
                Map<String, String> q = new HashMap<>();
                for (String kv : ex.getRequestURI().getRawQuery().split("&")) {
                    String[] p = kv.split("=", 2);
                    q.put(p[0], URLDecoder.decode(p.length > 1 ? p[1] : "", "UTF-8"));
                }
                reply(ex, 200, command(q.get("action"), q.get("property"), q.get("value"), ex.getRemoteAddress().getAddress()));
            } else {
                serveFile(ex, new File(card, path));
            }
        } finally {
            ex.close();
        }
    }

    synchronized String command(String action, String p, String v, InetAddress from) throws IOException {
        switch (action) {
            case "info":
                StringBuilder b = new StringBuilder("OK\n");
                synchronized (menu) {
                    menu.forEach((k, x) -> b.append("Camera.Menu.").append(k).append('=').append(x).append('\n'));
                }
                return b + "FWversion=" + fwVersion + "\n";
            case "status":
                return "OK\nCamera.Preview.MJPEG.status.record=" + record + "\nCamera.Preview.MJPEG.status.mode=" + mode
                        + (sdCard == null ? "" : "\nCamera.Menu.SDInfo=" + sdCard) + "\n";
            case "heartbeat":
                return "OK\nheartbeat=" + ++heartbeats + "\n";
            case "rear":
                return "OK\nCamera.Menu.RearStarus=" + rear + "\n";
            case "playbackmode":
                return "OK\nCamera.Menu.PlayBackMode=" + playbackMode + "\n";
            case "set":
                menu.put(p, v);
                return "OK\nCamera.Menu." + p + "=" + v + "\n";
            case "stoprec":
                record = "Standby";
                return "OK\nCamera.Preview.MJPEG.status.record=" + record + "\n";
            case "format":
                if (!"ON".equals(sdCard)) return "FAIL\nno SD card\n";
                clear(card);
                if (streamStatus) udp("sd_format status=0", from);
                return "OK\n";
            case "reset":
                menu.clear();
                menu.putAll(DEFAULTS);
                return "OK\n";
            case "password":
                if (v.length() < 8 || v.length() > 63) return "FAIL\npassword must have 8 to 63 characters\n";
                wifiPassword = v;
                return "OK\n";
            case "reboot":
                record = "Recording";
                mode = "Videomode";
                streamStatus = false;
                return "OK\n";
            case "stream":
                streamStatus = "on".equals(v);
                return "OK\nstream=" + v + "\n";
            case "playback":
                if ("enter".equals(v)) record = "Standby";
                mode = "enter".equals(v) ? "Playback" : "Videomode";
                return "OK\nCamera.Preview.MJPEG.status.mode=" + mode + "\n";
            case "del":
                return new File(card, p).isFile() && new File(card, p).delete() ? "OK\n" : "FAIL\nno file " + p + "\n";
            case "cmd":
                if (v.startsWith("v10000:")) {
                    firmwareSize = Long.parseLong(v.substring(7));
                    firmware = new byte[0];
                    return "OK\n";
                }
                if (v.equals("1")) {
                    upgrades++;
                    // 升级命令：等固件收齐（最多 10 秒）再答
                    long end = System.currentTimeMillis() + 10000;
                    while (firmware.length != firmwareSize && System.currentTimeMillis() < end) {
                        try {
                            wait(20);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                    return firmware.length == firmwareSize ? "OK\nupgrade\n" : "FAIL\nfirmware " + firmware.length + "/" + firmwareSize + "\n";
                }
                return "FAIL\nunknown command " + v + "\n";
            default:
                return "FAIL\nunknown action " + action + "\n";
        }
    }

    void serveFile(HttpExchange ex, File f) throws IOException {
        if (!f.isFile()) {
            reply(ex, 404, "FAIL\nno file\n");
            return;
        }
        long len = f.length(), from = 0, to = len - 1;
        String r = lastRange = ex.getRequestHeaders().getFirst("Range");
        if (!ranges) r = null;
        if (r != null) {
            // "bytes=X-Y", "bytes=X-" and FileDownloader's "bytes=X--1"; an end past the size is clamped
            String[] s = r.substring(6).split("-", 2);
            from = Long.parseLong(s[0]);
            if (!s[1].isEmpty() && Long.parseLong(s[1]) >= 0) to = Math.min(to, Long.parseLong(s[1]));
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.sendResponseHeaders(r != null ? 206 : 200, len == 0 ? -1 : to - from + 1);
        try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(from);
            copy(Channels.newInputStream(in.getChannel()), out, to - from + 1);
        }
    }

    static void copy(InputStream in, OutputStream out, long max) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while (max > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, max))) != -1) {
            out.write(buf, 0, n);
            max -= n;
        }
    }

    static void reply(HttpExchange ex, int code, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        ex.getResponseBody().write(b);
    }

    static void clear(File dir) {
        File[] files = dir.listFiles();
        if (files != null) for (File f : files) {
            clear(f);
            f.delete();
        }
    }

    void udp(String text, InetAddress to) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket s = new DatagramSocket()) {
            s.send(new DatagramPacket(b, b.length, to, udpPort));
        }
    }

    // java stubs/dvr/standin/CameraStandIn.java <httpPort> <cardDir> <udpPort>
    public static void main(String[] a) throws IOException {
        CameraStandIn c = start(Integer.parseInt(a[0]), new File(a[1]), Integer.parseInt(a[2]));
        System.out.println("camera stand-in on 127.0.0.1:" + c.port() + ", card " + a[1] + ", UDP to port " + a[2]);
    }
}
