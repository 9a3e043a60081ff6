package processor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import imaging.BitmapUtils;
import imaging.FrameMetadata;

import frameprocessing.FrameProcessor;

import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Turns each camera frame into a bitmap and runs buildResult on a background thread. The result
 * goes to processFrame and a failure to onDetectionError, both on the main thread. Frames that
 * arrive while one is in work are dropped.
 */
public abstract class BaseFrameProcessor<T> implements FrameProcessor {

    /**
     * Runs commands on a shared background pool until shutdown is set.
     */
    public static final class ScopedExecutor implements Executor {
        private static final ExecutorService POOL = Executors.newCachedThreadPool();
        public final AtomicBoolean shutdown = new AtomicBoolean(false);

        @Override
        public void execute(@NonNull Runnable command) {
            POOL.execute(() -> {
                if (!shutdown.get()) command.run();
            });
        }
    }

    public final ScopedExecutor executor;
    public final Executor mainExecutor;
    public boolean isShutdown;
    public boolean processing;

    /**
     * Latency stats, logged once a second by fpsTimer
     */
    public int numRuns;
    public long totalFrameMs;
    public long minFrameMs;
    public long totalDetectorMs;
    public long minDetectorMs;
    public final Timer fpsTimer;

    public BaseFrameProcessor(Context context) {
        executor = new ScopedExecutor();
        mainExecutor = ContextCompat.getMainExecutor(context);
        minFrameMs = Long.MAX_VALUE;
        minDetectorMs = Long.MAX_VALUE;
        fpsTimer = new Timer(true);
        fpsTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (numRuns > 0) {
                    Log.d("BaseFrameProcessor", "Runs: " + numRuns + ", frame latency avg/min: " + totalFrameMs / numRuns + "/" + minFrameMs
                            + " ms, detector latency avg/min: " + totalDetectorMs / numRuns + "/" + minDetectorMs + " ms");
                }
            }
        }, 1000, 1000);
    }

    @Override
    public final void process(ByteBuffer data, FrameMetadata frameMetadata) {
        if (isShutdown || processing) return;
        processing = true;
        final long frameStartMs = SystemClock.elapsedRealtime();
        executor.execute(() -> {
            final Bitmap bitmap = BitmapUtils.yuvToBitmap(data, frameMetadata);
            final long detectorStartMs = SystemClock.elapsedRealtime();
            Task<T> task;
            try {
                task = buildResult(bitmap);
            } catch (Exception e) {
                task = Tasks.forException(e);
            }
            final long detectorMs = SystemClock.elapsedRealtime() - detectorStartMs;
            task.addOnCompleteListener(mainExecutor, result -> {
                processing = false;
                if (isShutdown) return;
                if (!result.isSuccessful()) {
                    onDetectionError(result.getException());
                    return;
                }
                long frameMs = SystemClock.elapsedRealtime() - frameStartMs;
                numRuns++;
                totalFrameMs += frameMs;
                minFrameMs = Math.min(minFrameMs, frameMs);
                totalDetectorMs += detectorMs;
                minDetectorMs = Math.min(minDetectorMs, detectorMs);
                processFrame(result.getResult(), bitmap);
            });
        });
    }

    public abstract void reset();

    /**
     * Runs on the background thread. The bitmap is null when the frame could not be converted.
     */
    public abstract Task<T> buildResult(Bitmap bitmap);

    public abstract void onDetectionError(@NonNull Exception e);

    public abstract void processFrame(@NonNull T result, @NonNull Bitmap mostRecentBitmap);
}
