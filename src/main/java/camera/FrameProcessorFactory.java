package camera;

/**
 * Has no fields or methods. CaptureViewModel builds its processors itself.
 */
public final class FrameProcessorFactory {
}
