/*
 * Holds a generic-ID back-side extraction until a JWT request finishes: onSuccess stores the
 * JwtResult on the shared ApiManager and replays extractGenericIdBack with the captured token and
 * callback, while onError passes the error to that callback and never starts the extraction.
 */
package api;

import bradenex_service.ApiManager;

import io.bradenex.bradenex_library.api.callbacks.GenericIdExtractionCallback;
import io.bradenex.bradenex_library.api.jwt.result.JwtResult;
import io.bradenex.bradenex_library.bradenex.GenericIdExtractionCallbackWrapper;
import io.bradenex.bradenex_library.errors.BradenexError;

public final class ExtractGenericIdBackJwtCallback implements jwt.JwtCallback {
    public final ApiManager apiManager;
    public final String token;
    public final GenericIdExtractionCallback callback;

    public ExtractGenericIdBackJwtCallback(ApiManager apiManager, String token, GenericIdExtractionCallbackWrapper callback) {
        this.apiManager = apiManager;
        this.token = token;
        this.callback = callback;
    }

    @Override // jwt.JwtCallback
    public final void onSuccess(JwtResult result) {
        // Stored first so the manager holds this JWT when extractGenericIdBack begins.
        this.apiManager.jwtResult = result;
        this.apiManager.extractGenericIdBack(this.token, this.callback);
    }

    @Override // jwt.JwtCallback
    public final void onError(BradenexError error) {
        this.callback.onFailure(error);
    }
}
