package imaging;

/**
 * Size and rotation of one NV21 camera frame. The rotation is in degrees and turns the frame
 * upright.
 */
public final class FrameMetadata {
    public final int width;
    public final int height;
    public final int rotation;

    public FrameMetadata(int width, int height, int rotation) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }
}
