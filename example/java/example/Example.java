/*
 * Runs ExampleActivity under Robolectric, which stands in for the Android device: it grants the
 * camera, creates the preview surfaces, feeds camera frames through ShadowCamera and presses the
 * capture button when the screen shows it. The flow comes from -Dflow (README).
 */
package example;

import android.Manifest;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import camera.CaptureFragment;
import okhttp3.OkHttpClient;
import stub.VerificationServer;

import static org.robolectric.Shadows.shadowOf;

public final class Example {

    public static void main(String[] args) {
        // JUnitCore runs Device like any other test class, so the Robolectric runner sets up the
        // Android environment before run() starts and reports its failures here.
        Result result = JUnitCore.runClasses(Device.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // Each failure's stack trace is printed first; the process then exits with 0 only when
        // every test passed and with 1 otherwise.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Device {
        private static final Logger OKHTTP_LOG = Logger.getLogger(OkHttpClient.class.getName());
        /**
         * Remembers each SurfaceView whose surfaceCreated callbacks have already fired. The screen
         * is scanned on every pass of the loop, and this keeps a preview from getting them twice.
         */
        private final Set<SurfaceView> surfaces = new HashSet<>();

        @Test
        public void run() throws Exception {
            // Without -Dflow the ID flow runs.
            String flow = System.getProperty("flow", "id");
            // Developer mode logs every request body; the example prints its own lines instead.
            OKHTTP_LOG.setLevel(Level.WARNING);
            VerificationServer server = new VerificationServer("stubs/flows.properties",
                    flow.equals("jwt") ? "example" : null, "example");
            // These statics must be set before buildActivity, because ExampleActivity.onCreate
            // reads them at once.
            ExampleActivity.flow = flow;
            ExampleActivity.baseUrl = server.baseUrl();
            ExampleActivity.loginUrl = server.loginUrl();
            ExampleActivity.refreshUrl = server.refreshUrl();
            // Camera 0 faces back and camera 1 faces front, so a lookup of a camera by its facing
            // finds one in either direction.
            Camera.CameraInfo back = new Camera.CameraInfo();
            back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
            ShadowCamera.addCameraInfo(0, back);
            Camera.CameraInfo front = new Camera.CameraInfo();
            front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
            ShadowCamera.addCameraInfo(1, front);
            // Granted before the activity starts, so any camera permission check made by the
            // capture screen passes.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

            // setup() takes the activity through create, start and resume, so onCreate has already
            // taken its first step when this returns.
            ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
            // The loop stops after 120000 ms, two minutes, even if the flow never sets finished.
            long end = System.currentTimeMillis() + 120000;
            while (!activity.finished && System.currentTimeMillis() < end) {
                // Each pass runs 50 ms of main-looper time, which runs the posted next() steps and
                // progress notifiers, and then sleeps 10 ms of real time so other threads can go
                // on.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(10);
                View screen = activity.getWindow().getDecorView();
                // Scanned on every pass, because a capture fragment adds its preview on each
                // resume.
                createSurfaces(screen);
                CaptureFragment capture = (CaptureFragment) activity.getSupportFragmentManager().findFragmentById(ExampleActivity.CONTAINER);
                // Frames and clicks wait until the capture fragment is resumed and its controller
                // has a camera source.
                if (capture == null || !capture.isResumed() || capture.controller.cameraSource == null) continue;
                Camera camera = capture.controller.cameraSource.camera;
                if (camera != null) {
                    Camera.Size size = camera.getParameters().getPreviewSize();
                    // One empty preview frame per pass, one and a half bytes per pixel as a YUV
                    // 4:2:0 frame needs. Example: a 640x480 preview gets 460800 bytes.
                    shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
                }
                // The user presses whichever capture button the screen shows.
                for (View button : new View[]{capture.captureButton, capture.largeCaptureButton}) {
                    // onCaptureClicked hides the tapped button, so it is not clicked again on
                    // later passes until the screen shows it once more.
                    if (button.getVisibility() == View.VISIBLE) button.performClick();
                }
            }
            // Runs whatever the last steps posted before the result line is printed.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println(activity.finished ? "done" : "stopped: the flow did not finish in time");
            server.stop();
        }

        /** The display creates the surface of each preview as it is shown. */
        private void createSurfaces(View view) {
            // Set.add returns false for a view it already holds, so the callbacks fire only for a
            // view seen for the first time.
            if (view instanceof SurfaceView && surfaces.add((SurfaceView) view)) {
                ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
                for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
            }
            if (view instanceof ViewGroup) {
                // Depth-first, so surfaces nested inside the fragment's layout are found too.
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) createSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
