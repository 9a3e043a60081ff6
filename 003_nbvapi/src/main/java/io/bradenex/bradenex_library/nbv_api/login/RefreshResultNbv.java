package io.bradenex.bradenex_library.nbv_api.login;

import com.google.gson.annotations.SerializedName;

import m.g_2;

public class RefreshResultNbv extends g_2{
    /**
     * Gson leaves this null when the response lacks "access", so getAccessToken may return null.
     */
    @SerializedName("access")
    private String access;

    public String getAccessToken() {
        return access;
    }
}
