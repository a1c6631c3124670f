/*
 * A started service that sends a heartbeat to the device every 2 seconds through WifiApi.heartbeat
 * and only logs the replies. onStartCommand schedules the timer, and the null checks let only the
 * first start schedule a task until stopHeartbeat clears it. onDestroy cancels the timer, then
 * reads the shared DvrApp flags: it clears DvrApp.heartIntent and, if the app is in the
 * foreground, finishes every activity, but only when keepHeartAlive is set.
 */
package com.vallator.dvr.ui.device;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.vallator.dvr.app.DvrApp;
import com.zhy.http.okhttp.callback.StringCallback;

import dvr.oneed.com.ait_wifi_lib.api.WifiApi;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

public class HeartService extends Service {
    /**
     * Both timer and timerTask are null while no heartbeat is running; startHeartbeat creates them
     * and stopHeartbeat sets them back to null.
     */
    private Timer timer;

    private TimerTask timerTask;
    private static final String TAG = "HeartService";

    private void sendHeartbeat(final Context context) {
        WifiApi.getInstance().heartbeat(context, 1, new StringCallback() {
            @Override
            public void onResponse(String response) {
                Log.i(TAG, "onResponse: 心跳-------" + DvrApp.keepHeartAlive + "--------" + response);
            }

            @Override
            public void onError(Call call, Exception e) {
                Log.i(TAG, "onError: 心跳错误-" + DvrApp.keepHeartAlive + "--" + e.getMessage());
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so this service can only be used by starting it; bindService
        // would make this throw.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopHeartbeat();
        try {
            // heartIntent is cleared only when keepHeartAlive is also set; otherwise it stays as
            // it was.
            if (DvrApp.heartIntent != null && DvrApp.keepHeartAlive) {
                DvrApp.heartIntent = null;
            }
            // The app's activities are closed only if it is in the foreground and keepHeartAlive
            // is set.
            if (DvrApp.inForeground && DvrApp.keepHeartAlive) {
                DvrApp.finishAllActivities();
                Log.i(TAG, "app销毁");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG, "onDestroy: 心跳销毁");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Calling this again while a task is scheduled does nothing, because startHeartbeat checks
        // timerTask for null.
        startHeartbeat(this);
        return super.onStartCommand(intent, flags, startId);
    }

    private void startHeartbeat(final Context context) {
        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    sendHeartbeat(context);
                }
            };
            // A delay of 0 sends the first heartbeat at once, then one every 2000 ms on the
            // Timer's own thread.
            timer.schedule(timerTask, 0L, 2000L);
            Log.e(TAG, "心跳2秒每次");
        }
    }

    private void stopHeartbeat() {
        if (timer != null) {
            // A cancelled Timer cannot schedule again, so it is set to null and startHeartbeat
            // builds a new one next time.
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }
}
