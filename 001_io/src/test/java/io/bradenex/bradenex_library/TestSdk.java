package io.bradenex.bradenex_library;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import evvozo.ApiManager;
import io.bradenex.bradenex_library.bradenex.Bradenex;
import io.bradenex.bradenex_library.bradenex.BradenexConfigs;

/**
 * Creates Bradenex as a caller does, after dropping the instances an earlier test left behind.
 */
public final class TestSdk {
    public static Bradenex create(String baseUrl, String apiKey, BradenexConfigs configs) throws Exception {
        Field shared = Bradenex.class.getDeclaredField("bradenex");
        shared.setAccessible(true);
        shared.set(null, null);
        ApiManager.instance = null;
        return Bradenex.getInstance(RuntimeEnvironment.getApplication(), baseUrl, apiKey, null, configs);
    }

    public static BradenexConfigs.Builder developerMode() {
        return new BradenexConfigs.Builder().enableDeveloperMode();
    }
}
