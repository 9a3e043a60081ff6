package io.bradenex.bradenex_library.nbv_core.services.flash;

import io.bradenex.bradenex_library.bradenex.NBVCallback;

/**
 * Adds processing and failed-attempt hooks alongside the NBVCallback result.
 */
public interface NumberVerificationCallback extends NBVCallback<NumberVerificationResult> {
    void onProcessing();
    void onAttemptFailure();
}
