/*
 * Holds the nested verification object of the flash response, binding the phone_number and
 * missed_call JSON keys to fields exposed only through getters.
 */
package io.bradenex.bradenex_library.nbv_api.flash;

import com.google.gson.annotations.SerializedName;

public class Verification {
    @SerializedName("phone_number")
    private String phoneNumber;
    @SerializedName("missed_call")
    private String missedCall;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getMissedCall() {
        return missedCall;
    }
}
