package io.bradenex.bradenex_library.capture;

import io.bradenex.bradenex_library.errors.BradenexError;

/**
 * Receives the outcome of one capture: the result, a failure or cancellation with the capture
 * type, or the timeout.
 */
public interface CaptureCallback {
    void onCaptured(CaptureResult result);

    void onFailed(BradenexError error, int captureType);

    void onCancelled(int captureType);

    void onTimeout();
}
