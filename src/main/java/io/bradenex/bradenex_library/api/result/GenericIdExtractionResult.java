package io.bradenex.bradenex_library.api.result;

import com.google.gson.annotations.SerializedName;

import io.bradenex.bradenex_library.api.result.internal.generic_id.GenericIdFrontData;

public class GenericIdExtractionResult extends BradenexResult {
    /**
     * Sent by the server for the front; the client sets it on the back's result.
     */
    @SerializedName("front_data")
    private GenericIdFrontData genericIdFrontData;

    public GenericIdFrontData getGenericIdFrontData() {
        return genericIdFrontData;
    }

    public void setGenericIdFrontData(GenericIdFrontData genericIdFrontData) {
        this.genericIdFrontData = genericIdFrontData;
    }
}
