/*
 * Turns the selfie capture of an authorization into a face match against an earlier session.
 * onCaptured encodes every frame through the handler's capture manager and sends the frames with
 * the stored token through the handler's API client. When the client has an auth manager, the
 * match waits for a token request; otherwise it goes straight out. The match result reaches the
 * callback held when the capture finished, while failures and cancels use the handler's callback
 * of that moment.
 */
package bradenex_authorization;

import android.graphics.Bitmap;

import api.MatchFaceWithPreviousJwtCallback;

import bradenex_service.ApiManager;

import facematch.FaceMatchResultCallback;

import io.bradenex.bradenex_library.bradenex.BradenexConstants;
import io.bradenex.bradenex_library.capture.CaptureCallback;
import io.bradenex.bradenex_library.capture.CaptureResult;
import io.bradenex.bradenex_library.errors.BradenexError;

import java.util.ArrayList;

/**
 * Sends the captured selfie to be matched against the session of the given token; a cancelled
 * capture interrupts the authorization, and a failed one hands its error on.
 */
public final class AuthorizationCaptureCallback implements CaptureCallback {
    public final AuthorizationHandler handler;
    public final String token;

    public AuthorizationCaptureCallback(AuthorizationHandler handler, String token) {
        this.handler = handler;
        this.token = token;
    }

    @Override
    public void onCaptured(CaptureResult result) {
        // Frames are encoded in the order the capture returned them.
        ArrayList<String> frames = new ArrayList<>();
        for (Bitmap bitmap : result.getCapturedFramesArrayList()) {
            frames.add(handler.captureManager.encodeBitmap(bitmap));
        }
        ApiManager client = handler.client;
        // The callback is read now, so a later change to handler.callback does not redirect this
        // match.
        FaceMatchResultCallback callback = new FaceMatchResultCallback(handler.callback);
        // With an auth manager the match runs inside the token request's callback, after the token
        // has been fetched.
        if (client.authManager != null) {
            client.authManager.requestToken(client.jwtResult, new MatchFaceWithPreviousJwtCallback(client, frames, token, handler.headers, callback));
        } else {
            client.matchFaceWithPrevious(frames, token, handler.headers, callback);
        }
    }

    @Override
    public void onFailed(BradenexError error, int captureType) {
        handler.callback.onFailure(error);
    }

    @Override
    public void onCancelled(int captureType) {
        handler.callback.onAuthorization(BradenexConstants.Authorization.INTERRUPTED);
    }

    @Override
    public void onTimeout() {
        // The capture goes on, or falls back to manual capturing; nothing is decided yet.
    }
}
