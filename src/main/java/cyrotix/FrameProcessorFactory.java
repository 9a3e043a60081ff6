package cyrotix;

/**
 * Has no fields or methods. CyroTixViewModel builds its processors itself.
 */
public final class FrameProcessorFactory {
}
