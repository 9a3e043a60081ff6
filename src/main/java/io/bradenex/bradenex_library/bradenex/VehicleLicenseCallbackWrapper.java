/*
 * Wraps the caller's vehicle-licence callback so that each outcome updates the BradenexSdk first.
 * Progress and upload-done events pass straight through. A result updates the next process from
 * the result, advances the state according to whether the result carries an error and stores the
 * final status before forwarding; a failure advances the state as unsuccessful, after restarting
 * from initialize when the error is a termination error.
 */
package io.bradenex.bradenex_library.bradenex;

import io.bradenex.bradenex_library.api.callbacks.VehicleLicenseExtractionCallback;
import io.bradenex.bradenex_library.api.result.VehicleLicenseExtractionResult;
import io.bradenex.bradenex_library.errors.BradenexError;

public final class VehicleLicenseCallbackWrapper implements VehicleLicenseExtractionCallback {

    public final BradenexSdk manager;
    public final VehicleLicenseExtractionCallback callback;

    public VehicleLicenseCallbackWrapper(BradenexSdk manager, VehicleLicenseExtractionCallback callback) {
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
        // A termination error restarts the whole flow; any other failure lets a match state fall
        // back to its extraction step, e.g. faceMatch (7) to faceExtraction (6).
        if (error.isTerminationError()) {
            manager.processState.currentProcess = "initialize";
        }
        manager.lastResultSuccess = false;
        manager.state = manager.processState.advanceState(manager.lastResultSuccess);
        callback.onFailure(error);
    }

    @Override
    public void onResult(VehicleLicenseExtractionResult baseBradenexResult) {
        // updateFromResult goes first so that advanceState sees the process this result names;
        // with a null shouldTerminate it becomes "initialize" and the flow restarts.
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
