/*
 * Adapts a Retrofit login call to a JwtCallback. A successful response with a body becomes a
 * JwtResult holding both the access and refresh tokens. An unsuccessful response, an empty body or
 * a transport failure all report the same error code, so callers cannot tell these cases apart.
 */
package jwt;

import io.bradenex.bradenex_library.api.jwt.result.JwtResult;
import io.bradenex.bradenex_library.api.jwt.result.LoginJwtResponse;
import io.bradenex.bradenex_library.errors.BradenexError;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class LoginJwtCallback implements Callback<LoginJwtResponse> {

    public final JwtCallback callback;

    public LoginJwtCallback(JwtProvider.TokenRefreshListener.LoginListener authenticationCallback) {
        this.callback = authenticationCallback;
    }

    @Override
    public void onResponse(Call<LoginJwtResponse> call, Response<LoginJwtResponse> response) {
        // A null response returns here, and the callback is not notified at all.
        if (response == null) return;

        LoginJwtResponse loginJwtResponse;
        if (response.isSuccessful() && (loginJwtResponse = response.body()) != null) {
            callback.onSuccess(new JwtResult(loginJwtResponse.getAccessToken(), loginJwtResponse.getRefreshToken()));
        } else {
            callback.onError(new BradenexError("ES111"));
        }
    }

    @Override
    public void onFailure(Call<LoginJwtResponse> call, Throwable t) {
        callback.onError(new BradenexError("ES111"));
    }
}
