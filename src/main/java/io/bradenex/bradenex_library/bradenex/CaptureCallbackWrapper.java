/*
 * Sits between CaptureManager and the caller's CaptureCallback and records each capture outcome on
 * the BradenexSdk before forwarding it. A capture advances the state machine as a success; a
 * failure or cancel advances it as a failure, which sends a match state back to its extraction
 * step.
 */
package io.bradenex.bradenex_library.bradenex;

import io.bradenex.bradenex_library.capture.CaptureCallback;
import io.bradenex.bradenex_library.capture.CaptureResult;
import io.bradenex.bradenex_library.errors.BradenexError;

public final class CaptureCallbackWrapper implements CaptureCallback {

    public final BradenexSdk manager;
    public final CaptureCallback callback;

    public CaptureCallbackWrapper(BradenexSdk manager, CaptureCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onCaptured(CaptureResult result) {
        // No result is read here, so the next state depends on the process the last API result
        // set: state 2 with "extract" goes to idMatch (3).
        manager.capturing = false;
        manager.lastResultSuccess = true;
        manager.state = manager.processState.advanceState(true);
        callback.onCaptured(result);
    }

    @Override
    public void onFailed(BradenexError error, int captureMode) {
        manager.capturing = false;
        manager.lastResultSuccess = false;
        manager.state = manager.processState.advanceState(false);
        callback.onFailed(error, captureMode);
    }

    @Override
    public void onCancelled(int captureMode) {
        manager.capturing = false;
        manager.lastResultSuccess = false;
        manager.state = manager.processState.advanceState(false);
        callback.onCancelled(captureMode);
    }

    @Override
    public void onTimeout() {
        // A timeout leaves capturing, lastResultSuccess and the state unchanged.
        callback.onTimeout();
    }
}
