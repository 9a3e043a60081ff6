package io.bradenex.bradenex_library.nbv_api.flash;

/**
 * The "message" object of a number-verification reply; Gson fills nothing the code reads.
 */
public class Message {
}
