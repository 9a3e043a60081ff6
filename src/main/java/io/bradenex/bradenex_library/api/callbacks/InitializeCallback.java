package io.bradenex.bradenex_library.api.callbacks;

import io.bradenex.bradenex_library.api.result.InitializationResult;

public interface InitializeCallback extends BradenexCallback<InitializationResult> {
}
