package manual;

import android.graphics.Bitmap;
import android.graphics.Rect;

import detection.DetectionFrame;

/**
 * Class representing the result of ID detection
 * Includes:
 * - The bounding box of the detected ID
 * - The source frame image
 */
public final class ManualDetectionResult extends DetectionFrame {

    /**
     * Adds no state of its own. The bitmap and bounds go straight to DetectionResult.
     */
    public ManualDetectionResult(Bitmap bitmap, Rect bounds) {
        super(bitmap, bounds);
    }
}
