/*
 * Receives the outcome of a token request: a JwtResult on success, or a BradenexError on failure.
 */
package jwt;

import io.bradenex.bradenex_library.api.jwt.result.JwtResult;
import io.bradenex.bradenex_library.errors.BradenexError;

public interface JwtCallback {
    void onSuccess(JwtResult result);
    void onError(BradenexError error);
}
