/*
 * Holds a matchFaceWithPrevious call until a JWT request finishes: onSuccess stores the JwtResult
 * on the shared ApiManager and replays that call with the captured images, token, params and
 * callback, while onError passes the error to that callback and the call never starts.
 */
package api;

import bradenex_service.ApiManager;

import io.bradenex.bradenex_library.api.callbacks.FaceMatchCallback;
import io.bradenex.bradenex_library.api.jwt.result.JwtResult;
import io.bradenex.bradenex_library.errors.BradenexError;

import java.util.ArrayList;
import java.util.Map;

public final class MatchFaceWithPreviousJwtCallback implements jwt.JwtCallback {
    public final ApiManager apiManager;
    public final ArrayList images;
    public final String token;
    public final Map params;
    /**
     * Receives a facematch.FaceMatchResultCallback through the constructor and keeps it as the
     * FaceMatchCallback type it is assigned to.
     */
    public final FaceMatchCallback callback;

    public MatchFaceWithPreviousJwtCallback(ApiManager apiManager, ArrayList images, String token, Map params, facematch.FaceMatchResultCallback callback) {
        this.apiManager = apiManager;
        this.images = images;
        this.token = token;
        this.params = params;
        this.callback = callback;
    }

    @Override // jwt.JwtCallback
    public final void onSuccess(JwtResult result) {
        this.apiManager.jwtResult = result;
        this.apiManager.matchFaceWithPrevious(this.images, this.token, this.params, this.callback);
    }

    @Override // jwt.JwtCallback
    public final void onError(BradenexError error) {
        this.callback.onFailure(error);
    }
}
