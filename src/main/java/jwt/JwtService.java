/*
 * Retrofit interface for two form-encoded POST requests that obtain tokens. One sends a username
 * and password, the other a refresh token. Each call takes the full target URL as an argument, so
 * no path is fixed in the annotations.
 */
package jwt;

import io.bradenex.bradenex_library.api.jwt.result.LoginJwtResponse;
import io.bradenex.bradenex_library.api.jwt.result.RefreshJwtResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface JwtService {

    @FormUrlEncoded
    @POST
    Call<LoginJwtResponse> login(
            @Url String url,
            @Field("username") String username,
            @Field("password") String password
    );

    @FormUrlEncoded
    @POST
    Call<RefreshJwtResponse> refresh(
            @Url String url,
            @Field("refresh") String refresh
    );

}
