package io.bradenex.bradenex_library.nbv_core.services.flash;

import io.bradenex.bradenex_library.api.callbacks.BradenexCallback;

/**
 * Adds processing and failed-attempt hooks alongside the BradenexCallback result.
 */
public interface NumberVerificationCallback extends BradenexCallback<NumberVerificationResult> {
    void onProcessing();
    void onAttemptFailure();
}
