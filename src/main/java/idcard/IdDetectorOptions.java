package idcard;

import frameprocessing.FrameProcessingListener;

import processor.CaptureDetector;

public final class IdDetectorOptions extends CaptureDetector<IdCardResult> {

    public IdDetectorOptions(int width, int height, FrameProcessingListener listener) {
        // Fixes the third CaptureDetector argument at 1 and forwards the remaining values
        // unchanged.
        super(width, height, 1, listener);
    }
}
