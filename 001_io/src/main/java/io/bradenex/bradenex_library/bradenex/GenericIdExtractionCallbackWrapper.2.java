package io.bradenex.bradenex_library.bradenex;

import io.bradenex.bradenex_library.api.callbacks.GenericIdExtractionCallback;
import io.bradenex.bradenex_library.api.result.GenericIdExtractionResult;
import io.bradenex.bradenex_library.errors.BradenexError;

/**
 * Wraps a generic ID extraction callback so the SDK state is updated before each failure or result
 * is forwarded.
 */
public final class GenericIdExtractionCallbackWrapper implements GenericIdExtractionCallback {

    public final BradenexSdk manager;
    public final GenericIdExtractionCallback callback;

    public GenericIdExtractionCallbackWrapper(BradenexSdk manager, GenericIdExtractionCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onUploadProgress(int captureType, int progress) {
        callback.onUploadProgress(captureType, progress);
    }

    @Override
    public void onUploadingDone(int captureType) {
        callback.onUploadingDone(captureType);
    }

    /**
     * A termination error resets currentProcess to initialize, so the flow restarts. Other
     * failures only move a match state back to its extraction state.
     */
    @Override
    public void onFailure(BradenexError error) {
        if (error.isTerminationError()) {
            manager.processState.currentProcess = "initialize";
        }
        manager.lastResultSuccess = false;
        manager.state = manager.processState.advanceState(manager.lastResultSuccess);
        callback.onFailure(error);
    }

    /**
     * Apply the result's process before advanceState, because advanceState branches on it.
     */
    @Override
    public void onResult(GenericIdExtractionResult baseBradenexResult) {
        manager.processState.updateFromResult(baseBradenexResult);

        if (baseBradenexResult.getError() == null) {
            manager.lastResultSuccess = true;
        } else {
            manager.lastResultSuccess = false;
        }

        manager.state = manager.processState.advanceState(manager.lastResultSuccess);

        // The overall status selects the next capture type; null or unknown values give -1.
        manager.setCaptureType(baseBradenexResult.getOverallStatus());

        callback.onResult(baseBradenexResult);
    }

}
