package io.bradenex.bradenex_library.api.callbacks;

import io.bradenex.bradenex_library.api.result.IdFetchedResult;

public interface IdCompletedVerificationCallback extends BradenexCallback<IdFetchedResult> {
}
