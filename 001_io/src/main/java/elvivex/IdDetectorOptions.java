package elvivex;

import bradenex_detection.DetectionFlowHandler;
import bradenex_detection.DetectorOptions;

import bradenex_idmodel.IdDetectionResult;

public final class IdDetectorOptions extends DetectorOptions<IdDetectionResult> {

    public IdDetectorOptions(int maxInferenceScheduleInterval, int timeoutSeconds,
                             DetectionFlowHandler detectionFlowHandler) {
        // Fixes the third DetectorOptions argument at 1 and forwards the remaining values
        // unchanged.
        super(maxInferenceScheduleInterval, timeoutSeconds, 1, detectionFlowHandler);
    }
}
