/*
 * Holds a passport extraction until a JWT request finishes: onSuccess stores the JwtResult on the
 * shared ApiManager and replays extractPassport with the captured token, params map and callback,
 * while onError passes the error to that callback and never starts the extraction.
 */
package api;

import bradenex_service.ApiManager;

import io.bradenex.bradenex_library.api.callbacks.PassportExtractionCallback;
import io.bradenex.bradenex_library.api.jwt.result.JwtResult;
import io.bradenex.bradenex_library.bradenex.PassportExtractionCallbackWrapper;
import io.bradenex.bradenex_library.errors.BradenexError;

import java.util.Map;

public final class ExtractPassportJwtCallback implements jwt.JwtCallback {
    public final ApiManager apiManager;
    public final String token;
    public final Map params;
    public final PassportExtractionCallback callback;

    public ExtractPassportJwtCallback(ApiManager apiManager, String token, Map params, PassportExtractionCallbackWrapper callback) {
        this.apiManager = apiManager;
        this.token = token;
        this.params = params;
        this.callback = callback;
    }

    @Override // jwt.JwtCallback
    public final void onSuccess(JwtResult result) {
        // Stored first so the manager holds this JWT when extractPassport begins.
        this.apiManager.jwtResult = result;
        this.apiManager.extractPassport(this.token, this.params, this.callback);
    }

    @Override // jwt.JwtCallback
    public final void onError(BradenexError error) {
        this.callback.onFailure(error);
    }
}
