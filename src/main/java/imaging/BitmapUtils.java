/*
 * Converts an NV21 frame held in a ByteBuffer into a rotated Bitmap by encoding it as JPEG and
 * decoding that JPEG, using width, height and rotation from FrameMetadata.
 */
package imaging;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.Log;

import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class BitmapUtils {

    @Nullable
    public static Bitmap yuvToBitmap(ByteBuffer data, FrameMetadata metadata) {
        ((Buffer) data).rewind();
        byte[] bytes = new byte[data.limit()];
        data.get(bytes, 0, bytes.length);
        try {
            YuvImage image =
                    new YuvImage(bytes, ImageFormat.NV21, metadata.width, metadata.height, null);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Encodes the full frame at JPEG quality 80; those bytes are then decoded back into a
            // Bitmap.
            image.compressToJpeg(new Rect(0, 0, metadata.width, metadata.height), 80, stream);

            Bitmap bmp = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size());

            stream.close();
            Matrix matrix = new Matrix();
            // Rotation is in degrees, so 90 turns a 640x480 frame into a 480x640 bitmap; the 1.0
            // scale leaves the size unchanged.
            matrix.postRotate(metadata.rotation);
            matrix.postScale(1.0f, 1.0f);
            Bitmap rotatedBitmap =
                    Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);

            // Free the memory allocated for the original bitmap except the rotated bitmap
            if (rotatedBitmap != bmp) {
                bmp.recycle();
            }
            return rotatedBitmap;
        } catch (Exception e) {
            Log.e("BitmapUtils", "Error: " + e.getMessage());
            return null;
        }
    }

}
