/*
 * Holds the state one authorization shares with its capture callback. The client, capture manager
 * and headers are fixed at construction. callback can be reassigned and is read by
 * AuthorizationCaptureCallback when the capture ends.
 */
package bradenex_authorization;

import androidx.annotation.Nullable;

import capturemanager.CaptureManager;

import bradenex_service.ApiManager;

import io.bradenex.bradenex_library.authorize.BradenexAuthorizationCallback;

import java.util.Map;

/**
 * What an authorization needs: the API client, the capture manager that takes the selfie, the
 * headers of the SDK and the callback of the last shouldAuthorize call.
 */
public final class AuthorizationHandler {
    public final ApiManager client;
    public final CaptureManager captureManager;
    @Nullable public final Map<String, String> headers;
    /**
     * Not set by the constructor; it stays null until assigned.
     */
    public BradenexAuthorizationCallback callback;

    public AuthorizationHandler(ApiManager client, CaptureManager captureManager, @Nullable Map<String, String> headers) {
        this.client = client;
        this.captureManager = captureManager;
        this.headers = headers;
    }
}
