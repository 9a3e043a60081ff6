/*
 * Gson maps the JSON field "access" onto a private string, which is read back as the access token.
 */
package io.bradenex.bradenex_library.api.jwt.result;

import com.google.gson.annotations.SerializedName;

public class RefreshJwtResponse extends BaseJwtResponse {

    @SerializedName("access")
    private String access;

    public String getAccessToken() {
        return access;
    }

}
