package io.bradenex.bradenex_library.capture.v2.camera;

/**
 * Declares no method. It names the owner a CameraSource is created for.
 */
public interface CameraSourceCallback {
}
