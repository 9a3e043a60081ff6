/*
 * Tests shouldAuthorize on a selfie journey. Most tests first finish a session with a selfie and a
 * face match to obtain a token, then request authorization into the same container. They read the
 * outcome from a Calls proxy: AUTHORIZE, FORBID or INTERRUPTED through onAuthorization, or an
 * error code through onFailure. The stub server is stopped after each test.
 */
package io.bradenex.bradenex_library.bradenex;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.bradenex.bradenex_library.Calls;
import io.bradenex.bradenex_library.TestSdk;
import io.bradenex.bradenex_library.api.callbacks.FaceMatchCallback;
import io.bradenex.bradenex_library.api.result.InitializationResult;
import io.bradenex.bradenex_library.authorize.BradenexAuthorizationCallback;
import io.bradenex.bradenex_library.capture.CaptureResult;
import io.bradenex.bradenex_library.errors.BradenexError;

import static io.bradenex.bradenex_library.bradenex.BradenexConstants.Authorization;
import static io.bradenex.bradenex_library.bradenex.BradenexConstants.CaptureType;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AuthorizeTest {
    private Journey journey;
    /**
     * JUnit builds a new instance for each test, so every test starts with an empty record.
     */
    private final Calls authorization = new Calls();

    @Before
    public void setUp() throws Exception {
        journey = new Journey("selfie");
    }

    @After
    public void tearDown() {
        journey.server.stop();
    }

    /** A session that ends with its selfie, and a new one started, as a returning user does. */
    private String finishedSessionToken() {
        // The token returned is the one from the first session, once that session has been
        // completed.
        String token = journey.initialize().<InitializationResult>last("onResult").getToken();
        Bitmap face = TestSdk.picture();
        CaptureResult selfie = TestSdk.capture(journey.bradenex, journey.activity, CaptureType.SELFIE, face, face, face);
        // last fails the test unless the face match reported onResult.
        journey.call(FaceMatchCallback.class, callback -> journey.bradenex.send(selfie, null, callback)).last("onResult");
        journey.bradenex.resetSequence();
        // A second initialize after resetSequence opens a new session, so authorization runs while
        // another session is current.
        journey.initialize().last("onResult");
        return token;
    }

    private int authorize(String token) {
        journey.bradenex.shouldAuthorize(token, journey.activity.getSupportFragmentManager(), TestSdk.CONTAINER, authorization.as(BradenexAuthorizationCallback.class));
        Bitmap face = TestSdk.picture();
        TestSdk.captured(journey.activity, CaptureType.SELFIE, face, face, face);
        // Waits for either outcome. When only onFailure came, last below throws an AssertionError
        // listing the calls.
        Calls.await(() -> authorization.has("onAuthorization") || authorization.has("onFailure"));
        // onProcessing must be the first call the callback receives.
        assertEquals("onProcessing", authorization.names.get(0));
        return authorization.last("onAuthorization");
    }

    @Test
    public void aSelfieMatchingAFinishedSessionAuthorizes() {
        assertEquals(Authorization.AUTHORIZE, authorize(finishedSessionToken()));
    }

    @Test
    public void anUnknownTokenIsForbidden() {
        finishedSessionToken();

        assertEquals(Authorization.FORBID, authorize("unknown"));
    }

    @Test
    public void aCancelledCaptureInterrupts() {
        String token = finishedSessionToken();
        // This first cancel runs while no capture screen shows. The second, made after the screen
        // is up, is the one that interrupts.
        journey.bradenex.cancelCapture();
        journey.bradenex.shouldAuthorize(token, journey.activity.getSupportFragmentManager(), TestSdk.CONTAINER, authorization.as(BradenexAuthorizationCallback.class));
        shadowOf(Looper.getMainLooper()).idle();

        journey.bradenex.cancelCapture();
        shadowOf(Looper.getMainLooper()).idle();

        // The cast picks the numeric assertEquals for the boxed result.
        assertEquals(Authorization.INTERRUPTED, (int) authorization.last("onAuthorization"));
    }

    @Test
    public void aDeniedCameraHandsOnES202() {
        String token = finishedSessionToken();
        // The camera is denied only after the session is finished, so only the authorization
        // capture meets the denial.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);

        journey.bradenex.shouldAuthorize(token, journey.activity.getSupportFragmentManager(), TestSdk.CONTAINER, authorization.as(BradenexAuthorizationCallback.class));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("ES202", authorization.<BradenexError>last("onFailure").getCode());
    }

    @Test
    public void beforeInitializeItIsRefused() {
        // No initialize has run in this test.
        journey.bradenex.shouldAuthorize("any", journey.activity.getSupportFragmentManager(), TestSdk.CONTAINER, authorization.as(BradenexAuthorizationCallback.class));

        assertEquals("ES106", authorization.<BradenexError>last("onFailure").getCode());
    }

    @Test
    public void withoutAFragmentManagerTheCameraCannotOpen() {
        journey.initialize();

        journey.bradenex.shouldAuthorize("any", null, TestSdk.CONTAINER, authorization.as(BradenexAuthorizationCallback.class));

        assertEquals("ES201", authorization.<BradenexError>last("onFailure").getCode());
    }
}
