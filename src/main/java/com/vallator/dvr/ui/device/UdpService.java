/*
 * Owns one UDP socket held in a static field. onStartCommand opens it when none is open and starts
 * a thread that blocks in receive; closing the socket makes that thread leave its loop.
 */
package com.vallator.dvr.ui.device;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.vallator.dvr.utils.AppLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;

/**
 * 运行时在端口 dvr.udp.port（默认 49152）接收车机的 UDP 状态文字，在主线程交给 StreamListener。
 */
public class UdpService extends Service {
    private static StreamListener listener;
    private static DatagramSocket socket;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface StreamListener {
        void onStreamStatus(String text);
    }

    public static void setStreamListener(StreamListener streamListener) {
        listener = streamListener;
    }

    // false：关闭端口，接收线程随之结束
    public static void setStreamEnabled(boolean enabled) {
        // Passing true does nothing; the port opens only in onStartCommand.
        if (!enabled && socket != null) {
            socket.close();
            socket = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (socket == null) {
            try {
                // Created unbound so that address reuse is set before bind, where it takes effect;
                // the port comes from the system property, or 49152. On failure socket stays null,
                // so the next start command tries again.
                DatagramSocket s = new DatagramSocket((SocketAddress) null);
                s.setReuseAddress(true);
                s.bind(new InetSocketAddress(Integer.getInteger("dvr.udp.port", 49152)));
                socket = s;
                new Thread(() -> receive(s)).start();
            } catch (IOException e) {
                AppLog.log("udp: " + e);
            }
        }
        return START_NOT_STICKY;
    }

    private void receive(DatagramSocket s) {
        byte[] buf = new byte[1024];
        try {
            while (true) {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                s.receive(packet);
                // Datagrams longer than 1024 bytes are cut to the buffer. The text is decoded with
                // the platform default charset and copied out before buf is reused.
                String text = new String(packet.getData(), 0, packet.getLength());
                mainHandler.post(() -> {
                    // listener is read when the post runs, so a later change to it applies.
                    if (listener != null) listener.onStreamStatus(text);
                });
            }
        } catch (IOException e) {
            // 端口已关闭
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        setStreamEnabled(false);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
