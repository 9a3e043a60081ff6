/*
 * Helpers that set up the library under Robolectric. create resets the shared instances before
 * calling getInstance. activity gives a FragmentActivity whose CONTAINER view hosts capture
 * screens. captured stands in for the camera by having the showing CaptureFragment pass the given
 * frames to its result listener, and capture runs a whole capture with a Calls proxy as the
 * callback.
 */
package io.bradenex.bradenex_library;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import camera.CaptureFragment;
import bradenex_service.ApiManager;
import io.bradenex.bradenex_library.bradenex.Bradenex;
import io.bradenex.bradenex_library.bradenex.BradenexConfigs;
import io.bradenex.bradenex_library.capture.CaptureCallback;
import io.bradenex.bradenex_library.capture.CaptureResult;
import stub.VerificationServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Creates Bradenex as a caller does, after dropping the instances an earlier test left behind, and
 * plays the caller's and the device's part around it.
 */
public final class TestSdk {
    /**
     * View id of the container built in activity; capture screens are added to it and found again
     * by it.
     */
    public static final int CONTAINER = 0x7f7f0001;

    public static Bradenex create(String baseUrl, String apiKey, BradenexConfigs configs) throws Exception {
        Field shared = Bradenex.class.getDeclaredField("bradenex");
        shared.setAccessible(true);
        // The first null is the receiver, which is ignored for a static field; the second null
        // clears the field.
        shared.set(null, null);
        ApiManager.instance = null;
        return Bradenex.getInstance(RuntimeEnvironment.getApplication(), baseUrl, apiKey, null, configs);
    }

    public static BradenexConfigs.Builder developerMode() {
        return new BradenexConfigs.Builder().enableDeveloperMode();
    }

    public static VerificationServer server(String jwtUsername, String jwtPassword) throws Exception {
        return new VerificationServer("stubs/flows.properties", jwtUsername, jwtPassword);
    }

    /** The caller's screen: a FragmentActivity with one container, with the camera granted. */
    public static FragmentActivity activity() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(CONTAINER);
        activity.setContentView(container);
        return activity;
    }

    /** A picture with something on it: a dark square on white. */
    public static Bitmap picture() {
        // The 80 by 80 square is drawn at 60,60 with stride 80, so it covers pixels 60 to 139 on
        // both axes, centred in the 200 by 200 picture.
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        int[] square = new int[80 * 80];
        Arrays.fill(square, Color.DKGRAY);
        bitmap.setPixels(square, 0, 80, 60, 60, 80, 80);
        return bitmap;
    }

    /**
     * Runs capture as a caller does; the camera's part is the capture screen handing its listener
     * a result of these frames, as the fragment does once it has captured.
     */
    public static CaptureResult capture(Bradenex bradenex, FragmentActivity activity, int captureType, Bitmap... frames) {
        Calls calls = new Calls();
        bradenex.capture(activity.getSupportFragmentManager(), CONTAINER, captureType, calls.as(CaptureCallback.class));
        captured(activity, captureType, frames);
        // Throws AssertionError if the result never reached the callback as onCaptured.
        return calls.last("onCaptured");
    }

    /** The capture screen that is showing hands its listener a result of these frames. */
    public static void captured(FragmentActivity activity, int captureType, Bitmap... frames) {
        // Idling first lets the fragment transaction commit, so findFragmentById finds the screen.
        // Idling afterwards runs whatever the result posted.
        shadowOf(Looper.getMainLooper()).idle();
        CaptureFragment fragment = (CaptureFragment) activity.getSupportFragmentManager().findFragmentById(CONTAINER);
        // Set before onCaptured, in the same order as CaptureDetector.capture.
        fragment.pauseNotified = true;
        // frames[0] is the raw image, so at least one frame is required; a call with no frames
        // throws ArrayIndexOutOfBoundsException.
        fragment.resultListener.onCaptured(new CaptureResult(captureType, new ArrayList<>(Arrays.asList(frames)), frames[0]));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
