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
     * @param frameCount Frames needed for one capture
     * @param listener
     */
    public ManualDetector(int width, int height, int frameCount, FrameProcessingListener listener) {
        // All behaviour comes from CaptureDetector.
        super(width, height, frameCount, listener);
    }
}
