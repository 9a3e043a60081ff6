package io.bradenex.bradenex_library.api.result.internal.generic_id;

/**
 * Data the server extracted from a generic ID's front, kept for the back's result.
 */
public class GenericIdFrontData {
}
