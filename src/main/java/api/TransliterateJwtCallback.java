/*
 * Sends a transliteration request once a JWT request has finished. onSuccess records the JwtResult
 * on the shared ApiManager and builds a body holding the manager's own token under "token". It
 * calls the authorised endpoint with a bearer header when a JWT exists, or the plain endpoint with
 * the stored params otherwise. The call is kept in ApiManager.pendingCall and enqueued with a
 * TransliterationResponseCallback.
 */
package api;

import bradenex_service.ApiManager;

import io.bradenex.bradenex_library.api.callbacks.BradenexCallback;
import io.bradenex.bradenex_library.api.jwt.result.JwtResult;
import io.bradenex.bradenex_library.bradenex.TransliterationCallbackWrapper;
import io.bradenex.bradenex_library.errors.BradenexError;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public final class TransliterateJwtCallback implements jwt.JwtCallback {
    public final ApiManager apiManager;
    public final Map params;
    public final BradenexCallback callback;

    public TransliterateJwtCallback(ApiManager apiManager, Map params, TransliterationCallbackWrapper callback) {
        this.apiManager = apiManager;
        this.params = params;
        this.callback = callback;
    }

    @Override // jwt.JwtCallback
    public final void onSuccess(JwtResult result) {
        this.apiManager.jwtResult = result;
        Map params = this.params;
        HashMap body = new HashMap<>();
        // The token comes from the ApiManager itself, since this callback captures none.
        body.put("token", this.apiManager.token);
        Call call;
        if (this.apiManager.jwtResult != null) {
            call = this.apiManager.apiService.transliterateAuth("Bearer " + this.apiManager.jwtResult.getAccessToken(), body);
        } else {
            // Without a JWT the request goes out with the given params instead of a bearer header
            if (params == null) {
                // A null params map becomes an empty one, so the plain endpoint always receives a
                // map.
                params = Collections.emptyMap();
            }
            call = this.apiManager.apiService.transliterate(body, params);
        }
        this.apiManager.pendingCall = call;
        call.enqueue(new TransliterationResponseCallback(this.apiManager, this.callback));
    }

    @Override // jwt.JwtCallback
    public final void onError(BradenexError error) {
        this.callback.onFailure(error);
    }
}
