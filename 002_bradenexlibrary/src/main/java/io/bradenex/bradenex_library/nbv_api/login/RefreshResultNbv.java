package io.bradenex.bradenex_library.nbv_api.login;

import com.google.gson.annotations.SerializedName;

import q.g_2;

public class RefreshResultNbv extends g_2 {
    /**
     * The token comes from the JSON key "access" and is null if absent.
     */
    @SerializedName("access")
    private String access;

    public String getAccessToken(){
        return access;
    }
}
