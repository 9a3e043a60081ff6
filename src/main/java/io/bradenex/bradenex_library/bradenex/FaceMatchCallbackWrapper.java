/*
 * Sits between the library and a caller's FaceMatchCallback and keeps the shared session in step
 * with each outcome before passing it on. Upload progress and upload-done events go straight
 * through unchanged. A result updates the session's state machine, success flag, state and final
 * status, then reaches the caller. A failure records false and advances the state with false,
 * first resetting the current process to "initialize" when the error is a termination error. Both
 * fields are final, so one wrapper serves one session and one callback.
 */
package io.bradenex.bradenex_library.bradenex;

import androidx.annotation.NonNull;

import io.bradenex.bradenex_library.api.callbacks.FaceMatchCallback;
import io.bradenex.bradenex_library.api.result.FaceMatchResult;
import io.bradenex.bradenex_library.errors.BradenexError;

public final class FaceMatchCallbackWrapper implements FaceMatchCallback {

    @NonNull public final BradenexSdk session;
    @NonNull public final FaceMatchCallback callback;

    public FaceMatchCallbackWrapper(@NonNull BradenexSdk bradenexSession, @NonNull FaceMatchCallback callback) {
        this.session = bradenexSession;
        this.callback = callback;
    }

    /**
     * Pure pass-through; the session is not touched during upload.
     */
    @Override
    public final void onUploadProgress(int currentBytes, int overallBytes) {
        callback.onUploadProgress(currentBytes, overallBytes);
    }

    @Override
    public final void onUploadingDone(int processState) {
        callback.onUploadingDone(processState);
    }

    @Override
    public final void onResult(FaceMatchResult result) {
        FaceMatchResult faceMatchResult = (FaceMatchResult) result;
        // Order matters. The process state is updated from the result, success is a null error,
        // the state advances and the final status is set. The caller is notified last.
        session.processState.updateFromResult(faceMatchResult);
        session.lastResultSuccess = (faceMatchResult.getError() == null);
        session.state = session.processState.advanceState(session.lastResultSuccess);
        session.setFinalStatus(faceMatchResult.getOverallStatus());
        callback.onResult(faceMatchResult);
    }

    @Override
    public final void onFailure(BradenexError error) {
        ProcessStateMachine processState = session.processState;

        // Set before advanceState runs, so the reset is already in place when the state advances.
        if (error.isTerminationError()) {
            processState.currentProcess = "initialize";
        }

        // Recorded as false before advancing, so the flag and the advance call agree.
        session.lastResultSuccess = false;
        session.state = session.processState.advanceState(false);
        // The caller is told last, after the session reflects the failure.
        callback.onFailure(error);
    }

}
