/*
 * Records callback calls for tests. as wraps an interface in a dynamic proxy whose handler appends
 * the method name and argument array to two index-aligned lists. last, lastArgs and has query
 * those lists, and await drives the Robolectric main looper until a condition holds.
 */
package io.bradenex.bradenex_library;

import android.os.Looper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Records the calls that any callback interface receives, in order, with their arguments.
 */
public final class Calls {
    public final List<String> names = new ArrayList<>();
    public final List<Object[]> args = new ArrayList<>();

    public <T> T as(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, arguments) -> {
            // Object methods are answered without recording: hashCode gives 0, equals compares by
            // identity, and toString gives a fixed text.
            if (method.getDeclaringClass() == Object.class) return method.getName().equals("hashCode") ? 0 : method.getName().equals("equals") ? proxy == arguments[0] : "Calls";
            // Doing both adds under one lock keeps names and args index-aligned when callbacks
            // arrive from other threads.
            synchronized (this) {
                names.add(method.getName());
                args.add(arguments);
            }
            return null;
        }));
    }

    /** The first argument of the last call of that name. */
    @SuppressWarnings("unchecked")
    public <T> T last(String name) {
        // The proxy passes null arguments to a method without parameters, so this throws
        // NullPointerException for such a call. has suits those calls.
        return (T) lastArgs(name)[0];
    }

    public synchronized Object[] lastArgs(String name) {
        int i = names.lastIndexOf(name);
        if (i < 0) throw new AssertionError(name + " was not called: " + names);
        return args.get(i);
    }

    public synchronized boolean has(String name) {
        return names.contains(name);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle after the loop runs any tasks the last check posted. The assert then fails
        // with "timed out" if the deadline passed first.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
