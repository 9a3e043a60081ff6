package io.bradenex.bradenex_library.api.callbacks;

import io.bradenex.bradenex_library.api.result.PassportFetchedResult;

public interface PassportCompletedVerificationCallback extends BradenexCallback<PassportFetchedResult> {
}
