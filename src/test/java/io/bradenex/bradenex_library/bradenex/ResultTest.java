/*
 * Robolectric tests of what follows a finished journey and of starting over. One test sends a
 * transliterate key's journey through front, back, selfie and transliteration, then fetches
 * results with the saved init token through three kinds of callback. The other tests fetch without
 * a token, reset the sequence during a send, and switch the API key. Each test assigns the journey
 * field itself, and tearDown stops that journey's server, so the field must be set before anything
 * in the test can fail.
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
import io.bradenex.bradenex_library.api.callbacks.GenericIdCompletedVerificationCallback;
import io.bradenex.bradenex_library.api.callbacks.IdCompletedVerificationCallback;
import io.bradenex.bradenex_library.api.callbacks.IdExtractionCallback;
import io.bradenex.bradenex_library.api.callbacks.PassportCompletedVerificationCallback;
import io.bradenex.bradenex_library.api.callbacks.TransliterationCallback;
import io.bradenex.bradenex_library.api.result.BradenexResult;
import io.bradenex.bradenex_library.api.result.InitializationResult;
import io.bradenex.bradenex_library.capture.CaptureResult;
import io.bradenex.bradenex_library.errors.BradenexError;

import static io.bradenex.bradenex_library.bradenex.BradenexConstants.Action;
import static io.bradenex.bradenex_library.bradenex.BradenexConstants.CaptureType;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ResultTest {
    private Journey journey;

    @After
    public void tearDown() {
        journey.server.stop();
    }

    /**
     * Chooses the callback by capture type: a selfie goes through FaceMatchCallback and every
     * other capture through IdExtractionCallback. Each send is expected to end in onResult.
     */
    private void send(int captureType, Bitmap... frames) {
        CaptureResult result = TestSdk.capture(journey.bradenex, journey.activity, captureType, frames);
        if (captureType == CaptureType.SELFIE) {
            journey.call(FaceMatchCallback.class, callback -> journey.bradenex.send(result, null, callback)).last("onResult");
        } else {
            journey.call(IdExtractionCallback.class, callback -> journey.bradenex.send(result, null, callback)).last("onResult");
        }
    }

    @Test
    public void transliterationEndsTheJourneyAndItsResultsCanBeFetched() throws Exception {
        journey = new Journey("transliterate");
        // The init token is kept because fetchResult needs it after the journey has ended.
        String token = journey.initialize().<InitializationResult>last("onResult").getToken();
        Bitmap picture = TestSdk.picture();
        send(CaptureType.ID_FRONT, picture);
        send(CaptureType.ID_BACK, picture);
        // The same picture is passed three times because the selfie step reads three frames.
        send(CaptureType.SELFIE, picture, picture, picture);
        assertEquals(Action.TRANSLITERATE, journey.bradenex.getNextAction());

        journey.call(TransliterationCallback.class, callback -> journey.bradenex.transliterate(null, callback)).last("onResult");
        assertEquals(Action.STATUS_READY, journey.bradenex.getNextAction());
        assertEquals(BradenexConstants.Status.VERIFIED, journey.bradenex.getFinalStatus());

        // All three callback types read the same finished session. Each is expected to report
        // overall status 1 with should_terminate set.
        assertFetched(journey.call(IdCompletedVerificationCallback.class, callback -> journey.bradenex.fetchResult(token, callback)));
        assertFetched(journey.call(GenericIdCompletedVerificationCallback.class, callback -> journey.bradenex.fetchResult(token, callback)));
        assertFetched(journey.call(PassportCompletedVerificationCallback.class, callback -> journey.bradenex.fetchResult(token, callback)));
    }

    private static void assertFetched(Calls fetched) {
        BradenexResult result = fetched.last("onResult");
        assertEquals(1, (int) result.getOverallStatus());
        assertTrue(result.getShouldTerminate());
    }

    @Test
    public void fetchingWithoutATokenFails() throws Exception {
        journey = new Journey("id");

        BradenexError error = journey.call(IdCompletedVerificationCallback.class, callback -> journey.bradenex.fetchResult(null, callback)).last("onFailure");

        assertEquals("ES108", error.getCode());
    }

    @Test
    public void resetSequenceCancelsThePendingCallAndStartsAgain() throws Exception {
        journey = new Journey("id");
        journey.initialize();
        CaptureResult front = TestSdk.capture(journey.bradenex, journey.activity, CaptureType.ID_FRONT, TestSdk.picture());
        Calls sent = new Calls();
        // The send is made directly rather than through journey.call, so it is still in flight
        // when resetSequence runs.
        journey.bradenex.send(front, null, sent.as(IdExtractionCallback.class));

        journey.bradenex.resetSequence();

        assertTrue(ApiManager.instance.pendingCall.isCanceled());
        assertEquals(Action.INITIALIZE, journey.bradenex.getNextAction());
        // Even though the send was cancelled, it must still report an outcome, either failure or
        // result.
        Calls.await(() -> sent.has("onFailure") || sent.has("onResult"));
    }

    @Test
    public void updateApiKeyStartsAgainUnderTheNewKey() throws Exception {
        journey = new Journey("id");
        journey.initialize();

        // Changing the key returns the SDK to INITIALIZE. The next initialize runs under the
        // selfie key, whose journey starts at the selfie capture.
        journey.bradenex.updateApiKey("selfie");

        assertEquals(Action.INITIALIZE, journey.bradenex.getNextAction());
        journey.initialize().last("onResult");
        assertEquals(Action.CAPTURE_SELFIE, journey.bradenex.getNextAction());
    }
}
