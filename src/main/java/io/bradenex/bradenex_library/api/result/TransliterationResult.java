package io.bradenex.bradenex_library.api.result;

public class TransliterationResult extends BradenexResult {
}
