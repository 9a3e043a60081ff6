/*
 * Holds a document upload until a JWT request finishes: onSuccess stores the JwtResult on the
 * shared ApiManager and replays uploadDocument with the captured token, numeric id, document type,
 * numeric page, data string and callback, while onError passes the error to that callback and
 * nothing is uploaded.
 */
package api;

import bradenex_service.ApiManager;

import io.bradenex.bradenex_library.api.callbacks.GenericDocumentUploadCallback;
import io.bradenex.bradenex_library.api.jwt.result.JwtResult;
import io.bradenex.bradenex_library.bradenex.GenericDocumentUploadCallbackWrapper;
import io.bradenex.bradenex_library.errors.BradenexError;

public final class UploadDocumentJwtCallback implements jwt.JwtCallback {
    public final ApiManager apiManager;
    public final String token;
    public final int id;
    public final String documentType;
    public final int page;
    public final String data;
    /**
     * Typed as the library interface, while the constructor takes the wrapper, so only a wrapper
     * can be supplied.
     */
    public final GenericDocumentUploadCallback callback;

    public UploadDocumentJwtCallback(ApiManager apiManager, String token, int id, String documentType, int page, String data, GenericDocumentUploadCallbackWrapper callback) {
        this.apiManager = apiManager;
        this.token = token;
        this.id = id;
        this.documentType = documentType;
        this.page = page;
        this.data = data;
        this.callback = callback;
    }

    @Override // jwt.JwtCallback
    public final void onSuccess(JwtResult result) {
        // Stored first so the manager holds this JWT when uploadDocument begins.
        this.apiManager.jwtResult = result;
        this.apiManager.uploadDocument(this.token, this.id, this.documentType, this.page, this.data, this.callback);
    }

    @Override // jwt.JwtCallback
    public final void onError(BradenexError error) {
        this.callback.onFailure(error);
    }
}
