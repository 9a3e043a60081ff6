package jwt;

import android.content.Context;

import androidx.annotation.Nullable;

import bradenex_jwt.BradenexJwt;

import bradenex_service.ApiManager;

import io.bradenex.bradenex_library.api.jwt.result.JwtResult;
import io.bradenex.bradenex_library.errors.BradenexError;

import okhttp3.HttpUrl;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Gets the JWT that a request in JWT mode needs: a login while there is none, else a refresh of
 * the current one, falling back to a login when the refresh is refused.
 */
public final class JwtProvider {

    public final BradenexJwt jwt;
    public final JwtService service;

    public JwtProvider(BradenexJwt jwt, JwtService service) {
        this.jwt = jwt;
        this.service = service;
    }

    public static JwtProvider create(Context context, BradenexJwt jwt, boolean debug) {
        // JwtService names full URLs, so the base URL is only the login host's root.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(HttpUrl.get(jwt.loginUrl).resolve("/"))
                .addConverterFactory(GsonConverterFactory.create())
                .client(ApiManager.createHttpClient(debug, jwt.cipherSuite, jwt.hostPinsPair))
                .build();
        return new JwtProvider(jwt, retrofit.create(JwtService.class));
    }

    public final void requestToken(@Nullable JwtResult current, JwtCallback callback) {
        if (current == null) {
            login(callback);
        } else {
            service.refresh(jwt.refreshUrl, current.getRefreshToken())
                    .enqueue(new RefreshJwtCallback(new TokenRefreshListener(callback), current));
        }
    }

    public final void login(JwtCallback callback) {
        service.login(jwt.loginUrl, jwt.username, jwt.password)
                .enqueue(new LoginJwtCallback(new TokenRefreshListener.LoginListener(callback)));
    }

    /**
     * Hands a refreshed token on; a refused refresh logs in again.
     */
    public final class TokenRefreshListener implements JwtCallback {
        public final JwtCallback callback;

        public TokenRefreshListener(JwtCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(JwtResult result) {
            callback.onSuccess(result);
        }

        @Override
        public void onError(BradenexError error) {
            login(callback);
        }

        /**
         * Hands a login's token or error on.
         */
        public static final class LoginListener implements JwtCallback {
            public final JwtCallback callback;

            public LoginListener(JwtCallback callback) {
                this.callback = callback;
            }

            @Override
            public void onSuccess(JwtResult result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(BradenexError error) {
                callback.onError(error);
            }
        }
    }
}
