/*
 * Maps a token refresh response, exposing the JSON access key as the access token, which stays
 * null when that key is absent.
 */
package io.bradenex.bradenex_library.nbv_api.login;

import com.google.gson.annotations.SerializedName;

import io.bradenex.bradenex_library.api.jwt.result.BaseJwtResponse;

public class RefreshResultNbv extends BaseJwtResponse {
    @SerializedName("access")
    private String access;

    public String getAccessToken(){
        return access;
    }
}
