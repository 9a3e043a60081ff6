/*
 * Fetches a passport result once a JWT request has finished. onSuccess records the JwtResult on
 * the shared ApiManager and stops with an ES108 error if no token was captured. Otherwise it picks
 * the authorised or plain fetchPassportResult endpoint, keeps the Retrofit call in
 * ApiManager.pendingCall and enqueues it with a PassportFetchedResponseCallback, which forwards
 * the outcome to the caller.
 */
package api;

import bradenex_service.ApiManager;

import android.util.Log;

import io.bradenex.bradenex_library.api.callbacks.BradenexCallback;
import io.bradenex.bradenex_library.api.jwt.result.JwtResult;
import io.bradenex.bradenex_library.errors.BradenexError;

public final class FetchPassportJwtCallback implements jwt.JwtCallback {
    public final ApiManager apiManager;
    public final String token;
    public final BradenexCallback callback;

    public FetchPassportJwtCallback(ApiManager apiManager, String token, BradenexCallback callback) {
        this.apiManager = apiManager;
        this.token = token;
        this.callback = callback;
    }

    @Override // jwt.JwtCallback
    public final void onSuccess(JwtResult result) {
        // True once a missing token has already been reported to the caller, which skips the
        // request.
        boolean tokenMissing;
        this.apiManager.jwtResult = result;
        if (this.token == null) {
            Log.e("ApiManager", "Token is null! make sure you made the initialization");
            this.callback.onFailure(new BradenexError("ES108"));
            tokenMissing = true;
        } else {
            tokenMissing = false;
        }
        if (!tokenMissing) {
            // Checks the value stored above, so a null JwtResult falls back to the unauthenticated
            // endpoint instead of failing.
            if (this.apiManager.jwtResult != null) {
                this.apiManager.pendingCall = this.apiManager.apiService.fetchPassportResultAuth("Bearer " + this.apiManager.jwtResult.getAccessToken(), this.token);
            } else {
                this.apiManager.pendingCall = this.apiManager.apiService.fetchPassportResult(this.token);
            }
            this.apiManager.pendingCall.enqueue(new PassportFetchedResponseCallback(this.apiManager, this.callback));
        }
    }

    @Override // jwt.JwtCallback
    public final void onError(BradenexError error) {
        this.callback.onFailure(error);
    }
}
