/*
 * Passes vehicle license extraction events to a caller's callback and keeps the shared session in
 * step. Upload progress and upload-done events are forwarded unchanged. A result updates the state
 * machine, the success flag, the advanced state and the final status before the caller is told. A
 * failure records false, advances with false and then forwards the error. A termination error also
 * sets the current process back to "initialize" before that advance. The session and callback
 * fields are final, so the wrapper stays tied to one pair.
 */
package io.bradenex.bradenex_library.bradenex;

import androidx.annotation.NonNull;

import io.bradenex.bradenex_library.api.callbacks.VehicleLicenseExtractionCallback;
import io.bradenex.bradenex_library.api.result.VehicleLicenseExtractionResult;
import io.bradenex.bradenex_library.errors.BradenexError;

public final class VehicleLicenseExtractionCallbackWrapper implements VehicleLicenseExtractionCallback {

    @NonNull public final BradenexSdk session;
    @NonNull public final VehicleLicenseExtractionCallback callback;

    public VehicleLicenseExtractionCallbackWrapper(@NonNull BradenexSdk bradenexSession, @NonNull VehicleLicenseExtractionCallback callback) {
        this.session = bradenexSession;
        this.callback = callback;
    }

    /**
     * Forwarded as is; the session is untouched during upload.
     */
    @Override
    public final void onUploadProgress(int currentBytes, int overallBytes) {
        callback.onUploadProgress(currentBytes, overallBytes);
    }

    /**
     * The process state value is only passed on, not written to the session.
     */
    @Override
    public final void onUploadingDone(int processState) {
        callback.onUploadingDone(processState);
    }

    @Override
    public final void onResult(VehicleLicenseExtractionResult result) {
        VehicleLicenseExtractionResult vehicleLicenseExtractionResult = (VehicleLicenseExtractionResult) result;
        // Order matters. The result updates the process state, success becomes a null error, the
        // state advances and the final status is set. Only then is the caller told.
        session.processState.updateFromResult(vehicleLicenseExtractionResult);
        session.lastResultSuccess = (vehicleLicenseExtractionResult.getError() == null);
        session.state = session.processState.advanceState(session.lastResultSuccess);
        session.setFinalStatus(vehicleLicenseExtractionResult.getOverallStatus());
        callback.onResult(vehicleLicenseExtractionResult);
    }

    @Override
    public final void onFailure(BradenexError error) {
        ProcessStateMachine processState = session.processState;

        // Reset before advancing, so advanceState runs with "initialize" as the current process.
        if (error.isTerminationError()) {
            processState.currentProcess = "initialize";
        }

        // False here and in the advance call keep the flag and state aligned.
        session.lastResultSuccess = false;
        session.state = session.processState.advanceState(false);
        // Called last so the caller reads the session after the failure is applied.
        callback.onFailure(error);
    }

}
