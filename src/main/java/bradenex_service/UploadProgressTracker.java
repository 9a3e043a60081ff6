/*
 * Collects byte counts from one or more ProgressFileBody writes and turns them into percent
 * callbacks on the main thread. Bodies update uploadedBytes, lastPosition and percent while
 * writing, then post notifier. ProgressNotifier reports the percent only when it has changed and
 * calls onUploadingDone once the percent is 100.
 */
package bradenex_service;

import android.os.Handler;
import android.os.Looper;

import io.bradenex.bradenex_library.api.callbacks.ProgressCallback;

/**
 * One tracker can be shared by several bodies; totalBytes sums their sizes so the percent covers
 * them all.
 */
public final class UploadProgressTracker {
    public final int uploadId;
    public final ProgressCallback callback;
    public long totalBytes;
    public long uploadedBytes;
    /**
     * Bytes of the body being written that are counted so far; each writeTo starts it again at 0.
     */
    public long lastPosition;
    public volatile int percent;
    /**
     * The percent last passed to the callback; the notifier compares the current percent with it.
     */
    public int lastPercent;
    public final Handler handler;
    /**
     * volatile, so the set made by the writing thread and the clear made on the main thread are
     * both seen.
     */
    public volatile boolean notifyPending;
    public final ProgressNotifier notifier;

    public UploadProgressTracker(int uploadId, ProgressCallback callback) {
        this.uploadId = uploadId;
        this.callback = callback;
        lastPercent = 0;
        lastPosition = 0;
        percent = 0;
        // Posting to the main looper makes the callbacks run on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        notifyPending = false;
        notifier = new ProgressNotifier();
    }

    public final void addTotalBytes(int bytes) {
        totalBytes += bytes;
    }

    public final class ProgressNotifier implements Runnable {
        @Override
        public final void run() {
            // Cleared before the percent is read, so a write after this read posts again; until
            // then, updates share one post.
            notifyPending = false;
            // Only changes are reported. onUploadingDone fires once, when the percent first
            // reaches exactly 100.
            if (percent != lastPercent) {
                lastPercent = percent;

                callback.onUploadProgress(uploadId, lastPercent);

                if (lastPercent == 100) {
                    callback.onUploadingDone(uploadId);
                }
            }
        }
    }
}
