package manual;

import detection.IdDetection;

import processor.CaptureDetector;
import processor.DetectionListener;

/**
 * Capture detector working on manually detected IDs
 */
public final class ManualDetector extends CaptureDetector<IdDetection> {

    /**
     * @param width  The width of the desired capture frame
     * @param height The height of the desired capture frame
     * @param index
     * @param listener
     */
    public ManualDetector(int width, int height, int index, DetectionListener listener) {
        // All behaviour comes from CaptureDetector. ManualDetectorProcessor passes its
        // checkAndGetMinId value in as index.
        super(width, height, index, listener);
    }
}
