/*
 * Maps a JWT-based response body whose JSON keys Gson binds through the annotations: a nested
 * verification object, a message object, and request, attempt and session status strings. The
 * phone number and missed-call values are reached only through the nested verification object.
 */
package io.bradenex.bradenex_library.nbv_api.flash;

import com.google.gson.annotations.SerializedName;

import io.bradenex.bradenex_library.api.jwt.result.BaseJwtResponse;

public class FlashResult extends BaseJwtResponse {
    @SerializedName("verification")
    private Verification verification;
    @SerializedName("message")
    private Message message;
    @SerializedName("request_status")
    private String requestStatus;
    @SerializedName("attempt_status")
    private String attemptStatus;
    @SerializedName("session_status")
    private String sessionStatus;

    /**
     * Returns null instead of throwing when the verification key was missing or null in the JSON.
     */
    public String getPhoneNumber() {
        return verification!=null?verification.getPhoneNumber():null;
    }

    public String getMissedCall() {
        return verification!=null?verification.getMissedCall():null;
    }

    public String getRequestStatus(){
        return requestStatus;
    }

    public String getAttemptStatus(){
        return attemptStatus;
    }

    public String getSessionStatus(){
        return sessionStatus;
    }

    public Message getMessage() {
        return message;
    }
}
