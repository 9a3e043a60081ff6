/*
 * Holds an image bitmap and a rectangle as final references, for concrete frame subclasses to
 * extend.
 */
package detection;

import android.graphics.Bitmap;
import android.graphics.Rect;

abstract public class DetectionFrame {
    public final Bitmap image;
    public final Rect region;

    public DetectionFrame(Bitmap image, Rect region) {
        this.image = image;
        this.region = region;
    }
}
