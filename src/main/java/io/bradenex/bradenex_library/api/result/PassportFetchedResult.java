package io.bradenex.bradenex_library.api.result;

public class PassportFetchedResult extends BradenexResult {
}
