package capturemanager;

import io.bradenex.bradenex_library.capture.CaptureCallback;

/**
 * Interface to be implemented to receive callbacks from the capture fragment
 */
public interface CaptureListener extends CaptureCallback {

}
