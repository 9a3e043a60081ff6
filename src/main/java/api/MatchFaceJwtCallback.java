/*
 * Holds a face match until a JWT request finishes: onSuccess stores the JwtResult on the shared
 * ApiManager and replays matchFace with the captured image list, params and callback, while
 * onError passes the error to that callback and no match is started.
 */
package api;

import bradenex_service.ApiManager;

import io.bradenex.bradenex_library.api.callbacks.FaceMatchCallback;
import io.bradenex.bradenex_library.api.jwt.result.JwtResult;
import io.bradenex.bradenex_library.bradenex.FaceMatchCallbackWrapper;
import io.bradenex.bradenex_library.errors.BradenexError;

import java.util.ArrayList;
import java.util.Map;

public final class MatchFaceJwtCallback implements jwt.JwtCallback {
    public final ApiManager apiManager;
    public final ArrayList images;
    public final Map params;
    public final FaceMatchCallback callback;

    public MatchFaceJwtCallback(ApiManager apiManager, ArrayList images, Map params, FaceMatchCallbackWrapper callback) {
        this.apiManager = apiManager;
        this.images = images;
        this.params = params;
        this.callback = callback;
    }

    @Override // jwt.JwtCallback
    public final void onSuccess(JwtResult result) {
        // Stored first so the manager holds this JWT when matchFace begins.
        this.apiManager.jwtResult = result;
        this.apiManager.matchFace(this.images, this.params, this.callback);
    }

    @Override // jwt.JwtCallback
    public final void onError(BradenexError error) {
        this.callback.onFailure(error);
    }
}
