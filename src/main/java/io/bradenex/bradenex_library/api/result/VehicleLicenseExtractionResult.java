package io.bradenex.bradenex_library.api.result;

public class VehicleLicenseExtractionResult extends BradenexResult {
}
