/*
 * Detection result that carries a single rectangle, set once in the constructor.
 */
package idcard;

import android.graphics.Rect;

public final class IdCardResult extends detection.DetectionResult {

    public final Rect bounds;

    public IdCardResult(Rect bounds) {
        this.bounds = bounds;
    }

}
