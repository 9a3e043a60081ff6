package io.bradenex.bradenex_library.api.callbacks;

import io.bradenex.bradenex_library.api.result.BaseBradenexResult;
import io.bradenex.bradenex_library.errors.BradenexError;

/**
 * Receives the outcome of one request: its result, or one error.
 */
public interface BradenexCallback<T extends BaseBradenexResult> {
    void onResult(T result);

    void onFailure(BradenexError error);
}
