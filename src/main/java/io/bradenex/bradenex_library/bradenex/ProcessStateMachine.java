/*
 * Keeps the order of the verification steps as a numbered state plus the next process named by the
 * server. updateFromResult reads a result into currentProcess; advanceState then combines it with
 * the last step's success to pick the next state; tryTransition checks whether a step a caller
 * starts is allowed now and moves to it if so. For a result, updateFromResult must run before
 * advanceState. pendingMatch marks an outstanding ID match and blocks the selfie state until it
 * clears.
 */
package io.bradenex.bradenex_library.bradenex;

import io.bradenex.bradenex_library.api.result.BradenexResult;

import java.util.ArrayList;

public final class ProcessStateMachine {

    /**
     * Next process named by the last result: "extract", "match", "transliterate", "" after a
     * termination without error, or "initialize" to restart; on success any other name falls to
     * the reset branch.
     */
    public String currentProcess;
    public int state;
    /**
     * Set when idExtraction succeeds; while it is set, tryTransition refuses faceSelfie. A reset
     * or the move to termsAndAgreementExtraction clears it.
     */
    public boolean pendingMatch;
    /**
     * Set through BradenexSdk.enableUnsupportedDocuments; it keeps the flow cycling between
     * backIdExtraction and faceMatchLater after the terms step.
     */
    public boolean unsupportedDocuments;

    /**
     * The numbering must match BradenexSdk's constants: 1, 2, 4, 6 and 11.
     */
    private static final int initialize = 1;
    private static final int idExtraction = 2;
    private static final int idMatch = 3;
    private static final int documentExtraction = 4;
    private static final int document1Match = 5;
    private static final int faceExtraction = 6;
    private static final int faceMatch = 7;
    private static final int termsAndAgreementExtraction = 8;
    private static final int transliteration = 9;
    private static final int faceSelfie = 10;
    private static final int backIdExtraction = 11;
    private static final int faceMatchLater = 12;


    public ProcessStateMachine() {
        currentProcess = "initialize";
        state = initialize;
        pendingMatch = false;
        unsupportedDocuments = false;
    }

    // Moves to the requested state if it is allowed from the current one.
    public final boolean tryTransition(int expectedState) {
        // A match state may step back to its extraction state for a retry, e.g. state 5 accepts 4.
        // Requesting the current state again always succeeds and leaves it unchanged.
        if ((expectedState == idExtraction && state == idMatch)
                || (expectedState == documentExtraction && state == document1Match)
                || (expectedState == faceExtraction && state == faceMatch)
                || (expectedState == faceSelfie && state != initialize && !pendingMatch)
                || (expectedState == backIdExtraction && (state == termsAndAgreementExtraction || state == faceMatchLater))
                || state == expectedState) {
            this.state = expectedState;
            return true;
        }
        return false;
    }

    // Picks the next state from the outcome of the last step and the next process set by the last result.
    public final int advanceState(Boolean success) {

        // A null or "initialize" process resets the state whatever the outcome.
        if (currentProcess == null || currentProcess.equals("initialize")) {
            state = initialize;
            pendingMatch = false;
        } else if (success != null && success) {
            if (state == initialize && currentProcess.equals("extract")) {
                state = idExtraction;
            } else if (state == idExtraction && currentProcess.equals("extract")) {
                // For example, state 2 with "extract" and success goes to 3 and marks the ID match
                // as pending.
                state = idMatch;
                pendingMatch = true;
            } else if (state == idMatch && currentProcess.equals("extract")) {
                state = documentExtraction;
            } else if (state == idMatch && currentProcess.equals("match")) {
                state = faceExtraction;
            } else if (state == documentExtraction && currentProcess.equals("extract")) {
                state = document1Match;
            } else if (state == document1Match && currentProcess.equals("extract")) {
                state = documentExtraction;
            } else if (state == document1Match && currentProcess.equals("match")) {
                state = faceExtraction;
            } else if (state == faceExtraction && currentProcess.equals("match")) {
                state = faceMatch;
            } else if (state == faceMatch && currentProcess.equals("match")) {
                state = faceExtraction;
            } else if (state == faceMatch && currentProcess.equals("transliterate")) {
                state = transliteration;
            } else if (state == initialize && currentProcess.equals("match")) {
                state = faceExtraction;
            } else if (((state == idMatch) || (state == document1Match) || (state == faceMatch) || (state == transliteration)) && currentProcess.equals("")) {
                state = termsAndAgreementExtraction;
                pendingMatch = false;
            } else if (state == termsAndAgreementExtraction && unsupportedDocuments) {
                state = backIdExtraction;
            } else if (state == backIdExtraction && unsupportedDocuments) {
                state = faceMatchLater;
            } else if (state == faceMatchLater && unsupportedDocuments) {
                state = backIdExtraction;
            } else {
                // Any other pairing, including an unknown process name, restarts at initialize.
                state = initialize;
                pendingMatch = false;
            }
        } else {
            // On failure only the three match states step back to their extraction state; every
            // other state is kept, so the same step can be tried again.
            if (state == idMatch) {
                state = idExtraction;
            } else if (state == document1Match) {
                state = documentExtraction;
            } else if (state == faceMatch) {
                state = faceExtraction;
            }
        }

        return state;
    }

    // Takes the next process from a result; error code E6129 sends the flow back to extraction.
    public final void updateFromResult(BradenexResult baseBradenexResult) {

        if (baseBradenexResult != null) {
            String nextProcess = baseBradenexResult.getNextProcess();
            Boolean shouldTerminate = baseBradenexResult.getShouldTerminate();
            String error = baseBradenexResult.getError();
            ArrayList<String> errorCode = baseBradenexResult.getErrorCode();

            // E6129 takes precedence over nextProcess and sets the state directly to idExtraction
            // (2). The next advanceState then keeps 2 if the result has an error, or moves to
            // idMatch (3) if it has none.
            if (shouldTerminate != null && !shouldTerminate && errorCode != null && errorCode.contains("E6129")) {
                currentProcess = "extract";
                state = idExtraction;
            } else if (shouldTerminate != null && !shouldTerminate && nextProcess != null) {
                currentProcess = nextProcess;
            } else if (shouldTerminate != null && shouldTerminate && error == null) {
                currentProcess = "";
            } else {
                // A terminating result that has an error, or one with a null shouldTerminate,
                // restarts the flow.
                currentProcess = "initialize";
            }
        } else {
            // A null result also restarts the flow.
            currentProcess = "initialize";
        }

    }

}
