/*
 * Holds one frame processor's capture state and finishes its capture. isStable keeps each accepted
 * DetectionFrame until frameCount are kept. capture then crops every kept frame to its region and
 * hands a CaptureResult to the CaptureFragment's result listener. The public flags are shared
 * state: DetectorTimer clears timerRunning and sets ready when its delay ends, and capture clears
 * ready. The listener must be a CaptureFragment, because showInstruction and capture cast it.
 */
package processor;

import android.graphics.Bitmap;
import android.graphics.Rect;

import bradenex_frame.FrameUtils;

import camera.InstructionTimer;

import camera.CaptureFragment;

import detection.DetectionFrame;

import frameprocessing.FrameProcessingListener;

import io.bradenex.bradenex_library.capture.CaptureResult;

import java.util.ArrayList;

/**
 * Capture state of one processor: the delays between frames, the frames captured so far, and the
 * hand-over of the result. The listener is the capture fragment.
 */
public class CaptureDetector<T> {
    /**
     * The desired capture frame size
     */
    public final int width;
    public final int height;
    /**
     * Frames needed for one capture
     */
    public final int frameCount;
    public final FrameProcessingListener listener;
    /**
     * Grows only through isStable, in arrival order. capture reads it in that order and takes its
     * last element as the raw image.
     */
    public final ArrayList<DetectionFrame> capturedImages = new ArrayList<>();

    /**
     * Set by the first frame, which lastBitmap keeps.
     */
    public boolean started;
    public Bitmap lastBitmap;
    /**
     * Frames are checked only while ready. A DetectorTimer sets it when its delay ends.
     */
    public boolean ready;
    public boolean timerRunning;
    /**
     * Set by the first usable frame, which starts the stabilising delay.
     */
    public boolean stabilizing;

    public CaptureDetector(int width, int height, int frameCount, FrameProcessingListener listener) {
        this.width = width;
        this.height = height;
        this.frameCount = frameCount;
        this.listener = listener;
    }

    /**
     * Grows the rect by xFactor of its width and yFactor of its height, half on each side.
     */
    public static Rect insetRect(Rect rect, float xFactor, float yFactor) {
        // Dividing by 2 splits the growth between both sides, and the int cast truncates. For
        // example, a 100 by 60 rect with factors 0.2 and 0.1 gives dx 10 and dy 3, so it grows to
        // 120 by 66. Negative factors shrink it.
        int dx = (int) (rect.width() * xFactor / 2);
        int dy = (int) (rect.height() * yFactor / 2);
        return new Rect(rect.left - dx, rect.top - dy, rect.right + dx, rect.bottom + dy);
    }

    /**
     * A rect smaller than the desired capture frame would give a smaller capture.
     */
    public final boolean shouldDiscard(Rect rect) {
        // Either side being short discards the rect: with a 640 by 480 capture size, a 700 by 400
        // rect is discarded for its height. Sides equal to the capture size pass.
        return rect.width() < width || rect.height() < height;
    }

    /**
     * Keeps the frame and reports whether frameCount frames are kept.
     */
    public final boolean isStable(DetectionFrame frame) {
        capturedImages.add(frame);
        // The frame is kept even when the answer is false. With frameCount 3, the third call is
        // the first to return true.
        return capturedImages.size() >= frameCount;
    }

    /**
     * Shows the instruction for two seconds, unless one is already showing.
     */
    public final void showInstruction(int resId) {
        // A listener of any other type makes this cast throw ClassCastException.
        CaptureFragment fragment = (CaptureFragment) listener;
        if (!fragment.capturing) {
            fragment.capturing = true;
            fragment.liveInstructionsView.setText(resId);
            fragment.captureTimer = new InstructionTimer(fragment);
            fragment.captureTimer.start();
        }
    }

    /**
     * Crops every kept frame to its region and hands the result to the fragment's result
     * listener. The last frame's full image is the raw image.
     */
    public final void capture() {
        // ready stays false, so frames still in flight capture nothing more.
        ready = false;
        CaptureFragment fragment = (CaptureFragment) listener;
        ArrayList<Bitmap> frames = new ArrayList<>();
        for (DetectionFrame frame : capturedImages) {
            frames.add(FrameUtils.cropBitmap(frame.image, frame.region));
        }
        fragment.pauseNotified = true;
        // get(size - 1) needs at least one kept frame; on an empty list it throws
        // IndexOutOfBoundsException.
        fragment.resultListener.onCaptured(new CaptureResult(fragment.captureType, frames, capturedImages.get(capturedImages.size() - 1).image));
    }
}
