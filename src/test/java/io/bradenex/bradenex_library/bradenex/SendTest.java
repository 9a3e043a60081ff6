/*
 * Robolectric tests that drive whole journeys through Bradenex.send for each kind of document: ID,
 * passport, vehicle licence, generic ID, and generic documents after a selfie. They check
 * getNextAction after each capture and each send. Further tests cover the failures of an expired
 * session, an empty image and a send out of order. Each test picks the server's flow through the
 * API key it gives Journey, initializes, then alternates capture and send. tearDown stops that
 * journey's server.
 */
package io.bradenex.bradenex_library.bradenex;

import android.graphics.Bitmap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bradenex_service.ApiManager;
import io.bradenex.bradenex_library.Calls;
import io.bradenex.bradenex_library.TestSdk;
import io.bradenex.bradenex_library.api.callbacks.FaceMatchCallback;
import io.bradenex.bradenex_library.api.callbacks.GenericDocumentUploadCallback;
import io.bradenex.bradenex_library.api.callbacks.GenericIdExtractionCallback;
import io.bradenex.bradenex_library.api.callbacks.IdExtractionCallback;
import io.bradenex.bradenex_library.api.callbacks.PassportExtractionCallback;
import io.bradenex.bradenex_library.api.callbacks.VehicleLicenseExtractionCallback;
import io.bradenex.bradenex_library.api.result.GenericIdExtractionResult;
import io.bradenex.bradenex_library.capture.CaptureResult;
import io.bradenex.bradenex_library.errors.BradenexError;

import static io.bradenex.bradenex_library.bradenex.BradenexConstants.Action;
import static io.bradenex.bradenex_library.bradenex.BradenexConstants.CaptureType;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SendTest {
    private Journey journey;

    @After
    public void tearDown() {
        journey.server.stop();
    }

    private CaptureResult capture(int captureType, Bitmap... frames) {
        return TestSdk.capture(journey.bradenex, journey.activity, captureType, frames);
    }

    /**
     * Sends one picture three times as the selfie frames and expects both onResult and
     * onUploadingDone. The recorded callback names become the assertion message, so a failure
     * shows which callbacks did arrive.
     */
    private void sendSelfie() {
        Bitmap face = TestSdk.picture();
        CaptureResult selfie = capture(CaptureType.SELFIE, face, face, face);
        Calls match = journey.call(FaceMatchCallback.class, callback -> journey.bradenex.send(selfie, null, callback));
        assertTrue(match.names.toString(), match.has("onResult") && match.has("onUploadingDone"));
    }

    @Test
    public void idFrontBackAndSelfieReachTheFinalStatus() throws Exception {
        journey = new Journey("id");
        journey.initialize();

        CaptureResult front = capture(CaptureType.ID_FRONT, TestSdk.picture());
        // Capturing the front on its own moves the state to SEND_DOCUMENT_FIRST, before any
        // request is made.
        assertEquals(Action.SEND_DOCUMENT_FIRST, journey.bradenex.getNextAction());
        Calls sent = journey.call(IdExtractionCallback.class, callback -> journey.bradenex.send(front, null, callback));
        // Only the last progress report is checked, so the values reported before it may be
        // anything.
        assertEquals(100, sent.lastArgs("onUploadProgress")[1]);
        assertEquals(1, (int) sent.<Integer>last("onUploadingDone"));
        assertEquals(Action.CAPTURE_DOCUMENT_SECOND, journey.bradenex.getNextAction());

        CaptureResult back = capture(CaptureType.ID_BACK, TestSdk.picture());
        journey.call(IdExtractionCallback.class, callback -> journey.bradenex.send(back, null, callback));
        assertEquals(Action.CAPTURE_SELFIE, journey.bradenex.getNextAction());

        sendSelfie();
        assertEquals(Action.STATUS_READY, journey.bradenex.getNextAction());
        assertEquals(BradenexConstants.Status.VERIFIED, journey.bradenex.getFinalStatus());
        // Once getFinalStatus has been read, the action is back to INITIALIZE, ready for a new
        // journey.
        assertEquals(Action.INITIALIZE, journey.bradenex.getNextAction());
    }

    @Test
    public void passportAndSelfie() throws Exception {
        journey = new Journey("passport");
        journey.initialize();

        CaptureResult passport = capture(CaptureType.PASSPORT, TestSdk.picture());
        journey.call(PassportExtractionCallback.class, callback -> journey.bradenex.send(passport, null, callback)).last("onResult");
        assertEquals(Action.CAPTURE_SELFIE, journey.bradenex.getNextAction());

        sendSelfie();
        assertEquals(Action.STATUS_READY, journey.bradenex.getNextAction());
    }

    @Test
    public void vehicleLicenceFrontBackAndSelfie() throws Exception {
        journey = new Journey("vehicle_licence");
        journey.initialize();

        CaptureResult front = capture(CaptureType.VEHICLE_LICENSE_FRONT, TestSdk.picture());
        // Vehicle licence, generic ID and generic document sends use the overload without the
        // middle argument that ID, passport and selfie sends pass as null.
        journey.call(VehicleLicenseExtractionCallback.class, callback -> journey.bradenex.send(front, callback)).last("onResult");
        assertEquals(Action.CAPTURE_DOCUMENT_SECOND, journey.bradenex.getNextAction());
        CaptureResult back = capture(CaptureType.VEHICLE_LICENSE_BACK, TestSdk.picture());
        journey.call(VehicleLicenseExtractionCallback.class, callback -> journey.bradenex.send(back, callback)).last("onResult");
        assertEquals(Action.CAPTURE_SELFIE, journey.bradenex.getNextAction());

        sendSelfie();
        assertEquals(Action.STATUS_READY, journey.bradenex.getNextAction());
    }

    @Test
    public void genericIdBackCarriesTheFrontData() throws Exception {
        journey = new Journey("generic_id");
        journey.initialize();

        CaptureResult front = capture(CaptureType.Generic_ID_FRONT, TestSdk.picture());
        GenericIdExtractionResult frontResult = journey.call(GenericIdExtractionCallback.class, callback -> journey.bradenex.send(front, callback)).last("onResult");
        CaptureResult back = capture(CaptureType.Generic_ID_BACK, TestSdk.picture());
        GenericIdExtractionResult backResult = journey.call(GenericIdExtractionCallback.class, callback -> journey.bradenex.send(back, callback)).last("onResult");

        assertNotNull(frontResult.getGenericIdFrontData());
        // The server returns front_data only for the front step. assertSame therefore requires the
        // back's result to hold the very object taken from the front's result.
        assertSame(frontResult.getGenericIdFrontData(), backResult.getGenericIdFrontData());
        assertEquals(Action.CAPTURE_SELFIE, journey.bradenex.getNextAction());
    }

    @Test
    public void genericDocumentsFollowTheSelfieWithUnsupportedDocuments() throws Exception {
        // Unsupported documents are enabled in the configs here, and this is the only test that
        // expects a generic-document step after the selfie.
        journey = new Journey(TestSdk.server(null, null), "generic_documents", TestSdk.developerMode().enableUnsupportedDocuments().build());
        journey.initialize();
        sendSelfie();
        // The result is not checked; the call is made for its effect, after which the SDK asks for
        // a generic document capture.
        journey.bradenex.getFinalStatus();
        assertEquals(Action.CAPTURE_GENERIC_DOCUMENT, journey.bradenex.getNextAction());

        CaptureResult document = capture(CaptureType.GENERIC_DOCUMENT_SMALL, TestSdk.picture());
        // The name and page number are set after the capture and before the send. The server
        // accepts an upload only when the session is finished and a part whose name starts with
        // doc_ decodes.
        document.setDocumentName("payslip");
        document.setPageNumber(1);
        assertEquals(Action.SEND_GENERIC_DOCUMENT, journey.bradenex.getNextAction());
        Calls upload = journey.call(GenericDocumentUploadCallback.class, callback -> journey.bradenex.send(document, callback));

        assertTrue(upload.names.toString(), upload.has("onResult") && upload.has("onUploadingDone"));
        // After an upload the state goes back to CAPTURE_GENERIC_DOCUMENT, so further documents
        // can follow.
        assertEquals(Action.CAPTURE_GENERIC_DOCUMENT, journey.bradenex.getNextAction());
    }

    @Test
    public void aTerminatingErrorRestartsTheSequence() throws Exception {
        journey = new Journey("id");
        journey.initialize();
        CaptureResult front = capture(CaptureType.ID_FRONT, TestSdk.picture());
        // With its sessions cleared, the server answers the next request with 401 and
        // should_terminate true. The test expects the SDK to report ES102 as a termination error
        // and to reset to INITIALIZE.
        journey.server.expireSessions();

        BradenexError error = journey.call(IdExtractionCallback.class, callback -> journey.bradenex.send(front, null, callback)).last("onFailure");

        assertEquals("ES102", error.getCode());
        assertTrue(error.isTerminationError());
        assertEquals(Action.INITIALIZE, journey.bradenex.getNextAction());
    }

    @Test
    public void anEmptyImageIsRefusedBeforeAnyRequest() throws Exception {
        journey = new Journey("id");
        journey.initialize();

        // Calls ApiManager directly, because a capture never yields an empty image string. The
        // test expects ES104.
        BradenexError error = journey.call(IdExtractionCallback.class, callback -> ApiManager.instance.extractIdFront("", null, callback)).last("onFailure");

        assertEquals("ES104", error.getCode());
    }

    @Test
    public void aSendOutOfSequenceIsRefused() throws Exception {
        journey = new Journey("id");
        journey.initialize();
        CaptureResult front = capture(CaptureType.ID_FRONT, TestSdk.picture());

        // Reuses the front's frames in a SELFIE result while the state is SEND_DOCUMENT_FIRST. The
        // refusal leaves the state unchanged, so the front can still be sent.
        BradenexError error = journey.call(FaceMatchCallback.class, callback -> journey.bradenex.send(new CaptureResult(CaptureType.SELFIE, front.getCapturedFramesArrayList(), null), null, callback)).last("onFailure");

        assertEquals("ES106", error.getCode());
        assertEquals(Action.SEND_DOCUMENT_FIRST, journey.bradenex.getNextAction());
    }
}
