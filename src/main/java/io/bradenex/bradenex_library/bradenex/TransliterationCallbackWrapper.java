/*
 * Relays transliteration outcomes to a caller's callback while updating the shared session. This
 * callback has no upload progress methods, so only a result or a failure reaches it. A result
 * updates the state machine, success flag, state and final status before the caller is called. A
 * failure records false and advances with false, first resetting the current process to
 * "initialize" when it is a termination error.
 */
package io.bradenex.bradenex_library.bradenex;

import androidx.annotation.NonNull;

import io.bradenex.bradenex_library.api.callbacks.TransliterationCallback;
import io.bradenex.bradenex_library.api.result.TransliterationResult;
import io.bradenex.bradenex_library.errors.BradenexError;

public final class TransliterationCallbackWrapper implements TransliterationCallback {

    @NonNull public final BradenexSdk session;
    @NonNull public final TransliterationCallback callback;

    /**
     * One wrapper binds one session to one caller callback for its whole life.
     */
    public TransliterationCallbackWrapper(@NonNull BradenexSdk bradenexSession, @NonNull TransliterationCallback callback) {
        this.session = bradenexSession;
        this.callback = callback;
    }

    @Override
    public final void onResult(TransliterationResult result) {
        TransliterationResult transliterationResult = (TransliterationResult) result;
        // Order matters. The result updates the process state, success is recorded, the state
        // advances, then the final status is set. The caller is notified last so it reads the
        // updated session.
        session.processState.updateFromResult(transliterationResult);
        session.lastResultSuccess = (transliterationResult.getError() == null);
        session.state = session.processState.advanceState(session.lastResultSuccess);
        session.setFinalStatus(transliterationResult.getOverallStatus());
        callback.onResult(transliterationResult);
    }

    @Override
    public final void onFailure(BradenexError error) {
        ProcessStateMachine processState = session.processState;

        // The reset precedes advanceState, so the advance starts from "initialize".
        if (error.isTerminationError()) {
            processState.currentProcess = "initialize";
        }

        // False is written to the flag and passed to the advance, keeping the two consistent.
        session.lastResultSuccess = false;
        session.state = session.processState.advanceState(false);
        // Forwarded last, so the caller sees the already updated session.
        callback.onFailure(error);
    }

}
