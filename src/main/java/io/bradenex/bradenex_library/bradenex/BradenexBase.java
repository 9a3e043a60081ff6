package io.bradenex.bradenex_library.bradenex;

/**
 * Empty base type of BradenexSdk; it declares no members.
 */
public abstract class BradenexBase {
}
