/*
 * Tests initialize in developer mode against a stub server that each test's journeys share. A
 * known key opens a session and sets the first action according to the journey, and a second
 * initialize is out of sequence. Unknown keys, empty keys and a missing network fail with their
 * own codes and termination flags.
 */
package io.bradenex.bradenex_library.bradenex;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.bradenex.bradenex_library.TestSdk;
import io.bradenex.bradenex_library.api.result.InitializationResult;
import io.bradenex.bradenex_library.errors.BradenexError;
import stub.VerificationServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InitializeTest {
    private VerificationServer server;

    @Before
    public void setUp() throws Exception {
        // A new server is created for each test and stopped in tearDown.
        server = TestSdk.server(null, null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void initializeOpensASessionAndMovesToItsFirstStep() throws Exception {
        // One server serves two journeys: an id journey starts with the document's capture and a
        // selfie journey with the selfie's.
        Journey id = new Journey(server, "id", TestSdk.developerMode().build());
        assertNotNull(id.initialize().<InitializationResult>last("onResult").getToken());
        assertEquals(BradenexConstants.Action.CAPTURE_DOCUMENT_FIRST, id.bradenex.getNextAction());

        Journey selfie = new Journey(server, "selfie", TestSdk.developerMode().build());
        selfie.initialize();
        assertEquals(BradenexConstants.Action.CAPTURE_SELFIE, selfie.bradenex.getNextAction());
    }

    @Test
    public void initializeTwiceIsOutOfSequence() throws Exception {
        Journey journey = new Journey(server, "id", TestSdk.developerMode().build());
        journey.initialize();

        // The refused second call leaves the next action where the first call put it.
        assertEquals("ES205", journey.initialize().<BradenexError>last("onFailure").getCode());
        assertEquals(BradenexConstants.Action.CAPTURE_DOCUMENT_FIRST, journey.bradenex.getNextAction());
    }

    @Test
    public void anUnknownKeyIsRefusedAndTerminates() throws Exception {
        BradenexError error = new Journey(server, "unknown", TestSdk.developerMode().build()).initialize().last("onFailure");

        assertEquals("ES102", error.getCode());
        // An unknown key is a termination error, unlike the missing network below.
        assertTrue(error.isTerminationError());
    }

    @Test
    public void anEmptyKeyFailsBeforeAnyRequest() throws Exception {
        assertEquals("ES101", new Journey(server, "", TestSdk.developerMode().build()).initialize().<BradenexError>last("onFailure").getCode());
    }

    @Test
    public void withoutANetworkInitializeFails() throws Exception {
        Journey journey = new Journey(server, "id", TestSdk.developerMode().build());
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network stands for having no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        BradenexError error = journey.initialize().last("onFailure");

        assertEquals("ES103", error.getCode());
        assertFalse(error.isTerminationError());
        // The failure leaves the sequence at INITIALIZE.
        assertEquals(BradenexConstants.Action.INITIALIZE, journey.bradenex.getNextAction());
    }
}
