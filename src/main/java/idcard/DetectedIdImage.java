/*
 * Pairs a full bitmap with a rectangle, forwarding both unchanged to DetectionFrame.
 */
package idcard;

import android.graphics.Bitmap;
import android.graphics.Rect;

import detection.DetectionFrame;

public final class DetectedIdImage extends DetectionFrame {

    public DetectedIdImage(Bitmap fullImage, Rect idRect){
        super(fullImage, idRect);
    }
}
