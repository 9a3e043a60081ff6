/*
 * Relays generic ID extraction events to a caller's callback and updates the shared session on
 * each outcome. Progress and upload-done events are forwarded unchanged. A result feeds the state
 * machine, the success flag, the advanced state and the final status, in that order, before the
 * caller sees it. A failure records false and advances the state with false, and a termination
 * error first sets the current process back to "initialize". The session and callback are fixed at
 * construction.
 */
package io.bradenex.bradenex_library.bradenex;

import androidx.annotation.NonNull;

import io.bradenex.bradenex_library.api.callbacks.GenericIdExtractionCallback;
import io.bradenex.bradenex_library.api.result.GenericIdExtractionResult;
import io.bradenex.bradenex_library.errors.BradenexError;

public final class GenericIdExtractionCallbackWrapper implements GenericIdExtractionCallback {

    @NonNull public final BradenexSdk session;
    @NonNull public final GenericIdExtractionCallback callback;

    public GenericIdExtractionCallbackWrapper(@NonNull BradenexSdk bradenexSession, @NonNull GenericIdExtractionCallback callback) {
        this.session = bradenexSession;
        this.callback = callback;
    }

    /**
     * No session change here; only the final result or failure updates it.
     */
    @Override
    public final void onUploadProgress(int currentBytes, int overallBytes) {
        callback.onUploadProgress(currentBytes, overallBytes);
    }

    /**
     * The int is forwarded as given, without being stored on the session.
     */
    @Override
    public final void onUploadingDone(int processState) {
        callback.onUploadingDone(processState);
    }

    @Override
    public final void onResult(GenericIdExtractionResult result) {
        GenericIdExtractionResult genericDocumentExtractionResult = (GenericIdExtractionResult) result;
        // Order matters. The process state comes from the result, success means a null error, the
        // state advances, then the final status is set from the overall status. The caller is
        // notified only after all four steps.
        session.processState.updateFromResult(genericDocumentExtractionResult);
        session.lastResultSuccess = (genericDocumentExtractionResult.getError() == null);
        session.state = session.processState.advanceState(session.lastResultSuccess);
        session.setFinalStatus(genericDocumentExtractionResult.getOverallStatus());
        callback.onResult(genericDocumentExtractionResult);
    }

    @Override
    public final void onFailure(BradenexError error) {
        ProcessStateMachine processState = session.processState;

        // Happens before the advance so the state machine moves on from the reset process.
        if (error.isTerminationError()) {
            processState.currentProcess = "initialize";
        }

        // The flag and the advance both use false, so they cannot disagree.
        session.lastResultSuccess = false;
        session.state = session.processState.advanceState(false);
        // The caller hears of the failure only after the session has been updated.
        callback.onFailure(error);
    }

}
