/*
 * Adapts a Retrofit token-refresh call to a JwtCallback. It keeps the JwtResult from before the
 * refresh so that its refresh token carries over into the new result. Unsuccessful responses,
 * missing bodies and transport failures all report the same error code.
 */
package jwt;

import io.bradenex.bradenex_library.api.jwt.result.JwtResult;
import io.bradenex.bradenex_library.api.jwt.result.RefreshJwtResponse;
import io.bradenex.bradenex_library.errors.BradenexError;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class RefreshJwtCallback implements Callback<RefreshJwtResponse> {

    public final JwtResult previousResult;
    public final JwtCallback callback;

    /**
     * previousResult is only read when a successful response with a body arrives, and its refresh
     * token is taken at that point.
     */
    public RefreshJwtCallback(JwtProvider.TokenRefreshListener callback, JwtResult previousResult) {
        this.previousResult = previousResult;
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<RefreshJwtResponse> call, Response<RefreshJwtResponse> response) {
        // A null response ends here without calling either method of the callback.
        if (response == null) return;

        RefreshJwtResponse refreshJwtResponse;
        if (response.isSuccessful() && (refreshJwtResponse = response.body()) != null) {
            // The refresh endpoint only returns a new access token, so the previous refresh token is kept
            callback.onSuccess(new JwtResult(refreshJwtResponse.getAccessToken(), previousResult.getRefreshToken()));
        } else {
            callback.onError(new BradenexError("ES111"));
        }
    }

    @Override
    public void onFailure(Call<RefreshJwtResponse> call, Throwable t) {
        callback.onError(new BradenexError("ES111"));
    }

}
