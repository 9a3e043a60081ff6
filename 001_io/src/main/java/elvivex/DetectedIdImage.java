package elvivex;

import android.graphics.Bitmap;
import android.graphics.Rect;

import bradenex_capture.DetectedImage;

/**
 * Pairs a full camera image with the padded ID rectangle in that image's coordinates.
 */
public final class DetectedIdImage extends DetectedImage {

    public DetectedIdImage(Bitmap fullImage, Rect idRect){
        super(fullImage, idRect);
    }
}
