package manual;

import frameprocessing.FrameProcessingListener;

import processor.CaptureDetector;
import region.RegionResult;

/**
 * Capture detector working on manually detected IDs
 */
public final class ManualDetector extends CaptureDetector<RegionResult> {

    /**
     * @param width  The width of the desired capture frame
     * @param height The height of the desired capture frame
     * @param index
     * @param listener
     */
    public ManualDetector(int width, int height, int index, FrameProcessingListener listener) {
        // All behaviour comes from CaptureDetector. LegacyFrameProcessor passes its
        // checkAndGetMinId value in as index.
        super(width, height, index, listener);
    }
}
