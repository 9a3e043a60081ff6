/*
 * Frame processor for one region that holds the region's fixed width, height and index, plus a
 * mutable processed flag that starts false.
 */
package region;

import processing.FrameProcessor;

public final class RegionProcessor extends FrameProcessor<RegionResult> {
    public final int index;
    public final int width;
    public final int height;
    public boolean processed;

    public RegionProcessor(int width, int height, int index) {
        this.index = index;
        this.width = width;
        this.height = height;
        processed = false;
    }
}
