/*
 * Drives the capture screen end to end under Robolectric. Each test builds a Journey, initializes
 * it and starts a capture into the container. It then plays the system creating the preview
 * surface, feeds zero-filled preview frames through the shadow camera one at a time, and advances
 * main looper time to pass the delays between frames. Outcomes are read from a Calls proxy acting
 * as CaptureCallback, from the fragment's views and camera, and from Bradenex's next action.
 * Shadows of FaceDetector and of the camera's preview sizes set what the processors see.
 */
package io.bradenex.bradenex_library.bradenex;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.FaceDetector;
import android.os.Looper;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import capturemanager.CaptureManager;
import camera.CaptureFragment;
import documentprocessing.DocumentFrameProcessor;
import io.bradenex.bradenex_library.Calls;
import io.bradenex.bradenex_library.R;
import io.bradenex.bradenex_library.TestSdk;
import io.bradenex.bradenex_library.api.callbacks.FaceMatchCallback;
import io.bradenex.bradenex_library.capture.CaptureCallback;
import io.bradenex.bradenex_library.capture.CaptureResult;
import io.bradenex.bradenex_library.capture.CaptureScreenMetaData;
import io.bradenex.bradenex_library.errors.BradenexError;
import legacyprocessing.LegacyFrameProcessor;
import processor.BaseFrameProcessor;

import static io.bradenex.bradenex_library.bradenex.BradenexConstants.Action;
import static io.bradenex.bradenex_library.bradenex.BradenexConstants.CaptureType;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CaptureTest {
    private Journey journey;
    private final Calls calls = new Calls();

    /** The device's back camera (id 0) and front camera (id 1). */
    @Before
    public void setUp() {
        // Both cameras are registered before each test because captures open a camera by id:
        // documents use 0 and selfies use 1.
        for (int facing = 0; facing < 2; facing++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
    }

    @After
    public void tearDown() {
        journey.server.stop();
    }

    private static void idle(long ms) {
        // idleFor moves the looper clock on and runs the tasks due by then, which is how delay
        // timers finish in these tests. idle(0) runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private CaptureFragment fragment() {
        return (CaptureFragment) journey.activity.getSupportFragmentManager().findFragmentById(TestSdk.CONTAINER);
    }

    /** Starts a capture as a caller does; the screen shows, then its preview surface is created. */
    private CaptureFragment capture(int captureType, CaptureScreenMetaData metaData) {
        journey.bradenex.capture(journey.activity.getSupportFragmentManager(), TestSdk.CONTAINER, captureType, metaData, calls.as(CaptureCallback.class));
        // Runs the fragment transaction so the screen and its preview exist before surface looks
        // them up.
        idle(0);
        return surface();
    }

    private CaptureFragment surface() {
        CaptureFragment fragment = fragment();
        // The preview's first child is taken as its SurfaceView. Calling surfaceCreated on every
        // registered callback plays the system creating the surface, and the camera opens at that
        // point.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) fragment.controller.cameraPreview.getChildAt(0)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        return fragment;
    }

    /** The camera takes count preview frames, each once the processor is done with the one before. */
    private void frames(int count) {
        for (int i = 0; i < count; i++) {
            // Read before the frame is sent, so the wait watches the processor that received it; a
            // fallback can swap processors between frames.
            BaseFrameProcessor<?> processor = (BaseFrameProcessor<?>) fragment().controller.cameraSource.frameProcessor;
            // A zero-filled buffer of 640 × 480 × 3 / 2 = 460800 bytes, the size of one 640 by 480
            // frame in a 12-bit-per-pixel YUV layout.
            shadowOf(fragment().controller.cameraSource.camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
            // Waiting until processing is false keeps frames from overlapping.
            Calls.await(() -> !processor.processing);
        }
    }

    /** Frames through an enabled manual frame's 2000 ms and 500 ms delays, then count more. */
    private void manualFrames(int count) {
        // The first frame starts the 2000 ms delay and the frame after it starts the 500 ms one.
        // Only the count frames after that can be captured.
        frames(1);
        idle(2000);
        frames(1);
        idle(500);
        frames(count);
    }

    private int capturedFrames() {
        // Size of the frame list in the latest onCaptured result; throws AssertionError when there
        // was no such call.
        return calls.<CaptureResult>last("onCaptured").getCapturedFramesArrayList().size();
    }

    @Test
    public void theCaptureButtonTakesOneFrameOfADocument() throws Exception {
        journey = new Journey("passport");
        journey.initialize();
        journey.bradenex.capture(journey.activity.getSupportFragmentManager(), TestSdk.CONTAINER, CaptureType.PASSPORT, calls.as(CaptureCallback.class));
        idle(0);
        // The camera stays closed until the preview surface exists.
        assertNull(fragment().controller.cameraSource.camera);
        CaptureFragment fragment = surface();
        Camera camera = fragment.controller.cameraSource.camera;
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // The preview runs on the holder of the capture screen's preview view.
        assertTrue(shadowOf(camera).isPreviewing());
        assertSame(fragment.controller.cameraPreview.surfaceHolder, shadowOf(camera).getPreviewDisplay());

        frames(1);
        idle(2000);
        // Frames after the 2000 ms delay capture nothing by themselves. Only after the button is
        // pressed do a frame, a 500 ms delay and one more frame give a one-frame capture.
        frames(2);
        assertFalse(calls.has("onCaptured"));
        fragment.captureButton.performClick();
        frames(1);
        idle(500);
        frames(1);

        assertEquals(Collections.singletonList("onCaptured"), calls.names);
        assertEquals(1, capturedFrames());
        // Once the capture is done, the screen is removed and the camera released.
        assertNull(fragment());
        assertTrue(shadowOf(camera).isReleased());
        assertEquals(Action.SEND_DOCUMENT_FIRST, journey.bradenex.getNextAction());
    }

    @Test
    public void idCaptureWithoutItsModelsFallsBackToManualAtTheTimeout() throws Exception {
        // The capture timeout is 3000 ms and the manual fallback is enabled.
        journey = new Journey(TestSdk.server(null, null), "id", TestSdk.developerMode().setCaptureTimeout(3000).enableManualCaptureFallback().build());
        journey.initialize();
        CaptureFragment fragment = capture(CaptureType.ID_FRONT, null);
        DocumentFrameProcessor automatic = (DocumentFrameProcessor) fragment.controller.cameraSource.frameProcessor;
        // The document processor has no detector, so it can only report that no ID is seen.
        assertNull(automatic.detector);
        assertEquals(View.GONE, fragment.captureButton.getVisibility());

        frames(1);
        idle(2000);
        frames(1);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.bradenex_live_instruction_no_id_detected), fragment.liveInstructionsView.getText().toString());
        // Manual capture is refused before the timeout.
        assertFalse(journey.bradenex.performManualCapturingIfPossible());
        // 2000 ms plus 1000 ms reaches the 3000 ms timeout. The callback gets onTimeout, the
        // automatic processor is shut down and replaced by a LegacyFrameProcessor, and the capture
        // button shows.
        idle(1000);
        assertEquals(Collections.singletonList("onTimeout"), calls.names);
        assertTrue(automatic.isShutdown);
        assertTrue(fragment.controller.cameraSource.frameProcessor instanceof LegacyFrameProcessor);
        assertEquals(View.VISIBLE, fragment.captureButton.getVisibility());

        // After the fallback, manual capture is accepted, and one frame past both delays gives a
        // one-frame result.
        assertTrue(journey.bradenex.performManualCapturingIfPossible());
        manualFrames(1);
        assertEquals(1, capturedFrames());
        assertEquals(Action.SEND_DOCUMENT_FIRST, journey.bradenex.getNextAction());
    }

    /** The device's face finder, seeing a face in the middle of the 320 pixel wide picture. */
    @Implements(FaceDetector.class)
    public static class ShadowFaceInFrame {
        /**
         * Thread of the last fft_detect call, so the test can check that face finding ran off the
         * main thread.
         */
        static Thread thread;

        @Implementation
        protected int fft_detect(Bitmap bitmap) {
            thread = Thread.currentThread();
            // Every frame reports one face, filled in at the same place each time, so the face
            // stays put from frame to frame.
            return 1;
        }

        @Implementation
        protected void fft_get_face(FaceDetector.Face face, int i) {
            ReflectionHelpers.setField(face, "mMidPointX", 160f);
            ReflectionHelpers.setField(face, "mMidPointY", 160f);
            ReflectionHelpers.setField(face, "mEyesDist", 40f);
        }
    }

    @Test
    @Config(shadows = ShadowFaceInFrame.class)
    public void aSelfieIsCapturedOnceAFaceStaysInTheFrame() throws Exception {
        journey = new Journey("selfie");
        journey.initialize();
        CaptureFragment fragment = capture(CaptureType.SELFIE, null);
        // A selfie opens the front camera and hides the capture button.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(View.GONE, fragment.captureButton.getVisibility());

        frames(1);
        idle(2000);
        // After the 2000 ms delay, three frames with a steady face give a three-frame result.
        frames(3);

        assertEquals(3, capturedFrames());
        assertNotSame(Looper.getMainLooper().getThread(), ShadowFaceInFrame.thread);
        assertEquals(Action.SEND_SELFIE, journey.bradenex.getNextAction());
    }

    @Test
    public void theDeprecatedSettersConfigureTheCapture() throws Exception {
        journey = new Journey("generic_documents");
        journey.initialize();
        // With max dimensions 900 and 950, the screen's capture width and height both come out as
        // 900. encodeBitmap scales an 1800 by 1900 bitmap to 900 by 950, half on each side.
        journey.bradenex.setMaxDimensions(900, 950);
        journey.bradenex.setCaptureTimeout(1000);
        journey.bradenex.activateStoreMode();
        journey.bradenex.enableManualCapturingFallback();
        journey.bradenex.enableUnsupportedDocuments();

        // Even with SELFIE, a capture started through this overload opens the back camera, id 0,
        // as asserted below.
        journey.bradenex.capture(journey.activity.getSupportFragmentManager(), TestSdk.CONTAINER, CaptureType.SELFIE, 2000, 500, calls.as(CaptureCallback.class));
        idle(0);
        CaptureFragment fragment = surface();
        assertEquals(900, (int) fragment.captureWidth);
        assertEquals(900, (int) fragment.captureHeight);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // The 1000 ms timeout set above passes and gives onTimeout. The button then starts a
        // manual capture of three frames.
        idle(1000);
        assertTrue(calls.has("onTimeout"));
        fragment.captureButton.performClick();
        manualFrames(3);
        assertEquals(3, capturedFrames());

        // The encoded image is decoded back from Base64 so its size can be read.
        byte[] sent = Base64.decode(((CaptureManager) fragment.resultListener).encodeBitmap(Bitmap.createBitmap(1800, 1900, Bitmap.Config.ARGB_8888)), Base64.DEFAULT);
        Bitmap image = BitmapFactory.decodeByteArray(sent, 0, sent.length);
        assertEquals(Arrays.asList(900, 950), Arrays.asList(image.getWidth(), image.getHeight()));

        Bitmap face = TestSdk.picture();
        journey.call(FaceMatchCallback.class, callback -> journey.bradenex.send(new CaptureResult(CaptureType.SELFIE, new ArrayList<>(Arrays.asList(face, face, face)), face), null, callback));
        // This is the next action once the selfie is sent and the final status is read.
        journey.bradenex.getFinalStatus();
        assertEquals(Action.CAPTURE_GENERIC_DOCUMENT, journey.bradenex.getNextAction());
    }

    @Test
    public void cancelCaptureTheCancelButtonAndPauseGiveOnCancelled() throws Exception {
        journey = new Journey("id");
        journey.initialize();
        CaptureScreenMetaData metaData = new CaptureScreenMetaData(R.string.bradenex_cancel, null, true);
        // A cancel while no capture runs leaves the next capture cancellable.
        journey.bradenex.cancelCapture();

        CaptureFragment fragment = capture(CaptureType.ID_FRONT, metaData);
        assertEquals("Cancel", fragment.titleView.getText().toString());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.bradenex_front_automatic_capture_subtitle), fragment.subtitleView.getText().toString());
        assertEquals(View.VISIBLE, fragment.cancelButton.getVisibility());
        // Three ways end a capture with onCancelled: cancelCapture, the cancel button and the
        // activity pausing; each adds one call.
        journey.bradenex.cancelCapture();
        idle(0);
        assertEquals(Collections.singletonList("onCancelled"), calls.names);

        capture(CaptureType.ID_FRONT, metaData).cancelButton.performClick();
        idle(0);
        assertEquals(Arrays.asList("onCancelled", "onCancelled"), calls.names);

        capture(CaptureType.ID_FRONT, metaData);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(journey.activity);
        idle(0);
        assertEquals(Arrays.asList("onCancelled", "onCancelled", "onCancelled"), calls.names);
        // After the pause no screen is left, and the sequence stays at the document's capture
        // step.
        assertNull(fragment());
        assertEquals(Action.CAPTURE_DOCUMENT_FIRST, journey.bradenex.getNextAction());
    }

    @Test
    public void aDeniedCameraGivesES202() throws Exception {
        journey = new Journey("id");
        journey.initialize();
        // The camera is denied before the capture, so onFailed gives ES202 and no screen remains.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);

        journey.bradenex.capture(journey.activity.getSupportFragmentManager(), TestSdk.CONTAINER, CaptureType.ID_FRONT, calls.as(CaptureCallback.class));
        idle(0);

        assertEquals("ES202", calls.<BradenexError>last("onFailed").getCode());
        assertNull(fragment());
    }

    @Test
    public void aCameraThatFailsToStartGivesES201() throws Exception {
        journey = new Journey("id");
        journey.initialize();
        // The back camera reports no preview size.
        Camera camera = Camera.open(0);
        shadowOf(camera.getParameters()).initSupportedPreviewSizes();
        camera.release();

        // The capture then fails with ES201 as its only callback, and the screen is removed.
        capture(CaptureType.ID_FRONT, null);
        idle(0);

        assertEquals(Collections.singletonList("onFailed"), calls.names);
        assertEquals("ES201", calls.<BradenexError>last("onFailed").getCode());
        assertNull(fragment());
    }
}
