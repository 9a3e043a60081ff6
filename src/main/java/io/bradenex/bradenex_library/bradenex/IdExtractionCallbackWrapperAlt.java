/*
 * Relays ID-extraction callbacks to the caller after updating the BradenexSdk's state machine,
 * success flag and final status. Progress and upload-done events are only forwarded. For a result,
 * the next process is read first, so that advanceState can choose the step from it, and the final
 * status is set afterwards from the overall status.
 */
package io.bradenex.bradenex_library.bradenex;

import io.bradenex.bradenex_library.api.callbacks.IdExtractionCallback;
import io.bradenex.bradenex_library.api.result.IdExtractionResult;
import io.bradenex.bradenex_library.errors.BradenexError;

public final class IdExtractionCallbackWrapperAlt implements IdExtractionCallback {

    public final BradenexSdk manager;
    public final IdExtractionCallback callback;

    public IdExtractionCallbackWrapperAlt(BradenexSdk manager, IdExtractionCallback callback) {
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
        // Resetting currentProcess makes the next advanceState restart the flow at initialize (1);
        // without it a failed match state falls back to its extraction step instead.
        if (error.isTerminationError()) {
            manager.processState.currentProcess = "initialize";
        }
        manager.lastResultSuccess = false;
        manager.state = manager.processState.advanceState(manager.lastResultSuccess);
        callback.onFailure(error);
    }

    @Override
    public void onResult(IdExtractionResult baseBradenexResult) {
        // E6129 in the result's error codes sets the state to idExtraction here, before
        // advanceState runs.
        manager.processState.updateFromResult(baseBradenexResult);

        if (baseBradenexResult.getError() == null) {
            manager.lastResultSuccess = true;
        } else {
            manager.lastResultSuccess = false;
        }

        manager.state = manager.processState.advanceState(manager.lastResultSuccess);

        // A null or unknown overall status sets the final status to UNKNOWN.
        manager.setFinalStatus(baseBradenexResult.getOverallStatus());

        callback.onResult(baseBradenexResult);
    }

}
