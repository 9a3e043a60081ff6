package io.bradenex.bradenex_library.api.result;

/**
 * Base type of every result a BradenexCallback receives.
 */
public abstract class BaseBradenexResult {
}
