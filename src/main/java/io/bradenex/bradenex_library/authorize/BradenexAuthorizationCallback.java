package io.bradenex.bradenex_library.authorize;

import io.bradenex.bradenex_library.errors.BradenexError;

/**
 * Receives the outcome of shouldAuthorize: onProcessing first, then one
 * BradenexConstants.Authorization value or one error.
 */
public interface BradenexAuthorizationCallback {
    void onProcessing();

    void onAuthorization(int authorization);

    void onFailure(BradenexError error);
}
