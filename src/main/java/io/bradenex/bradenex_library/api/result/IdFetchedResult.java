package io.bradenex.bradenex_library.api.result;

public class IdFetchedResult extends BradenexResult {
}
