package legacyprocessing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import frameprocessing.FrameProcessingListener;

import manual.ManualDetectionResult;
import manual.ManualDetector;

import processor.BaseFrameProcessor;
import processor.CaptureDetector;
import processor.DetectorTimer;

import region.RegionProcessor;
import region.RegionResult;

/**
 * Manual capture path. Each frame gets a fixed frame centred on the bitmap, and ManualDetector
 * decides when that frame is stable enough to capture.
 */
public final class LegacyFrameProcessor extends BaseFrameProcessor {

    public final ManualDetector manualDetector;
    public final RegionProcessor detector;

    public LegacyFrameProcessor(Context context, int width, int height, int frameCount, int index, boolean flipImage, FrameProcessingListener listener) {
        super(context);

        manualDetector = new ManualDetector(width, height, frameCount, listener);
        detector = new RegionProcessor(width, height, index);
    }

    /**
     * Stop and reset the state of detector
     */
    @Override
    public final void stop() {
        // The executor is flagged to shut down before the statistics are cleared. The minimums go
        // back to Long.MAX_VALUE so that the next measured time becomes the new minimum.
        executor.shutdown.set(true);
        isShutdown = true;
        numRuns = 0;
        totalFrameMs = 0L;
        minFrameMs = Long.MAX_VALUE;
        totalDetectorMs = 0L;
        minDetectorMs = Long.MAX_VALUE;
        fpsTimer.cancel();
    }

    @Override
    public final void reset() {
    }

    @Override
    public final Task<RegionResult> buildResult(Bitmap bitmap) {
        TaskCompletionSource<RegionResult> source = new TaskCompletionSource<>();
        RegionResult idResponse;
        // A disabled detector or a missing bitmap gives an empty rect and no bitmap. processFrame
        // skips zero-sized bounds, so no capture follows.
        if (!detector.processed || bitmap == null) {
            idResponse = new RegionResult(new Rect(0, 0, 0, 0), detector.index, null);
        } else {
            // Fixed frame centred on the bitmap
            int centerX = bitmap.getWidth() / 2;
            int centerY = bitmap.getHeight() / 2;
            int halfWidth = detector.width / 2;
            int halfHeight = detector.height / 2;
            // Example: a 1000x800 bitmap with an 800x600 frame gives (100, 100, 900, 700). The
            // rect is not clipped, so a frame larger than the bitmap gets negative edges. Odd
            // frame sizes lose one pixel to integer division.
            Rect bounds = new Rect(centerX - halfWidth, centerY - halfHeight, halfWidth + centerX, halfHeight + centerY);
            idResponse = new RegionResult(bounds, detector.index, bitmap);
        }
        source.setResult(idResponse);
        return source.getTask();
    }

    @Override
    public final void onDetectionError(@NonNull Exception e) {
        Log.e("ManualDetectorProcessor", "ID detection failed!", e);
    }

    @Override
    public final void processFrame(@NonNull Object object, @NonNull Bitmap mostRecentBitmap) {
        RegionResult idResponse = (RegionResult) object;
        // On the first frame only, keep the bitmap and arm a 2000 ms timer. ready is cleared here,
        // so the checks below are skipped until it is set again. timerRunning stops a second timer
        // from starting while one is pending.
        if (!manualDetector.started) {
            manualDetector.lastBitmap = mostRecentBitmap;
            manualDetector.started = true;
            long delay = 2000L;
            if (!manualDetector.timerRunning) {
                manualDetector.timerRunning = true;
                manualDetector.ready = false;
                new DetectorTimer(manualDetector, delay, delay).start();
            }
        }
        Rect bounds;
        if (manualDetector.ready && idResponse != null && (bounds = idResponse.bounds) != null
                && bounds.width() != 0 && bounds.height() != 0) {
            // For idType 1 only, the bounds go through insetRect with 0.2 factors before the
            // stability check.
            if (idResponse.index == 1) {
                bounds = CaptureDetector.insetRect(bounds, 0.2F, 0.2F);
            }
            boolean proceed;
            // The first usable frame only arms the 500 ms stabilising timer and clears ready.
            // Capture is considered only on later frames, once stabilizing is already set.
            if (!manualDetector.stabilizing) {
                manualDetector.stabilizing = true;
                long delay = 500L;
                if (!manualDetector.timerRunning) {
                    manualDetector.timerRunning = true;
                    manualDetector.ready = false;
                    new DetectorTimer(manualDetector, delay, delay).start();
                }
                proceed = false;
            } else {
                proceed = true;
            }
            // capture() runs only when isStable accepts this frame's bitmap and bounds.
            if (proceed && manualDetector.isStable(new ManualDetectionResult(idResponse.bitmap, bounds))) {
                manualDetector.capture();
            }
        }
    }
}
