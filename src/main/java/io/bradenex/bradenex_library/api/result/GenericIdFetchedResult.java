package io.bradenex.bradenex_library.api.result;

public class GenericIdFetchedResult extends BradenexResult {
}
