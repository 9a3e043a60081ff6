/*
 * Detection result that pairs a rectangle and a bitmap with an integer index. All three are fixed
 * at construction.
 */
package region;

import android.graphics.Bitmap;
import android.graphics.Rect;

public final class RegionResult extends detection.DetectionResult {
    public final int index;
    public final Bitmap bitmap;
    public final Rect bounds;

    public RegionResult(Rect bounds, int index, Bitmap bitmap) {
        this.index = index;
        this.bitmap = bitmap;
        this.bounds = bounds;
    }
}
