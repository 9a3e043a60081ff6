/*
 * Immutable result carrying a verified phone number and its missed-call number, the type delivered
 * through NumberVerificationCallback.
 */
package io.bradenex.bradenex_library.nbv_core.services.flash;

import io.bradenex.bradenex_library.api.result.BaseBradenexResult;

public class NumberVerificationResult extends BaseBradenexResult {

    private final String phoneNumber;
    private final String missedCallNumber;

    /**
     * Both values are stored exactly as given, with no null check or validation.
     */
    public NumberVerificationResult(String phoneNumber, String missedCallNumber){
        super();

        this.phoneNumber = phoneNumber;
        this.missedCallNumber = missedCallNumber;
    }

    public String getPhoneNumber(){
        return phoneNumber;
    }

    public String getMissedCallNumber(){
        return missedCallNumber;
    }
}
