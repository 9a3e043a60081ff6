/*
 * Empty abstract base that the JWT response types, such as RefreshJwtResponse, extend.
 */
package io.bradenex.bradenex_library.api.jwt.result;

abstract public class BaseJwtResponse {

}
