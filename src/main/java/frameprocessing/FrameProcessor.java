package frameprocessing;

import imaging.FrameMetadata;

import java.nio.ByteBuffer;

/**
 * Receives the camera frames of a CameraSource.
 */
public interface FrameProcessor {
    /**
     * Called on the main thread with one NV21 frame.
     */
    void process(ByteBuffer data, FrameMetadata frameMetadata);

    /**
     * Called when the camera source drops or releases this processor.
     */
    void stop();
}
