package io.bradenex.bradenex_library.api.result;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A server reply, parsed by Gson. Each field is null when its key is missing.
 */
public class BradenexResult extends BaseBradenexResult {
    @SerializedName("error")
    private String error;
    @SerializedName("error_code")
    private ArrayList<String> errorCode;
    @SerializedName("next_process")
    private String nextProcess;
    @SerializedName("should_terminate")
    private Boolean shouldTerminate;
    @SerializedName("overall_status")
    private Integer overallStatus;

    public String getError() {
        return error;
    }

    public ArrayList<String> getErrorCode() {
        return errorCode;
    }

    public String getNextProcess() {
        return nextProcess;
    }

    public Boolean getShouldTerminate() {
        return shouldTerminate;
    }

    public Integer getOverallStatus() {
        return overallStatus;
    }
}
