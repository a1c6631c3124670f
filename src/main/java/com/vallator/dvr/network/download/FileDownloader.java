/*
 * Downloads one file over HTTP into directory/fileName, resuming from the bytes already on disk
 * with a Range header. It reports start, progress, completion and failure through a
 * DownloadListener. setListener and setUrl must be called before startDownload. startDownload
 * enqueues the request, and writeResponse writes the body on OkHttp's callback thread. A failed
 * request or an I/O error schedules startDownload again through the Handler after one second,
 * until MAX_RETRIES is reached. cancel stops the call, drops pending retries and deletes an
 * unfinished file.
 */
package com.vallator.dvr.network.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;

import com.vallator.dvr.app.DvrApp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * - 下载管理类
 */
public class FileDownloader {

    /**
     * The listener is called without a null check and, apart from onDownloadStart, from OkHttp's
     * callback thread.
     */
    private DownloadListener listener;
    private final String TAG = "DownloadUtils";
    private Context context;
    private File file;
    /**
     * This is the file offset where writing resumes. It grows as chunks are written.
     */
    private long downloadedBytes;
    private int progress;
    private String directory;
    private String fileName;
    private int lastProgress;
    private String url;
    /**
     * This flag is only stored and read through its accessors; the download path never checks it.
     */
    private boolean paused;
    private boolean downloading;// 下载状态
    //下载最大重试次数
    private final int MAX_RETRIES = 10;
    /**
     * Reset to 0 whenever a chunk is written, so the limit counts attempts since the last bytes
     * arrived.
     */
    private int retryCount;
    private Call call;
    private final String VIDEO_TAG = "download_video_tag";
    /**
     * Never cleared once set. After cancel, later attempts write nothing and report failure.
     */
    private boolean cancelled;

    /**
     * Message 0 re-runs startDownload for delayed retries. The Handler is bound to the looper of
     * the thread that created this object.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    startDownload();
                    break;
                default:
                    break;
            }
        }
    };

    public FileDownloader(Context context, String directory, String fileName) {
        this.context = context;
        this.directory = directory;
        this.fileName = fileName;
        retryCount = 0;
        call = null;
        cancelled = false;
    }

    /**
     * 是否处于关闭状态
     */
    public boolean isPaused() {
        return paused;
    }

    /**
     * 下载
     */
    public void startDownload() {
        // Incremented before the request, so the first attempt sets it to 1.
        retryCount++;
        downloading = true;
        listener.onDownloadStart();
        file = new File(directory);
        if (!file.exists()) {
            file.mkdirs();
        }
        file = new File(directory, fileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        downloadedBytes = file.length();
        // 根据上次文件下载到的地方开始下载
        if (downloadedBytes > 4 * 1024 * 1024) {
            downloadedBytes = downloadedBytes - 3 * 1024;
        }
        // Asks for at most 500 MiB past the offset. For example, offset 0 gives
        // "bytes=0-524288000".
        long breakPoint = downloadedBytes + 500 * 1024 * 1024;
        if ("D150_I6_AR_V002".equals(DvrApp.dvrIp)) {
            // For this dvrIp value the end becomes -1, so the header reads, for example,
            // "bytes=0--1".
            breakPoint = -1;
        }
        String range = String.format("bytes=%d-%d", downloadedBytes, breakPoint);
        Request request = new Request.Builder()
                .url(url)
                .header("Accept-Ranges", "bytes")
                .header("Range", range)
                .header("Connection", "close")
                .get()
                .tag(VIDEO_TAG)
                .build();
        // Each attempt uses a new client. The Call is kept so that cancel can stop it.
        call = new OkHttpClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "down video file error " + retryCount);
                // 尝试重新下载
                if (retryCount >= MAX_RETRIES || cancelled) {
                    // 下载失败处理
                    listener.onDownloadFailed();
                    downloading = false;
                    return;
                }
                // Retries one second later; message 0 calls startDownload again.
                handler.sendEmptyMessageDelayed(0, 1000);
            }

            @Override
            public void onResponse(Call call, Response response) {
                Log.e(TAG, "down video file onResponse");
                writeResponse(response, file);
            }
        });
    }

    /**
     * 获取链接
     */
    public String getUrl() {
        return url;
    }

    /**
     * 是否下载
     */
    public boolean isDownloading() {
        return downloading;
    }

    /**
     * 下载成功后 的 处理
     */
    private void writeResponse(Response response, File file) {
        InputStream is = null;
        byte[] buff = new byte[1024];
        int len;
        RandomAccessFile fos = null;
        try {
            // "rw" mode keeps the existing content, so bytes before the offset are preserved.
            fos = new RandomAccessFile(file, "rw");
            ResponseBody body = response.body();
            // 200 means the server ignored Range and sends the whole file, so it is written from the
            // start.
            if (response.code() == 200) {
                downloadedBytes = 0;
            }
            // Gives the total used for progress. For example, offset 1,000 plus 9,000 bytes in the
            // body gives 10,000.
            long contentLength = downloadedBytes + body.contentLength();
            Log.i(TAG, "文件大小：" + contentLength);
            // Other status codes write nothing and report failure.
            if (response.code() == 200 || response.code() == 206) {
                fos.seek(downloadedBytes);//  这是  根据上次文件下载到的地方开始下载
                is = body.byteStream();
                len = is.read(buff);
                while (len != -1) {
                    if (cancelled) {
                        break;
                    }
                    fos.write(buff, 0, len);
                    downloadedBytes += len;
                    len = is.read(buff);
                    // Computed in float. For example, 2,500 of 10,000 gives 25. The listener hears
                    // only when the value changes.
                    progress = (int) ((downloadedBytes * 1f / contentLength) * 100);
                    if (lastProgress != progress) {
                        Log.i(TAG, "已下载字节：" + downloadedBytes + "-----" + progress + "%");
                        listener.onProgress(progress);
                    }
                    // Any written chunk restores the full retry budget.
                    retryCount = 0;
                    lastProgress = progress;
                }
                if (!cancelled) {
                    // Reaching end of stream without cancel counts as success. lastProgress is
                    // reset for any later download.
                    progress = 100;
                    lastProgress = 0;
                    listener.onProgress(progress);
                    //清理重试次数
                    retryCount = 0;
                    downloading = false;
                    listener.onDownloadComplete();
                } else {
                    listener.onDownloadFailed();
                    downloading = false;
                }

            } else {
                // Other status codes only close the body here.
                body.close();
                listener.onDownloadFailed();
                downloading = false;
            }
        } catch (FileNotFoundException e) {
            //文件没有下载正确
            Log.e(TAG, e.getMessage());
            // There is no retry on this path.
            listener.onDownloadFailed();
            downloading = false;
        } catch (IOException e) {
            Log.e(TAG, "重新下载===>" + retryCount);
            // 尝试重新下载
            if (retryCount >= MAX_RETRIES || cancelled) {
                // 下载失败处理
                listener.onDownloadFailed();
                downloading = false;
                return;
            }
            handler.sendEmptyMessageDelayed(0, 1000);
        } finally {
            // Both streams are closed on every path, including the early return above.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 设置回调
     */
    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * 设置链接
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * 取消下载
     */
    public void cancel() {
        // The write loop and both retry paths check this flag, so a running transfer stops at its
        // next chunk.
        cancelled = true;
        // 取消等待中的重试
        handler.removeMessages(0);
        if (call != null) {
            call.cancel();
        }
        file = new File(directory, fileName);
        // A file whose progress reached 100 is kept; otherwise the partial file is removed.
        if (progress < 100 && file.exists()) {
            file.delete();
        }
    }

    public void setPaused(boolean paused) {
        // Only stored here; nothing in this class acts on it.
        this.paused = paused;
    }
}
