/*
 * Robolectric tests of the SDK's JWT handling against a server built with a username and password.
 * The first test counts the server's login and refresh requests across a journey to see when a
 * token is refreshed and when the SDK logs in again. The second checks that a wrong password makes
 * initialization fail. Each test gets a new server in setUp, and tearDown stops it.
 */
package io.bradenex.bradenex_library.bradenex;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.bradenex.bradenex_library.TestSdk;
import io.bradenex.bradenex_library.api.callbacks.IdExtractionCallback;
import io.bradenex.bradenex_library.capture.CaptureResult;
import io.bradenex.bradenex_library.errors.BradenexError;
import stub.VerificationServer;

import static io.bradenex.bradenex_library.bradenex.BradenexConstants.Action;
import static io.bradenex.bradenex_library.bradenex.BradenexConstants.CaptureType;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class JwtTest {
    private VerificationServer server;

    @Before
    public void setUp() throws Exception {
        // The same pair is given to setBradenexJwtDetails in journey(), so journey("secret") can
        // log in and journey("wrong") cannot.
        server = TestSdk.server("verifier", "secret");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Journey journey(String password) throws Exception {
        return new Journey(server, "id", TestSdk.developerMode()
                .setBradenexJwtDetails(server.loginUrl(), server.refreshUrl(), "verifier", password).build());
    }

    @Test
    public void logsInFirstThenRefreshesAndLogsInAgainWhenRefused() throws Exception {
        Journey journey = journey("secret");
        journey.initialize().last("onResult");
        // Initialization has logged in exactly once by the time it reports its result.
        assertEquals(1, server.logins);

        CaptureResult front = TestSdk.capture(journey.bradenex, journey.activity, CaptureType.ID_FRONT, TestSdk.picture());
        journey.call(IdExtractionCallback.class, callback -> journey.bradenex.send(front, null, callback)).last("onResult");
        // The send made one refresh and no new login, so the token from the login was refreshed
        // rather than replaced.
        assertEquals(1, server.refreshes);
        assertEquals(1, server.logins);

        // From here every refresh is refused. The next send makes a second refresh attempt and
        // then falls back to a second login. The server counts refresh attempts before checking
        // them, so the refused one counts too.
        server.expireRefreshTokens();
        CaptureResult back = TestSdk.capture(journey.bradenex, journey.activity, CaptureType.ID_BACK, TestSdk.picture());
        journey.call(IdExtractionCallback.class, callback -> journey.bradenex.send(back, null, callback)).last("onResult");
        assertEquals(2, server.refreshes);
        assertEquals(2, server.logins);
        assertEquals(Action.CAPTURE_SELFIE, journey.bradenex.getNextAction());
    }

    @Test
    public void aRefusedLoginFails() throws Exception {
        BradenexError error = journey("wrong").initialize().last("onFailure");

        assertEquals("ES111", error.getCode());
    }
}
