package frameprocessing;

/**
 * Declares no method. The capture fragment implements it, and detectors cast it back to the
 * fragment to show instructions and hand over results.
 */
public interface FrameProcessingListener {
}
