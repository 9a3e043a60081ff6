/*
 * Computes a centred square region and cuts a bitmap to it; the rect from getFrameRect can be
 * passed to cropBitmap for the same image.
 */
package bradenex_frame;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * The square capture frame and cropping to it.
 */
public final class FrameUtils {

    /**
     * The largest square centred in a width x height image. Example: 720x1280 gives
     * (0, 280, 720, 1000).
     */
    public static Rect getFrameRect(int width, int height) {
        int side = Math.min(width, height);
        int left = (width - side) / 2;
        // For an odd difference the integer division rounds down: 101x100 gives side 100 and left
        // 0, so the square sits one pixel to the left.
        int top = (height - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    /**
     * Crops to the part of rect that lies inside the bitmap. Returns null when none does.
     */
    public static Bitmap cropBitmap(Bitmap bitmap, Rect rect) {
        Rect crop = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // intersect shrinks crop in place to the overlap, so only the part inside the bitmap is
        // cut.
        if (!crop.intersect(rect)) return null;
        return Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width(), crop.height());
    }
}
