package io.bradenex.bradenex_library.api.callbacks;

import io.bradenex.bradenex_library.api.result.GenericIdExtractionResult;

public interface GenericIdExtractionCallback extends BradenexCallback<GenericIdExtractionResult>, ProgressCallback {
}
