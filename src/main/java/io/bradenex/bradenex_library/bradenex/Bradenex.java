/*
 * Keeps one process-wide instance of the biometric client and creates it lazily in whichever
 * getInstance overload runs first. The constructors are private, so getInstance is the only way
 * in, and each overload forwards its arguments to the matching superclass constructor. Once the
 * static field is set, every later call returns that same object and ignores its own arguments.
 */
package io.bradenex.bradenex_library.bradenex;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

@SuppressWarnings({"WeakerAccess", "unused", "deprecation"})
public class Bradenex extends BiometricBradenex {
    // Null until the first getInstance call; nothing in this class sets it back to null.
    private static Bradenex bradenex;

    private Bradenex(Context context, String baseUrl, String apiKey, @Nullable Map<String, String> headers) {
        super(context, baseUrl, apiKey, headers);
    }

    private Bradenex(Context context, String baseUrl, String apiKey, @Nullable Map<String, String> headers, @NonNull BradenexConfigs configs) {
        super(context, baseUrl, apiKey, headers, configs);
    }

    @Deprecated
    private Bradenex(Context context, String baseUrl, String apiKey, @Nullable Map<String, String> headers, boolean developerMode) {
        super(context, baseUrl, apiKey, headers, developerMode);
    }

    // Arguments count only if no instance exists yet. For example, calling this after the configs
    // overload returns the earlier instance built with those configs.
    public static Bradenex getInstance(Context context, String baseUrl, String apiKey, @Nullable Map<String, String> headers) {
        if (bradenex == null)
            bradenex = new Bradenex(context, baseUrl, apiKey, headers);
        return bradenex;
    }

    // Configs are applied only when this call creates the instance. Otherwise the passed configs
    // are ignored.
    public static Bradenex getInstance(Context context, String baseUrl, String apiKey, @Nullable Map<String, String> headers,
                                       @NonNull BradenexConfigs configs) {
        if (bradenex == null)
            bradenex = new Bradenex(context, baseUrl, apiKey, headers, configs);
        return bradenex;
    }

    // Subject to the same first-call rule as the other overloads, so developerMode here does
    // nothing once an instance exists.
    @Deprecated
    public static Bradenex getInstance(Context context, String baseUrl, String apiKey, @Nullable Map<String, String> headers, boolean developerMode) {
        if (bradenex == null)
            bradenex = new Bradenex(context, baseUrl, apiKey, headers, developerMode);
        return bradenex;
    }
}
