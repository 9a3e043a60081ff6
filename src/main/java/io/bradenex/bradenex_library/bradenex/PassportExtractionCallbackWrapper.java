/*
 * Records passport-extraction outcomes on the BradenexSdk and then hands them to the caller's
 * PassportExtractionCallback. Upload events are forwarded untouched. A result updates the next
 * process, advances the state by whether an error is present and stores the final status, in that
 * order; a failure advances the state as unsuccessful, after a reset to initialize if the error
 * terminates the flow.
 */
package io.bradenex.bradenex_library.bradenex;

import io.bradenex.bradenex_library.api.callbacks.PassportExtractionCallback;
import io.bradenex.bradenex_library.api.result.PassportExtractionResult;
import io.bradenex.bradenex_library.errors.BradenexError;

public final class PassportExtractionCallbackWrapper implements PassportExtractionCallback {

    public final BradenexSdk manager;
    public final PassportExtractionCallback callback;

    public PassportExtractionCallbackWrapper(BradenexSdk manager, PassportExtractionCallback callback) {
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
        if (error.isTerminationError()) {
            // With currentProcess at "initialize", advanceState sets the state to 1 and clears
            // pendingMatch whatever the success flag.
            manager.processState.currentProcess = "initialize";
        }
        manager.lastResultSuccess = false;
        manager.state = manager.processState.advanceState(manager.lastResultSuccess);
        callback.onFailure(error);
    }

    @Override
    public void onResult(PassportExtractionResult baseBradenexResult) {
        // This must come before advanceState, which reads the currentProcess it sets.
        manager.processState.updateFromResult(baseBradenexResult);

        if (baseBradenexResult.getError() == null) {
            manager.lastResultSuccess = true;
        } else {
            manager.lastResultSuccess = false;
        }

        manager.state = manager.processState.advanceState(manager.lastResultSuccess);

        // The overall status becomes the final status; null or unknown values give UNKNOWN.
        manager.setFinalStatus(baseBradenexResult.getOverallStatus());

        callback.onResult(baseBradenexResult);
    }

}
