package idcard;

import frameprocessing.FrameProcessingListener;

import processor.CaptureDetector;

public final class IdDetectorOptions extends CaptureDetector<IdCardResult> {

    public IdDetectorOptions(int maxInferenceScheduleInterval, int timeoutSeconds,
                             FrameProcessingListener detectionFlowHandler) {
        // Fixes the third CaptureDetector argument at 1 and forwards the remaining values
        // unchanged.
        super(maxInferenceScheduleInterval, timeoutSeconds, 1, detectionFlowHandler);
    }
}
