/*
 * Turns each camera frame into an ID-card box and uses that box to steer the live capture flow.
 * buildResult crops the frame to the capture frame rect, scales the crop to 256x256 and runs the
 * interpreter loaded by IdCardDetector. It then maps the four predicted corners back to full-image
 * coordinates in an IdCardResult, where an empty rect means no ID. processFrame consumes that
 * result together with the state held in IdDetectorOptions. It waits out a 2000 ms start delay,
 * shows instructions while the box is missing or outside the frame, waits a 500 ms stabilizing
 * delay and captures once isStable agrees. stop shuts the base executor down and closes the
 * interpreter.
 */
package documentprocessing;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import frameprocessing.FrameProcessingListener;

import bradenex_frame.FrameUtils;

import idcard.DetectedIdImage;
import idcard.IdDetectorOptions;

import idcard.IdCardDetector;
import idcard.IdCardResult;

import processor.BaseFrameProcessor;
import processor.CaptureDetector;
import processor.DetectorTimer;

import io.bradenex.bradenex_library.R;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * Runs the ID corner model on the framed part of each camera frame and drives the capture flow
 * from the resulting box.
 */
public final class DocumentFrameProcessor extends BaseFrameProcessor<IdCardResult> {
  public IdCardDetector detector;
  /**
   * Serves processFrame as its CaptureDetector. It holds the started, ready, stabilizing and
   * timerRunning flags and the captured images between frames.
   */
  public final IdDetectorOptions options;

  public DocumentFrameProcessor(Activity activity, int width, int height, int side, FrameProcessingListener listener) {
    super(activity);
    // Width and height come from the caller's preview size. They go into the options together with
    // the listener, not into the detector.
    options = new IdDetectorOptions(width, height, listener);

    detector = null;

    try {
      // If loading throws, detector stays null: every frame then finds no ID, and stop() checks it
      // before closing.
      detector = new IdCardDetector(activity, side);

    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  @Override
  public final Task<IdCardResult> buildResult(Bitmap bitmap) {
    // The work below runs synchronously on the calling thread, and the task is returned already
    // completed.
    TaskCompletionSource<IdCardResult> taskSource = new TaskCompletionSource<>();
    IdCardResult result;
    Bitmap croppedBitmap;
    Bitmap scaledBitmap;
    // The assignments inside the condition send a failed crop or a failed scale to the empty
    // result, the same as a null frame or a model that did not load.
    if (bitmap == null || detector == null
        || (croppedBitmap = FrameUtils.cropBitmap(bitmap,
            FrameUtils.getFrameRect(bitmap.getWidth(), bitmap.getHeight()))) == null
        || (scaledBitmap = Bitmap.createScaledBitmap(croppedBitmap, 256, 256, true)) == null) {
      // The all-zero rect is the no-detection marker that processFrame recognises by its zero
      // width or height.
      result = new IdCardResult(new Rect(0, 0, 0, 0));
    } else {
      // 256 * 256 pixels, 4 bytes each
      ByteBuffer input = ByteBuffer.allocate(262144);
      // copyPixelsToBuffer leaves the position at the end of the buffer. The rewind that follows
      // is needed so the interpreter reads from the first byte.
      scaledBitmap.copyPixelsToBuffer(input);
      ((Buffer) input).rewind();
      // Eight floats: four corners of two coordinates each.
      FloatBuffer output = FloatBuffer.allocate(8);
      // The interpreter fills the eight floats in pixels of the 256x256 input, which is the unit
      // the scaling below expects.
      detector.interpreter.run(input, output);

      // The output holds four corner points as (x, y) pairs
      float[] corners = output.array();
      // Indices 0-1, 2-3, 4-5 and 6-7 are used as top-left, top-right, bottom-right and
      // bottom-left corners.
      int top = (int) Math.min(corners[1], corners[3]);
      int bottom = (int) Math.max(corners[5], corners[7]);
      int left = (int) Math.min(corners[0], corners[6]);
      int right = (int) Math.max(corners[2], corners[4]);
      // Example: corners (20,30), (230,28), (235,200) and (18,205) give left 18, top 28, right 235
      // and bottom 205.
      Rect box = new Rect(left, top, right, bottom);

      // Tiny boxes count as no detection. If exactly one side is negative, the product is negative
      // and also lands here.
      if (box.height() * box.width() <= 10) {
        result = new IdCardResult(new Rect(0, 0, 0, 0));
      } else {
        // Map the box from the 256x256 model input back to the cropped frame
        float scale = croppedBitmap.getWidth() / 256.0f;
        // Example: a 720-wide crop gives a scale of 720 / 256 = 2.8125, so a box left of 18 maps
        // to 50.
        Rect scaledBox;
        if (box.width() != 0 && box.height() != 0) {
          int scaledTop = (int) (box.top * scale);
          int scaledBottom = (int) (box.bottom * scale);
          int scaledLeft = (int) (box.left * scale);
          int scaledRight = (int) (box.right * scale);
          scaledBox = new Rect(scaledLeft, scaledTop, scaledRight, scaledBottom);
        } else {
          scaledBox = new Rect(0, 0, 0, 0);
        }

        // Shift the box by the vertical offset of the crop inside the full image
        int height = bitmap.getHeight();
        int croppedHeight = croppedBitmap.getHeight();
        // This step is skipped when the crop spans the full height or the box is empty. In those
        // cases the box keeps its crop coordinates.
        if (height > croppedHeight && scaledBox.height() != 0 && scaledBox.width() != 0) {
          // Half the height difference assumes the crop is centred vertically. Example: a
          // 1280-high image with a 720-high crop shifts by 280.
          int offset = (height - croppedHeight) / 2;
          scaledBox = new Rect(scaledBox.left, scaledBox.top + offset, scaledBox.right, scaledBox.bottom + offset);
        }
        // The bounds are now in camera-image coordinates, the same space as the frame rect that
        // processFrame compares them with.
        result = new IdCardResult(scaledBox);
      }
    }
    taskSource.setResult(result);
    return taskSource.getTask();
  }

  @Override
  public final void onDetectionError(@NonNull Exception e) {
    // Only logs under the tag IdDetectorProcessor. No detector state is changed here.
    Log.e("IdDetectorProcessor", "ID detection failed!", e);
  }

  @Override
  public final void processFrame(@NonNull IdCardResult result, @NonNull Bitmap originalCameraImage) {
    // The local variable only narrows options to its CaptureDetector type. Every state change
    // below lands on the same options object.
    CaptureDetector<IdCardResult> idStatusCallback = options;

    // Cache the first camera image
    if (!idStatusCallback.started) {
      // Setting started makes this block run once per processor instance.
      idStatusCallback.lastBitmap = originalCameraImage;
      idStatusCallback.started = true;

      long timeout = 2000;
      // timerRunning prevents a second DetectorTimer while one is pending. Clearing ready makes
      // the check below drop frames during the delay, and nothing in this method sets ready back
      // to true.
      if (!idStatusCallback.timerRunning) {
        idStatusCallback.timerRunning = true;
        idStatusCallback.ready = false;
        new DetectorTimer(idStatusCallback, timeout, timeout).start();
      }
    }

    if (!idStatusCallback.ready) {
      return;
    }

    // No ID detected
    if (result == null || result.bounds == null || (result.bounds.width() == 0 || result.bounds.height() == 0)){
      (idStatusCallback).showInstruction(R.string.bradenex_live_instruction_no_id_detected);
    } else {
      Rect idRect = result.bounds;
      // The box is in full-image coordinates, padded by a factor of 0.2 on each axis.
      Rect idRectWithPadding = CaptureDetector.insetRect(idRect, 0.2f, 0.2f);

      boolean idRectOutsideFrame = false;
      Rect frame = FrameUtils.getFrameRect(originalCameraImage.getWidth(), originalCameraImage.getHeight());
      // The horizontal check is against the image edges, but the vertical check is against the
      // frame rect. A top equal to frame.top already counts as outside.
      if (idRectWithPadding.left <= 0 || idRectWithPadding.top <= frame.top || idRectWithPadding.right > originalCameraImage.getWidth() || idRectWithPadding.bottom > frame.bottom) {
        (idStatusCallback).showInstruction(R.string.bradenex_live_instruction_adjust_capturing_inside_frame);
        idRectOutsideFrame = true;
      }

      // shouldDiscard is consulted only for boxes inside the frame. Either failure leads to the
      // else branch, which clears the captured images.
      if (!idRectOutsideFrame && !idStatusCallback.shouldDiscard(idRectWithPadding)) {

        boolean idImageCaptured = false;
        // The first qualifying frame only starts a 500 ms delay. Only a qualifying frame after
        // that delay is captured.
        if (!idStatusCallback.stabilizing) {
          // Nothing in this class clears stabilizing. After the first qualifying frame, every
          // later qualifying frame therefore goes straight to the stability check. If a timer is
          // already running, no 500 ms delay is started and only stabilizing is set.
          idStatusCallback.stabilizing = true;

          long timeoutForId = 500;
          if (!idStatusCallback.timerRunning) {
            idStatusCallback.timerRunning = true;
            idStatusCallback.ready = false;
            new DetectorTimer(idStatusCallback, timeoutForId, timeoutForId).start();
          }
        } else {
          idImageCaptured = true;
        }
      if (idImageCaptured) {
          // Pairs the full image with the padded box, so isStable judges the region that would be
          // captured.
          DetectedIdImage detectedIdImage = new DetectedIdImage(originalCameraImage, idRectWithPadding);
          // capture runs only when isStable reports true.
          if (idStatusCallback.isStable(detectedIdImage)) {
              idStatusCallback.capture();
          }
        }
      }
      else {
          // An outside or discarded box drops every capture so far, but a frame with no ID does
          // not.
          idStatusCallback.capturedImages.clear();
      }
    }
  }

  @Override
  public final void reset(){

  }

  @Override
  public final void stop() {
    // Resets the latency stats and closes the interpreter. The null check covers a model that
    // failed to load.
    executor.shutdown.set(true);
    isShutdown = true;
    numRuns = 0;
    totalFrameMs = 0L;
    // Long.MAX_VALUE lets the next measured time become the new minimum.
    minFrameMs = Long.MAX_VALUE;
    totalDetectorMs = 0L;
    minDetectorMs = Long.MAX_VALUE;
    fpsTimer.cancel();
    if (detector != null){
      detector.interpreter.close();
    }
  }
}
