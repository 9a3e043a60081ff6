/*
 * Robolectric tests of SDK checks that need no server. They cover capture before initialize, a
 * send without a result, and a send with the wrong capture type, plus a direct check that
 * ProcessStateMachine steps back after an unreadable image. The SDK is built on a fixed local URL
 * with no server started. Each check is expected to fail with its own code.
 */
package io.bradenex.bradenex_library.bradenex;

import android.graphics.Bitmap;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

import io.bradenex.bradenex_library.Calls;
import io.bradenex.bradenex_library.TestSdk;
import io.bradenex.bradenex_library.api.callbacks.IdExtractionCallback;
import io.bradenex.bradenex_library.api.result.IdExtractionResult;
import io.bradenex.bradenex_library.capture.CaptureCallback;
import io.bradenex.bradenex_library.capture.CaptureResult;
import io.bradenex.bradenex_library.errors.BradenexError;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SequenceTest {
    private Bradenex bradenex;
    /**
     * One recorder per test, since JUnit makes a new instance of the class for every test method,
     * so records never carry over between tests.
     */
    private final Calls calls = new Calls();

    @Before
    public void setUp() throws Exception {
        bradenex = TestSdk.create("http://127.0.0.1:9/api/", "id", TestSdk.developerMode().build());
    }

    @Test
    public void captureBeforeInitializeIsOutOfSequence() {
        // No wait comes before the assertions, so the failure must already have been delivered by
        // the time capture returns.
        bradenex.capture(null, 0, BradenexConstants.CaptureType.ID_FRONT, calls.as(CaptureCallback.class));

        assertEquals("ES205", calls.<BradenexError>last("onFailed").getCode());
        assertEquals(BradenexConstants.Action.INITIALIZE, bradenex.getNextAction());
    }

    @Test
    public void sendWithoutCaptureResultFails() {
        bradenex.send(null, null, calls.as(IdExtractionCallback.class));

        assertEquals("ES107", calls.<BradenexError>last("onFailure").getCode());
    }

    @Test
    public void sendOfWrongCaptureTypeFailsAndMovesNoStep() {
        Bitmap selfie = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        CaptureResult result = new CaptureResult(BradenexConstants.CaptureType.SELFIE, new ArrayList<>(Collections.singletonList(selfie)), selfie);

        // The callback type and the result's capture type disagree. The refusal comes
        // synchronously and leaves the state at INITIALIZE.
        bradenex.send(result, null, calls.as(IdExtractionCallback.class));

        assertEquals("ES105", calls.<BradenexError>last("onFailure").getCode());
        assertEquals(BradenexConstants.Action.INITIALIZE, bradenex.getNextAction());
    }

    @Test
    public void anUnreadableImageStepsBackToItsCapture() {
        ProcessStateMachine machine = new ProcessStateMachine();
        // The state is set directly, as it would be after a back capture, without running a
        // journey.
        machine.state = BradenexConstants.Action.SEND_DOCUMENT_SECOND;

        // The reply carries E6129 with should_terminate false, which is what the server sends for
        // a missing or unreadable image. Its next_process says match, yet the machine is expected
        // to go back to CAPTURE_DOCUMENT_FIRST instead of following it.
        machine.updateFromResult(new Gson().fromJson("{\"error\":\"unreadable\",\"error_code\":[\"E6129\"],"
                + "\"should_terminate\":false,\"next_process\":\"match\"}", IdExtractionResult.class));

        assertEquals(BradenexConstants.Action.CAPTURE_DOCUMENT_FIRST, machine.advanceState(false));
    }
}
