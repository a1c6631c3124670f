// Replacement for the camera Wi-Fi library's WifiApi, written from the app's callers: each call is one
// HTTP request to the camera (protocol of dvr.standin.CameraStandIn), the reply handed over on the main thread.
package dvr.oneed.com.ait_wifi_lib.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import dvr.oneed.com.ait_wifi_lib.common.WifiCodes;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;

public class WifiApi {
    private static final WifiApi INSTANCE = new WifiApi();

    public interface UploadListener {
        void onProgress(int percent);
    }

    public static WifiApi getInstance() {
        return INSTANCE;
    }

    // 相机地址 "host:port"，由系统属性 dvr.camera 设置
    private static String base() {
        return "http://" + System.getProperty("dvr.camera", "192.168.10.1");
    }

    private void cgi(StringCallback cb, Object tag, String action, String property, String value) {
        HttpUrl.Builder url = HttpUrl.get(base() + "/cgi-bin/Config.cgi").newBuilder().addQueryParameter("action", action);
        if (property != null) url.addQueryParameter("property", property);
        if (value != null) url.addQueryParameter("value", value);
        send(new Request.Builder().url(url.build()).tag(tag).build(), cb);
    }

    private void send(Request request, final StringCallback cb) {
        OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(cb, call, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    deliver(cb, call, body.string(), null);
                } catch (IOException e) {
                    deliver(cb, call, null, e);
                }
            }
        });
    }

    private static void deliver(final StringCallback cb, final Call call, final String text, final Exception e) {
        if (cb == null) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (e == null) cb.onResponse(text);
            else cb.onError(call, e);
            cb.onAfter();
        });
    }

    public void requestDeviceInfo(Context context, StringCallback cb) {
        cgi(cb, null, "info", null, null);
    }

    public void requestDeviceStatus(Context context, StringCallback cb) {
        cgi(cb, null, "status", null, null);
    }

    public void heartbeat(Context context, int n, StringCallback cb) {
        cgi(cb, "heartbeat", "heartbeat", null, String.valueOf(n));
    }

    public void stopRecording(Context context, StringCallback cb) {
        cgi(cb, null, "stoprec", null, null);
    }

    public void setParam(Context context, String key, String value, StringCallback cb) {
        cgi(cb, null, "set", key, value);
    }

    public void getRearStatus(Context context, StringCallback cb) {
        cgi(cb, null, "rear", null, null);
    }

    public void formatSdCard(Context context, StringCallback cb) {
        cgi(cb, null, "format", null, null);
    }

    public void factoryReset(Context context, StringCallback cb) {
        cgi(cb, null, "reset", null, null);
    }

    public void setWifiPassword(Context context, String pwd, StringCallback cb) {
        cgi(cb, null, "password", null, pwd);
    }

    public void reboot(Context context, StringCallback cb) {
        cgi(cb, null, "reboot", null, null);
    }

    public void startStreamStatus(Context context, StringCallback cb) {
        cgi(cb, null, "stream", null, "on");
    }

    public void stopStreamStatus(Context context, StringCallback cb) {
        cgi(cb, null, "stream", null, "off");
    }

    public void enterPlayback(Context context, StringCallback cb) {
        cgi(cb, null, "playback", null, "enter");
    }

    public void exitPlayback(Context context, StringCallback cb) {
        cgi(cb, null, "playback", null, "exit");
    }

    public void deleteFile(Context context, String path, StringCallback cb) {
        cgi(cb, null, "del", path, null);
    }

    public void queryPlaybackMode(Context context, StringCallback cb) {
        cgi(cb, null, "playbackmode", null, null);
    }

    public void sendCommand(Context context, String cmd, StringCallback cb) {
        cgi(cb, null, "cmd", null, cmd);
    }

    /** 上传固件：写出时报告 1..99，相机确认收到后报告 100（均在主线程） */
    public void uploadFile(String path, Context context, final UploadListener listener) {
        final File file = new File(path);
        RequestBody body = new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.get("application/octet-stream");
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                byte[] buf = new byte[8192];
                long done = 0;
                int n, last = 0;
                try (InputStream in = new FileInputStream(file)) {
                    while ((n = in.read(buf)) != -1) {
                        sink.write(buf, 0, n);
                        done += n;
                        final int p = (int) (done * 99 / file.length());
                        if (p != last) {
                            last = p;
                            new Handler(Looper.getMainLooper()).post(() -> listener.onProgress(p));
                        }
                    }
                }
            }
        };
        send(new Request.Builder().url(base() + "/cgi-bin/upload").post(body).build(), new StringCallback() {
            @Override
            public void onResponse(String response) {
                if (response.contains(WifiCodes.SUCCESS)) listener.onProgress(100);
            }

            @Override
            public void onError(Call call, Exception e) {
            }
        });
    }
}
