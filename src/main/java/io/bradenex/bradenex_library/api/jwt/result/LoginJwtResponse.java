package io.bradenex.bradenex_library.api.jwt.result;

import com.google.gson.annotations.SerializedName;

/**
 * Parsed by Gson; a missing key leaves its token null.
 */
public class LoginJwtResponse extends BaseJwtResponse {

    @SerializedName("access")
    private String access;
    @SerializedName("refresh")
    private String refresh;

    public String getAccessToken() {
        return access;
    }

    public String getRefreshToken() {
        return refresh;
    }
}
