package io.bradenex.bradenex_library.api.result;

public class IdExtractionResult extends BradenexResult {
}
