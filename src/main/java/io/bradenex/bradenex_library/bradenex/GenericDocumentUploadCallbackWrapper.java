/*
 * Forwards generic document upload events to a caller's callback while keeping the shared
 * session's state current. Progress and upload-done events pass through untouched. A result writes
 * a fixed step into the state machine, records success from the result, advances the state, and
 * only then notifies the caller. A failure records false and advances with false, resetting the
 * current process to "initialize" first for termination errors, then hands the error on. Unlike
 * the extraction wrappers, this path never calls updateFromResult or setFinalStatus.
 */
package io.bradenex.bradenex_library.bradenex;

import androidx.annotation.NonNull;

import io.bradenex.bradenex_library.api.callbacks.GenericDocumentUploadCallback;
import io.bradenex.bradenex_library.api.result.GenericDocumentUploadResult;
import io.bradenex.bradenex_library.errors.BradenexError;

public final class GenericDocumentUploadCallbackWrapper implements GenericDocumentUploadCallback {

    @NonNull
    public final BradenexSdk session;
    @NonNull
    public final GenericDocumentUploadCallback callback;

    public GenericDocumentUploadCallbackWrapper(@NonNull BradenexSdk bradenexSession, @NonNull GenericDocumentUploadCallback callback) {
        this.session = bradenexSession;
        this.callback = callback;
    }

    /**
     * Pure pass-through; the session is unchanged while bytes upload.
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
    public final void onResult(GenericDocumentUploadResult result) {
        GenericDocumentUploadResult genericDocumentUploadResult = (GenericDocumentUploadResult) result;
        // Alias of the session's state machine; writes through it change the session's own
        // machine.
        ProcessStateMachine processState = session.processState;

        // This wrapper does not take its state from the result. The step is fixed to
        // SEND_GENERIC_DOCUMENT before advancing. Success comes from isSuccessful rather than a
        // null error, and no final status is set.
        processState.state = BradenexConstants.Action.SEND_GENERIC_DOCUMENT;
        session.lastResultSuccess = genericDocumentUploadResult.isSuccessful();
        session.state = session.processState.advanceState(session.lastResultSuccess);
        // The caller runs after the state has advanced, so it reads the updated session.
        callback.onResult(genericDocumentUploadResult);
    }

    @Override
    public final void onFailure(BradenexError error) {
        ProcessStateMachine processState = session.processState;

        // The reset comes before advanceState so the advance sees "initialize" as the current
        // process.
        if (error.isTerminationError()) {
            processState.currentProcess = "initialize";
        }

        // Always false on failure, matching the false passed to advanceState.
        session.lastResultSuccess = false;
        session.state = session.processState.advanceState(false);
        callback.onFailure(error);
    }
}
