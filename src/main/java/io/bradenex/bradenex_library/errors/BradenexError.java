package io.bradenex.bradenex_library.errors;

/**
 * An error handed to a callback: one of the codes of ErrorConstants, and whether the flow must
 * start again from initialize.
 */
public class BradenexError {

    private final String code;
    private final boolean shouldTerminate;

    public BradenexError(String code) {
        this(code, false);
    }

    public BradenexError(String code, boolean shouldTerminate) {
        this.code = code;
        this.shouldTerminate = shouldTerminate;
    }

    public String getCode() {
        return code;
    }

    public boolean isTerminationError() {
        return shouldTerminate;
    }
}
