/*
 * Sends a string as a text/plain request body and reports upload progress through a shared
 * UploadProgressTracker. The constructor adds the body's size to the tracker's total. writeTo
 * copies the bytes to the sink in chunks, adds the new bytes to the tracker's count and sets its
 * percent. It then queues the tracker's notifier on the main thread unless one is already queued.
 */
package bradenex_service;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

public final class ProgressFileBody extends RequestBody {
    public final String contentType = "text/plain";
    public final String content;
    public final UploadProgressTracker tracker;

    public ProgressFileBody(String content, UploadProgressTracker tracker) {
        this.content = content;
        this.tracker = tracker;

        // The size is counted at construction, before any write, so the total already includes
        // this body.
        tracker.addTotalBytes(content.getBytes().length);
    }

    @Override
    public final MediaType contentType() {
        return MediaType.parse(contentType);
    }

    @Override
    public final long contentLength() {
        // This is the byte length, not the char length, and it must match what writeTo sends.
        return content.getBytes().length;
    }

    @Override
    public final void writeTo(BufferedSink sink) throws IOException {
        // The content is encoded in the constructor, in contentLength and here, each time with the
        // same charset, so all three lengths agree.
        try (ByteArrayInputStream is = new ByteArrayInputStream(content.getBytes())) {

            // The chunk size sets how often progress is updated.
            byte[] buffer = new byte[2048];

            long uploaded = 0;
            // Each write of a body counts from its start.
            tracker.lastPosition = 0;
            int read;
            // read returns -1 only at the end of the bytes. Example: a 5000-byte body is written
            // as chunks of 2048, 2048 and 904.
            while ((read = is.read(buffer)) != -1) {
                uploaded += read;
                sink.write(buffer, 0, read);

                // update progress
                if (uploaded > tracker.lastPosition) {
                    // count only bytes beyond the last recorded position
                    tracker.uploadedBytes += uploaded - tracker.lastPosition;
                }

                // The position moves with the write, so the next chunk counts only its own bytes.
                tracker.lastPosition = uploaded;

                // Progress is set after this chunk is written. Example: a 5000-byte total with
                // uploaded at 4096 gives ceil(81.92) = 82. A body written again, as the logging
                // interceptor does, is counted again, so the percent stops at 100.
                tracker.percent = Math.min(100, (int) Math.ceil(100.0f * tracker.uploadedBytes / tracker.totalBytes));

                if (!tracker.notifyPending) {
                    tracker.notifyPending = true;
                    // At most one notifier is queued at a time.
                    tracker.handler.post(tracker.notifier);
                }
            }
        }
    }
}
