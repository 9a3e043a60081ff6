/*
 * Plain JUnit tests, without Robolectric, of how Gson fills FlashResult. The phone number and
 * missed call come from the nested verification object and the request status from the top level.
 * Both numbers are null when verification is absent.
 */
package io.bradenex.bradenex_library.nbv_api;

import com.google.gson.Gson;

import org.junit.Test;

import io.bradenex.bradenex_library.nbv_api.flash.FlashResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class FlashResultTest {

    @Test
    public void readsTheVerificationOfTheReply() {
        FlashResult result = new Gson().fromJson("{\"verification\":{\"phone_number\":\"+15550100\",\"missed_call\":\"+15550199\"},"
                + "\"request_status\":\"done\"}", FlashResult.class);

        assertEquals("+15550100", result.getPhoneNumber());
        assertEquals("+15550199", result.getMissedCall());
        assertEquals("done", result.getRequestStatus());
    }

    @Test
    public void withoutVerificationThereIsNoNumber() {
        // Only request_status is present, which shows the number getters return null rather than
        // fail when the nested object is missing.
        FlashResult result = new Gson().fromJson("{\"request_status\":\"pending\"}", FlashResult.class);

        assertNull(result.getPhoneNumber());
        assertNull(result.getMissedCall());
    }
}
