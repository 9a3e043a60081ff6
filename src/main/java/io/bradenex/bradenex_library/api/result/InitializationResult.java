package io.bradenex.bradenex_library.api.result;

import com.google.gson.annotations.SerializedName;

public class InitializationResult extends BradenexResult {
    /**
     * Session token that every later request of the session sends.
     */
    @SerializedName("token")
    private String token;

    public String getToken() {
        return token;
    }
}
