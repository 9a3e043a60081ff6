/*
 * Holds an ID back-side extraction until a JWT request finishes: onSuccess stores the JwtResult on
 * the shared ApiManager and replays extractIdBack with the captured token, params map and
 * callback, while onError passes the error to that callback and never starts the extraction.
 */
package api;

import bradenex_service.ApiManager;

import io.bradenex.bradenex_library.api.callbacks.IdExtractionCallback;
import io.bradenex.bradenex_library.api.jwt.result.JwtResult;
import io.bradenex.bradenex_library.bradenex.IdExtractionCallbackWrapperAlt;
import io.bradenex.bradenex_library.errors.BradenexError;

import java.util.Map;

public final class ExtractIdBackJwtCallback implements jwt.JwtCallback {
    public final ApiManager apiManager;
    public final String token;
    public final Map params;
    public final IdExtractionCallback callback;

    public ExtractIdBackJwtCallback(ApiManager apiManager, String token, Map params, IdExtractionCallbackWrapperAlt callback) {
        this.apiManager = apiManager;
        this.token = token;
        this.params = params;
        this.callback = callback;
    }

    @Override // jwt.JwtCallback
    public final void onSuccess(JwtResult result) {
        // Stored first so the manager holds this JWT when extractIdBack begins.
        this.apiManager.jwtResult = result;
        this.apiManager.extractIdBack(this.token, this.params, this.callback);
    }

    @Override // jwt.JwtCallback
    public final void onError(BradenexError error) {
        this.callback.onFailure(error);
    }
}
