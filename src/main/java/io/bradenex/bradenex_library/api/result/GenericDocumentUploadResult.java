/*
 * Immutable upload outcome that holds only a success flag. The flag is fixed at construction and
 * read back through isSuccessful.
 */
package io.bradenex.bradenex_library.api.result;

public class GenericDocumentUploadResult extends BaseBradenexResult {

    private final boolean isSuccessful;

    public GenericDocumentUploadResult(boolean isSuccessful) {
        this.isSuccessful = isSuccessful;
    }

    public boolean isSuccessful() {
        return isSuccessful;
    }
}
