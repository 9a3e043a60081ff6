package io.bradenex.bradenex_library.api.callbacks;

import io.bradenex.bradenex_library.api.result.GenericIdFetchedResult;

public interface GenericIdCompletedVerificationCallback extends BradenexCallback<GenericIdFetchedResult> {
}
