/*
 * Holds the string error codes the library reports, grouped into nested classes by area: SendError
 * codes run ES101 to ES112, and CaptureError codes run ES201 to ES205.
 */
package io.bradenex.bradenex_library.errors;

public class ErrorConstants {

    public static final class SendError {

        /**
         * Codes are plain strings, so each value must stay unique across both groups for callers
         * comparing them.
         */
        public static final String API_KEY_ERROR = "ES101";
        public static final String RESPONSE_ERROR = "ES102";
        public static final String NO_NETWORK_CONNECTION = "ES103";
        public static final String IMAGE_FILE_ERROR = "ES104";
        public static final String INVALID_CAPTURE_TYPE = "ES105";
        public static final String SEQUENCE_ERROR = "ES106";
        public static final String CAPTURE_RESULT_NULL = "ES107";
        public static final String NULL_TOKEN = "ES108";
        public static final String NULL_DOCUMENT_TYPE = "ES109";
        public static final String ROOTED_DEVICE = "ES110";
        public static final String JWT_RESPONSE_ERROR = "ES111";
        public static final String JWT_REQUEST_ERROR = "ES112";

    }

    public static final class CaptureError {

        public static final String CAMERA_ERROR = "ES201";
        public static final String CAMERA_PERMISSION_ERROR = "ES202";
        public static final String CAPTURE_RESULT_ERROR = "ES203";
        public static final String DETECTION_ERROR = "ES204";
        /**
         * The same name exists in SendError as ES106, so references must be qualified by the
         * nested class.
         */
        public static final String SEQUENCE_ERROR = "ES205";
    }
}
