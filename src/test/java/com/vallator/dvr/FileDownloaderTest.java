/*
 * Drives FileDownloader against a file served by the camera and counts its DownloadListener
 * callbacks in fields, which the tests poll through waitFor. Each run writes seeded random data to
 * the camera card and a prefix of it as the local partial file, then starts the download.
 */
package com.vallator.dvr;

import static android.os.Looper.getMainLooper;
import static java.time.Duration.ofSeconds;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.vallator.dvr.network.download.DownloadListener;
import com.vallator.dvr.network.download.FileDownloader;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Random;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class FileDownloaderTest extends CameraTestBase implements DownloadListener {
    /**
     * volatile so counts written by callbacks are seen by the waitFor polling.
     */
    volatile int starts, progress, done, failed;
    boolean cancel;
    FileDownloader d;
    File f;
    /**
     * 4 MiB plus 8 KiB, so a partial file of 4 MiB + 5000 bytes still lies before the end.
     */
    byte[] src = new byte[(4 << 20) + 8192];

    public void onDownloadStart() {
        starts++;
    }

    public void onProgress(int p) {
        progress = p;
        // With cancel set, the first progress report cancels the download.
        if (cancel) d.cancel();
    }

    public void onDownloadComplete() {
        done++;
    }

    public void onDownloadFailed() {
        failed++;
    }

    void start(int part) throws Exception {
        // Seeding with part makes the data repeat across runs for the same part.
        new Random(part).nextBytes(src);
        Files.write(new File(camera.card, "SD/Picture/x").toPath(), src);
        f = new File(tmp.newFolder(), "x");
        Files.write(f.toPath(), Arrays.copyOf(src, part));
        d = new FileDownloader(RuntimeEnvironment.getApplication(), f.getParent(), "x");
        d.setListener(this);
        d.setUrl("http://127.0.0.1:" + camera.port() + "/SD/Picture/x");
        d.startDownload();
    }

    @Test // downloads with progress to 100, resuming a partial file from its length (past 4 MiB: 3 KiB earlier);
    // a camera that ignores Range sends the whole file, which is written from the start
    public void downloadAndResume() throws Exception {
        for (int part : new int[] {0, 1000, (4 << 20) + 5000}) {
            done = progress = 0;
            start(part);
            waitFor(() -> done == 1);
            assertEquals(100, progress);
            // For part 1000 the expected Range is "bytes=1000-"; for part 4194304 + 5000 = 4199304
            // it is 4199304 - 3072 = 4196232.
            assertTrue(camera.lastRange, camera.lastRange.startsWith("bytes=" + (part > 4 << 20 ? part - 3072 : part) + "-"));
            assertArrayEquals(src, Files.readAllBytes(f.toPath()));
        }
        // With ranges off the camera sends the whole file, and the local file must equal src, not
        // the prefix followed by the full file.
        camera.ranges = false;
        done = 0;
        start(1000);
        waitFor(() -> done == 1);
        assertArrayEquals(src, Files.readAllBytes(f.toPath()));
    }

    @Test // a missing file (404) fails at once; no camera: onDownloadFailed after 10 attempts one second apart, then no more
    public void failsAfterRetries() throws Exception {
        d = new FileDownloader(RuntimeEnvironment.getApplication(), tmp.newFolder().getPath(), "y");
        d.setListener(this);
        d.setUrl("http://127.0.0.1:" + camera.port() + "/SD/Picture/none");
        d.startDownload();
        waitFor(() -> failed == 1);
        assertFalse(d.isDownloading());
        starts = failed = 0;
        camera.stop();
        start(10);
        waitFor(() -> {
            // Each poll advances the looper clock by one second, releasing the next scheduled
            // retry.
            shadowOf(getMainLooper()).idleFor(ofSeconds(1));
            return failed == 1;
        });
        // Five more idle seconds show that no eleventh attempt follows.
        shadowOf(getMainLooper()).idleFor(ofSeconds(5));
        assertEquals(10, starts);
        assertEquals(0, done);
    }

    @Test // cancel during a download, or while a retry waits, deletes the partial file and downloads no more
    public void cancelDeletes() throws Exception {
        cancel = true;
        start(10);
        waitFor(() -> failed == 1);
        assertTrue(progress < 100);
        assertFalse(f.exists());
        assertEquals(0, done);
        cancel = false;
        starts = 0;
        camera.stop();
        start(10);
        // Waits until a retry is scheduled on the main looper, so the cancel below happens while
        // it waits.
        waitFor(() -> !Duration.ZERO.equals(shadowOf(getMainLooper()).getNextScheduledTaskTime()));
        d.cancel();
        shadowOf(getMainLooper()).idleFor(ofSeconds(2));
        assertEquals(1, starts);
        assertFalse(f.exists());
    }
}
