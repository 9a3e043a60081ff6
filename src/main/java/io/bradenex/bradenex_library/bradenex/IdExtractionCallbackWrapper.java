/*
 * Forwards ID-extraction callbacks to the caller after recording the outcome on the BradenexSdk.
 * Upload progress passes straight through. A result first sets the state machine's next process,
 * then advances the state according to whether the result has an error, then sets the final
 * status; a failure advances the state as unsuccessful.
 */
package io.bradenex.bradenex_library.bradenex;

import io.bradenex.bradenex_library.api.callbacks.IdExtractionCallback;
import io.bradenex.bradenex_library.api.result.IdExtractionResult;
import io.bradenex.bradenex_library.errors.BradenexError;

public final class IdExtractionCallbackWrapper implements IdExtractionCallback {

    public final BradenexSdk manager;
    public final IdExtractionCallback callback;

    public IdExtractionCallbackWrapper(BradenexSdk manager, IdExtractionCallback callback) {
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

    @Override
    public void onFailure(BradenexError error) {
        // A termination error makes advanceState reset to initialize (1) and clear pendingMatch;
        // any other error sends a match state back to its extraction, e.g. idMatch (3) to
        // idExtraction (2).
        if (error.isTerminationError()) {
            manager.processState.currentProcess = "initialize";
        }
        manager.lastResultSuccess = false;
        manager.state = manager.processState.advanceState(manager.lastResultSuccess);
        callback.onFailure(error);
    }

    @Override
    public void onResult(IdExtractionResult baseBradenexResult) {
        manager.processState.updateFromResult(baseBradenexResult);

        if (baseBradenexResult.getError() == null) {
            manager.lastResultSuccess = true;
        } else {
            manager.lastResultSuccess = false;
        }

        manager.state = manager.processState.advanceState(manager.lastResultSuccess);

        // The overall status becomes the final status; a null or unknown status gives UNKNOWN.
        manager.setFinalStatus(baseBradenexResult.getOverallStatus());

        callback.onResult(baseBradenexResult);
    }

}
