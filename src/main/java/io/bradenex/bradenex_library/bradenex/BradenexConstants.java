/*
 * Groups the integer and string codes shared across the library into nested holder classes:
 * capture types, steps of a verification flow, overall statuses, warning handling choices and
 * authorization outcomes. Action and Status also turn a code into its constant's name. Both switch
 * on literal numbers that mirror the constants, so renumbering or adding a constant also needs a
 * matching case there. Any code not listed, including each class's own UNKNOWN of -1, falls to the
 * default and yields "UNKNOWN".
 */
package io.bradenex.bradenex_library.bradenex;

@SuppressWarnings("unused")
public final class BradenexConstants {

    /**
     * Capture codes run from 1 to 10 with no gaps; no method here converts them to text.
     */
    public static final class CaptureType {
        public static final int ID_FRONT = 1;
        public static final int ID_BACK = 2;
        public static final int SELFIE = 3;
        public static final int PASSPORT = 4;
        public static final int Generic_ID_FRONT = 5;
        public static final int Generic_ID_BACK = 6;
        public static final int VEHICLE_LICENSE_FRONT = 7;
        public static final int VEHICLE_LICENSE_BACK = 8;
        public static final int GENERIC_DOCUMENT_SMALL = 9;
        public static final int GENERIC_DOCUMENT_LARGE = 10;
    }

    /**
     * Codes are -1 and 1 to 12; UNKNOWN is the only negative one.
     */
    public static final class Action {
        public static final int UNKNOWN = -1;
        public static final int INITIALIZE = 1;
        /**
         * Capture and send steps alternate, each send one above its capture, for example 2 then 3
         * for the first document and 6 then 7 for the selfie.
         */
        public static final int CAPTURE_DOCUMENT_FIRST = 2;
        public static final int SEND_DOCUMENT_FIRST = 3;
        public static final int CAPTURE_DOCUMENT_SECOND = 4;
        public static final int SEND_DOCUMENT_SECOND = 5;
        public static final int CAPTURE_SELFIE = 6;
        public static final int SEND_SELFIE = 7;
        public static final int STATUS_READY = 8;
        public static final int TRANSLITERATE = 9;
        public static final int AUTHORIZE = 10;
        public static final int CAPTURE_GENERIC_DOCUMENT = 11;
        public static final int SEND_GENERIC_DOCUMENT = 12;

        /**
         * For example, 6 returns "CAPTURE_SELFIE", while 0, 13 or -1 all return "UNKNOWN".
         */
        public static String actionToString(int action) {
            switch (action) {
                case 1:
                    return "INITIALIZE";
                case 2:
                    return "CAPTURE_DOCUMENT_FIRST";
                case 3:
                    return "SEND_DOCUMENT_FIRST";
                case 4:
                    return "CAPTURE_DOCUMENT_SECOND";
                case 5:
                    return "SEND_DOCUMENT_SECOND";
                case 6:
                    return "CAPTURE_SELFIE";
                case 7:
                    return "SEND_SELFIE";
                case 8:
                    return "STATUS_READY";
                case 9:
                    return "TRANSLITERATE";
                case 10:
                    return "AUTHORIZE";
                case 11:
                    return "CAPTURE_GENERIC_DOCUMENT";
                case 12:
                    return "SEND_GENERIC_DOCUMENT";
                default:
                    return "UNKNOWN";
            }
        }
    }

    /**
     * Codes are -1 and 1 to 4, the same numbering pattern as Action.
     */
    public static final class Status {
        public static final int UNKNOWN = -1;
        public static final int IN_PROGRESS = 1;
        public static final int VERIFIED = 2;
        public static final int PENDING = 3;
        public static final int REJECTED = 4;

        /**
         * For example, 2 returns "VERIFIED", and 5 returns "UNKNOWN".
         */
        public static String statusToString(int status) {
            switch (status) {
                case 1:
                    return "IN_PROGRESS";
                case 2:
                    return "VERIFIED";
                case 3:
                    return "PENDING";
                case 4:
                    return "REJECTED";
                default:
                    return "UNKNOWN";
            }
        }
    }

    /**
     * Unlike the other groups these are lowercase strings, not ints.
     */
    public static final class WarningAction {
        public static final String REPORT = "report";
        public static final String IGNORE = "ignore";
        public static final String FAIL = "fail";
    }

    /**
     * Has no name method, unlike Action and Status.
     */
    public static final class Authorization {
        public static final int UNKNOWN = -1;
        public static final int AUTHORIZE = 1;
        public static final int INTERRUPTED = 2;
        public static final int FORBID = 3;
    }
}
