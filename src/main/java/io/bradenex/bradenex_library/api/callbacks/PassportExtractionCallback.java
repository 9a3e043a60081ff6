package io.bradenex.bradenex_library.api.callbacks;

import io.bradenex.bradenex_library.api.result.PassportExtractionResult;

public interface PassportExtractionCallback extends BradenexCallback<PassportExtractionResult>, ProgressCallback {
}
