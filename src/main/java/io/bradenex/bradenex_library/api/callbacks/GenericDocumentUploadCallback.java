/*
 * Joins a callback for upload results with progress reporting into one listener type.
 */
package io.bradenex.bradenex_library.api.callbacks;

import io.bradenex.bradenex_library.api.result.GenericDocumentUploadResult;

public interface GenericDocumentUploadCallback extends BradenexCallback<GenericDocumentUploadResult>, ProgressCallback {
}
