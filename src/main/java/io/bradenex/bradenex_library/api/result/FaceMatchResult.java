package io.bradenex.bradenex_library.api.result;

import com.google.gson.annotations.SerializedName;

/**
 * Scores are boxed Floats, so they are null when the server omits the key rather than zero.
 */
public class FaceMatchResult extends BradenexResult {
    @SerializedName("congruence")
    private Float congruence;
    @SerializedName("liveness")
    private Float liveness;

    /**
     * Url of the stored selfie image
     */
    @SerializedName("selfie_image")
    private String selfieUrl;

    public Float getCongruence() {
        return congruence;
    }

    public Float getLiveness() {
        return liveness;
    }

    /**
     * @return Url of the stored selfie image
     */
    public String getSelfieUrl() {
        return selfieUrl;
    }
}
