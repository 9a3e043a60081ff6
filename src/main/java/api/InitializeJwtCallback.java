/*
 * Holds an initialize call until a JWT request finishes: onSuccess stores the JwtResult on the
 * shared ApiManager and replays initialize with the captured token, id, document type, page,
 * params and callback, while onError passes the error to that callback and initialize is never
 * called.
 */
package api;

import bradenex_service.ApiManager;

import io.bradenex.bradenex_library.api.callbacks.BradenexCallback;
import io.bradenex.bradenex_library.api.jwt.result.JwtResult;
import io.bradenex.bradenex_library.api.result.InitializationResult;
import io.bradenex.bradenex_library.errors.BradenexError;

import java.util.Map;

public final class InitializeJwtCallback implements jwt.JwtCallback {
    public final ApiManager apiManager;
    public final String token;
    public final String id;
    public final String documentType;
    public final String page;
    public final Map params;
    /**
     * Declared raw, although the constructor only accepts a BradenexCallback of
     * InitializationResult.
     */
    public final BradenexCallback callback;

    public InitializeJwtCallback(ApiManager apiManager, String token, String id, String documentType, String page, Map params, BradenexCallback<InitializationResult> callback) {
        this.apiManager = apiManager;
        this.token = token;
        this.id = id;
        this.documentType = documentType;
        this.page = page;
        this.params = params;
        this.callback = callback;
    }

    @Override // jwt.JwtCallback
    public final void onSuccess(JwtResult result) {
        // Stored first so the manager holds this JWT when initialize begins.
        this.apiManager.jwtResult = result;
        this.apiManager.initialize(this.token, this.id, this.documentType, this.page, this.params, this.callback);
    }

    @Override // jwt.JwtCallback
    public final void onError(BradenexError error) {
        this.callback.onFailure(error);
    }
}
