/*
 * Finds one face per frame with the platform FaceDetector and feeds the result to a
 * CaptureDetector that counts stable frames. buildResult shrinks the frame to 320 pixels wide,
 * looks for at most one face and scales a square around it back to full-image coordinates in an
 * already completed RegionResult. processFrame waits out a 2000 ms start delay, then checks the
 * face box against the frame rect. A face inside passes the frame to isStable, and capture follows
 * once it agrees; a face outside clears the captured frames. stop shuts the base executor down and
 * cancels the FPS timer.
 */
package faceprocessing;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.FaceDetector;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import bradenex_frame.FrameUtils;

import detection.DetectionFrame;

import frameprocessing.FrameProcessingListener;

import processor.BaseFrameProcessor;
import processor.CaptureDetector;
import processor.DetectorTimer;

import region.RegionResult;

import io.bradenex.bradenex_library.R;

/**
 * Automatic selfie capture. Once a face stays inside the square frame for three frames in a row,
 * those frames, cropped to the square, are captured.
 */
public final class FaceFrameProcessor extends BaseFrameProcessor<RegionResult> {

    public final CaptureDetector<RegionResult> detector;

    public FaceFrameProcessor(Activity activity, int width, int height, FrameProcessingListener listener) {
        super(activity);
        // The 3 is the number of stable frames required. Width and height are the preview size
        // supplied by the caller.
        detector = new CaptureDetector<>(width, height, 3, listener);
    }

    @Override
    public final void stop() {
        executor.shutdown.set(true);
        isShutdown = true;
        fpsTimer.cancel();
    }

    @Override
    public final void reset() {
    }

    /**
     * The result's bounds are the face box in the bitmap, and its index the number of faces found.
     */
    @Override
    public final Task<RegionResult> buildResult(Bitmap bitmap) {
        TaskCompletionSource<RegionResult> source = new TaskCompletionSource<>();
        // FaceDetector takes RGB_565 at an even width. A 320 wide copy keeps it fast.
        float scale = bitmap.getWidth() / 320f;
        // Example: a 1280x720 frame gives a scale of 4, so the copy is 320x180.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, 320, (int) (bitmap.getHeight() / scale), false)
                .copy(Bitmap.Config.RGB_565, false);
        // An array of length 1 together with maxFaces 1 keeps only the first face found.
        FaceDetector.Face[] faces = new FaceDetector.Face[1];
        int found = new FaceDetector(small.getWidth(), small.getHeight(), 1).findFaces(small, faces);
        Rect bounds = new Rect(0, 0, 0, 0);
        if (found > 0) {
            // A square of twice the eye distance around the point between the eyes
            PointF midPoint = new PointF();
            faces[0].getMidPoint(midPoint);
            float eyesDistance = faces[0].eyesDistance();
            // Example: a midpoint of (160, 90) and an eye distance of 20 at scale 4 give the rect
            // from (560, 280) to (720, 440).
            bounds = new Rect((int) ((midPoint.x - eyesDistance) * scale), (int) ((midPoint.y - eyesDistance) * scale),
                    (int) ((midPoint.x + eyesDistance) * scale), (int) ((midPoint.y + eyesDistance) * scale));
        }
        // The full-size bitmap travels with the result, while the bounds were already scaled back
        // to its coordinates.
        source.setResult(new RegionResult(bounds, found, bitmap));
        return source.getTask();
    }

    @Override
    public final void onDetectionError(@NonNull Exception e) {
        Log.e("FaceFrameProcessor", "Face detection failed!", e);
    }

    @Override
    public final void processFrame(@NonNull RegionResult result, @NonNull Bitmap originalCameraImage) {
        CaptureDetector<RegionResult> detector = this.detector;
        // The first frame arms the same 2000 ms delay as the ID processors.
        if (!detector.started) {
            detector.lastBitmap = originalCameraImage;
            detector.started = true;
            detector.timerRunning = true;
            detector.ready = false;
            new DetectorTimer(detector, 2000L, 2000L).start();
        }
        // Frames that arrive before the delay ends are dropped without showing any instruction.
        if (!detector.ready) {
            return;
        }
        Rect frame = FrameUtils.getFrameRect(originalCameraImage.getWidth(), originalCameraImage.getHeight());
        // The whole face square must lie inside the frame rect. A square that touches past an edge
        // fails and clears the count.
        if (result.index > 0 && frame.contains(result.bounds)) {
            if (detector.isStable(new DetectionFrame(originalCameraImage, frame) {})) {
                detector.capture();
            }
        } else {
            // A missing or outside face starts the count over.
            detector.showInstruction(R.string.bradenex_live_instruction_adjust_capturing_inside_frame);
            detector.capturedImages.clear();
        }
    }
}
