/*
 * Builds one SDK instance against a VerificationServer with an activity from TestSdk, then runs
 * SDK calls with a recording callback and blocks until each call reports onResult or onFailure.
 * Tests reach the instance, activity and server through its fields. The one-argument constructor
 * starts its own server with TestSdk.server(null, null) and uses developer-mode configs.
 */
package io.bradenex.bradenex_library.bradenex;

import androidx.fragment.app.FragmentActivity;

import java.util.function.Consumer;

import io.bradenex.bradenex_library.Calls;
import io.bradenex.bradenex_library.TestSdk;
import io.bradenex.bradenex_library.api.callbacks.InitializeCallback;
import stub.VerificationServer;

/**
 * A caller's run of the SDK against the stand-in server: one instance, its screen, and a helper
 * that makes a call and waits for its outcome.
 */
final class Journey {
    final VerificationServer server;
    final FragmentActivity activity = TestSdk.activity();
    Bradenex bradenex;

    Journey(VerificationServer server, String apiKey, BradenexConfigs configs) throws Exception {
        this.server = server;
        bradenex = TestSdk.create(server.baseUrl(), apiKey, configs);
    }

    Journey(String apiKey) throws Exception {
        this(TestSdk.server(null, null), apiKey, TestSdk.developerMode().build());
    }

    /** Makes the call with a recorder of the given callback type and waits for its result or failure. */
    <T> Calls call(Class<T> type, Consumer<T> call) {
        Calls calls = new Calls();
        call.accept(calls.as(type));
        // The wait ends at the first onResult or onFailure, and nothing waits for callbacks that
        // arrive after it.
        Calls.await(() -> calls.has("onResult") || calls.has("onFailure"));
        return calls;
    }

    Calls initialize() {
        return call(InitializeCallback.class, callback -> bradenex.initialize(null, callback));
    }
}
