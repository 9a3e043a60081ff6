package io.bradenex.bradenex_library.api.callbacks;

/**
 * Upload progress of one request, in percent, under the id of the upload kind.
 */
public interface ProgressCallback {
    void onUploadProgress(int uploadId, int percent);

    void onUploadingDone(int uploadId);
}
