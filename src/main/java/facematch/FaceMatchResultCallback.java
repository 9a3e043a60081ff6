/*
 * Turns a face-match result into the yes-or-no answer of a BradenexAuthorizationCallback. Progress
 * calls are ignored, a result becomes AUTHORIZE or FORBID, and a failure is passed through
 * unchanged.
 */
package facematch;

import io.bradenex.bradenex_library.api.callbacks.FaceMatchCallback;
import io.bradenex.bradenex_library.api.result.FaceMatchResult;
import io.bradenex.bradenex_library.authorize.BradenexAuthorizationCallback;
import io.bradenex.bradenex_library.bradenex.BradenexConstants;
import io.bradenex.bradenex_library.errors.BradenexError;

/**
 * Turns the match against an earlier session into an authorization: the server's overall status 1
 * (verified, as BradenexSdk.setFinalStatus reads it) without error authorizes, any other match forbids.
 */
public final class FaceMatchResultCallback implements FaceMatchCallback {
    /**
     * Receives exactly one answer per outcome: an authorization from onResult or the error from
     * onFailure.
     */
    public final BradenexAuthorizationCallback callback;

    public FaceMatchResultCallback(BradenexAuthorizationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onUploadProgress(int uploadId, int percent) {
        // An authorization reports no upload progress.
    }

    @Override
    public void onUploadingDone(int uploadId) {
        // An authorization reports no upload progress.
    }

    @Override
    public void onResult(FaceMatchResult result) {
        // Calling equals on Integer.valueOf(1) avoids unboxing the overall status. A null status
        // therefore counts as not verified instead of throwing.
        boolean verified = result.getError() == null
                && Integer.valueOf(1).equals(result.getOverallStatus());
        callback.onAuthorization(verified ? BradenexConstants.Authorization.AUTHORIZE : BradenexConstants.Authorization.FORBID);
    }

    @Override
    public void onFailure(BradenexError error) {
        callback.onFailure(error);
    }
}
