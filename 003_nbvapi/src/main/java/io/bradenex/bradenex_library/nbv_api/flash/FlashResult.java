package io.bradenex.bradenex_library.nbv_api.flash;

import com.google.gson.annotations.SerializedName;

import m.g_2;

public class FlashResult extends g_2 {
    /**
     * Gson binds fields by these JSON keys, so fields may be renamed but the keys must match the
     * server.
     */
    @SerializedName("request_status")
    private String requestStatus;
    @SerializedName("attempt_status")
    private String attemptStatus;
    @SerializedName("session_status")
    private String sessionStatus;
    @SerializedName("message")
    private Message message;
    @SerializedName("verification")
    private Verification verification;

    /**
     * Null when the response had no verification object; the same holds for getMissedCall.
     */
    public String getPhoneNumber() {
        return (this.verification != null) ? this.verification.getPhoneNumber() : null;
    }
    public String getMissedCall() {
        return (this.verification != null) ? this.verification.getMissedCall() : null;
    }

    public String getRequestStatus() {
        return requestStatus;
    }

    public String getAttemptStatus() {
        return attemptStatus;
    }

    public String getSessionStatus() {
        return sessionStatus;
    }

    public Message getMessage() {
        return message;
    }
}
