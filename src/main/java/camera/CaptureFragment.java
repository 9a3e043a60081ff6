/*
 * Shows the camera preview and capture controls for one capture type, working with a
 * CaptureViewModel that holds the camera source and preview. onCreateView finds the views and
 * creates the controller. onResume copies the host's fields into the controller and builds the
 * screen config, which picks the titles, the marker and the capture button to show. It then places
 * a new preview and starts the source if the surface is ready. Taps and lifecycle events go to the
 * CaptureManager in resultListener: cancels are reported with a flag, onPause stops the camera and
 * onStop releases it.
 */
package camera;

import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import capturemanager.CaptureListener;
import capturemanager.CaptureManager;
import frameprocessing.FrameProcessingListener;

import io.bradenex.bradenex_library.R;
import io.bradenex.bradenex_library.capture.CaptureScreenMetaData;
import io.bradenex.bradenex_library.capture.v2.camera.CameraSource;
import io.bradenex.bradenex_library.capture.v2.camera.CameraSourcePreview;
import io.bradenex.bradenex_library.errors.BradenexError;

import java.io.IOException;

/**
 * Hosts the camera preview and capture controls. The host must set captureType, captureWidth and
 * captureHeight before onResume. resultListener must be a CaptureManager, because it is cast
 * to one.
 */
public final class CaptureFragment extends Fragment implements FrameProcessingListener {

    /**
     * Created in onCreateView, so onResume needs the view to exist first. The other lifecycle and
     * tap handlers check it for null.
     */
    public CaptureViewModel controller;

    public FrameLayout previewFrame;
    public ProgressBar progressBar;
    public ImageButton captureButton;

    public TextView titleView;
    public TextView largeViewTitleView;
    public TextView subtitleView;

    public ImageView markerImage;

    public ImageButton largeCaptureButton;

    public ProgressBar largeProgressBar;

    public ImageButton cancelButton;

    /**
     * Cancelled by resetCaptureTimer when set; it may be null.
     */
    public InstructionTimer captureTimer;

    public boolean capturing;

    public TextView liveInstructionsView;

    public Integer captureType;
    public Integer captureWidth;
    public Integer captureHeight;
    /**
     * Passed to the controller as is, null included.
     */
    public CaptureScreenMetaData screenMetaData;
    public CaptureScreenConfig captureConfig;
    /**
     * Receives ES201 failures through onFailed and, cast to CaptureManager, the cancel
     * notifications.
     */
    public CaptureListener resultListener;

    /**
     * When true, onPause skips the cancel notification.
     */
    public boolean pauseNotified;
    /**
     * Only a true value reaches the controller. Null or false leaves it at its default of false.
     */
    public Boolean storeMode;

    @Nullable
    @Override
    public final View onCreateView(@NonNull final LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {

        // Not attached here; the fragment manager adds the returned view to the container.
        final View view     = inflater.inflate(R.layout.ml_camera_fragment, container, false);

        progressBar         = view.findViewById(R.id.ml_progress_bar);
        captureButton       = view.findViewById(R.id.ml_capture_button);
        largeProgressBar    = view.findViewById(R.id.ml_large_view_progress_bar);
        largeCaptureButton  = view.findViewById(R.id.ml_large_view_capture_button);
        previewFrame        = view.findViewById(R.id.ml_preview_frame_layout);
        titleView           = view.findViewById(R.id.ml_camera_instructions_title_text_view);
        largeViewTitleView  = view.findViewById(R.id.ml_large_view_camera_instructions_title_text_view);
        subtitleView        = view.findViewById(R.id.ml_camera_instructions_subtitle_text_view);
        cancelButton        = view.findViewById(R.id.ml_cancel_capture_image_button);
        liveInstructionsView = view.findViewById(R.id.ml_camera_live_instructions_text_view);
        markerImage         = view.findViewById(R.id.ml_marker_image_view);
        capturing           = false;
        // This fragment is the controller's listener.
        controller          = new CaptureViewModel(requireActivity(), previewFrame, this);

        // Bound after the controller exists, since the tap handlers read it.
        bindClickListeners();
        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Unboxing throws if the host has not set these three values.
        controller.captureMode       = (int) captureType;
        controller.previewWidth      = (int) captureWidth;
        controller.previewHeight     = (int) captureHeight;
        controller.screenMetaData    = screenMetaData;
        if (storeMode != null) {
            if (storeMode) controller.storeMode = true;
        }

        final CaptureScreenConfig captureConfig
                = controller.buildScreenConfig();

        // With a null config the titles, marker and buttons keep their earlier state, and the
        // field keeps the previous config.
        if (captureConfig != null) {
            this.captureConfig      = captureConfig;
            titleView.setText(captureConfig.titleId);
            largeViewTitleView.setText(captureConfig.titleId);
            subtitleView.setText(captureConfig.subTitleId);
            // These drawables must be Animatable, because setMarkerAnimating casts them. Types
            // other than 1 to 3 keep the current marker.
            switch (captureConfig.captureType) {
                // Types 1, 2 and 3 get the ID, face and document marker; only type 3 takes the
                // document layout of the instructions.
                case 1:
                    updateInstructionVisibility(false);
                    markerImage.setImageResource(R.drawable.id_mark_with_animation);
                    break;
                case 2:
                    updateInstructionVisibility(false);
                    markerImage.setImageResource(R.drawable.face_mark_with_animation_square);
                    break;
                case 3:
                    updateInstructionVisibility(true);
                    markerImage.setImageResource(R.drawable.document_mark_with_animation);
                    break;
            }
            // The cancel button is shown only when the config enables it.
            if (captureConfig.cancelButtonEnabled) cancelButton.setVisibility(View.VISIBLE);
            else cancelButton.setVisibility(View.GONE);

            // Both buttons are hidden only when a newer processor drives capture. Type 3 uses the
            // large button in place of the small one.
            if (captureConfig.hideCaptureButtons) {
                captureButton.setVisibility(View.GONE);
                largeCaptureButton.setVisibility(View.GONE);
            } else {
                if (captureConfig.captureType == 3) {
                    largeCaptureButton.setVisibility(View.VISIBLE);
                    captureButton.setVisibility(View.GONE);
                } else {
                    largeCaptureButton.setVisibility(View.GONE);
                    captureButton.setVisibility(View.VISIBLE);
                }
            }
        }

        // No camera source means buildScreenConfig returned null. The failure is reported with
        // ES201 and the timer is reset.
        if (controller.cameraSource == null) {
            Log.e("CaptureViewModel", "CameraSource is null");
            resultListener.onFailed(new BradenexError("ES201"), captureType);
            resetCaptureTimer();
        }

        // A preview is placed even when the source is null, so the frame always holds a new
        // preview.
        controller.cameraPreview = new CameraSourcePreview(controller.activity, controller.cameraSource);
        // A resumed screen replaces the preview of its earlier resume.
        controller.previewFrame.removeAllViews();
        controller.previewFrame.addView(controller.cameraPreview);

        try {
            final CameraSource source = controller.cameraSource;
            // The preview gets the source before the start request, so it has the source when it
            // starts later.
            controller.cameraPreview.cameraSource = source;
            // Start is attempted only when a source exists and the preview surface is already
            // available. Otherwise the preview starts it once its surface is created.
            controller.cameraPreview.startRequested = true;
            if (source == null) {
                return;
            }
            if (!controller.cameraPreview.surfaceAvailable) {
                return;
            }
            // An IOException here is only logged. Any other exception releases the source, clears
            // it and reports ES201.
            try {
                source.setSurfaceHolder(controller.cameraPreview.surfaceHolder);
                controller.cameraPreview.cameraSource.start();
            } catch (IOException e) {
                Log.e("CameraSourcePreview", "surfaceCreated: error setting camera preview: ", e);
            }

        } catch (Exception e) {
            // The field is cleared after release, so onStop does not release the same source
            // again.
            controller.cameraSource.release();
            controller.cameraSource = null;
            Log.e("CaptureViewModel", "Unable to start camera source.", e);
            resultListener.onFailed(new BradenexError("ES201"), captureType);
            resetCaptureTimer();
        }
    }

    /**
     * Tolerates a null timer and can be called repeatedly. It always leaves capturing false.
     */
    public final void resetCaptureTimer() {

        // Every exit path of onResume, onPause, onStop, cancel and the marker reset comes through
        // here, so capturing is false after each of them.
        if (captureTimer != null) captureTimer.cancel();

        capturing = false;
    }

    @Override
    public final void onPause() {
        super.onPause();


        // cancelCapture gets true here and false from the cancel button.
        if (!pauseNotified && resultListener != null)
            ((CaptureManager) resultListener).cancelCapture(captureType, true);

        // The camera is only stopped here. onStop releases it.
        if (controller != null) {
            if (controller.cameraPreview.cameraSource != null) controller.cameraPreview.cameraSource.stop();
            // Clears the start request set in onResume, so the preview does not start the stopped
            // source when its surface comes back.
            controller.cameraPreview.startRequested = false;
        }

        resetCaptureTimer();
    }

    @Override
    public final void onStop() {
        super.onStop();

        Log.e("CaptureFragment", "onStop: ");

        // A source that onResume has already released and cleared is skipped here.
        if (controller != null && controller.cameraSource != null) {
            controller.cameraSource.release();
        }
        resetCaptureTimer();
    }

    public final void bindClickListeners() {
        // Both capture buttons share one handler, which tells them apart by view id.
        captureButton.setOnClickListener(this::onCaptureClicked);
        largeCaptureButton.setOnClickListener(this::onCaptureClicked);
        cancelButton.setOnClickListener(this::onCancelClicked);
    }

    /**
     * Stopping also resets the timer and sets the marker drawable again for the current type.
     * Nothing is set again before a config exists.
     */
    public final void setMarkerAnimating(final boolean animating) {
        Animatable marker = (Animatable) markerImage.getDrawable();
        if (animating) {
            // Both branches need the drawable to be Animatable, as the cast above fails otherwise.
            marker.start();
        } else {
            marker.stop();
            resetCaptureTimer();
            if (captureConfig == null) return;

            if (captureConfig.captureType == 2) markerImage.setImageResource(R.drawable.face_mark_with_animation_square);
            else if (captureType == 1) markerImage.setImageResource(R.drawable.id_mark_with_animation);
            else if (captureType == 3) markerImage.setImageResource(R.drawable.document_mark_with_animation);
        }
    }

    /**
     * Document capture shows only the large title. Other types show the title, subtitle and live
     * instructions.
     */
    public final void updateInstructionVisibility(final boolean isDocumentCapture) {
        // Example: document capture (true) hides the live instructions, subtitle and title and
        // shows only the large title.
        liveInstructionsView.setVisibility(isDocumentCapture ? View.GONE : View.VISIBLE);
        subtitleView.setVisibility(isDocumentCapture ? View.GONE : View.VISIBLE);
        titleView.setVisibility(isDocumentCapture ? View.GONE : View.VISIBLE);
        largeViewTitleView.setVisibility(isDocumentCapture ? View.VISIBLE : View.GONE);
    }

    private void onCancelClicked(final View view) {
        if (resultListener != null && controller != null) {
            ((CaptureManager) resultListener).cancelCapture(captureType, false);
            if (controller.cameraPreview.cameraSource != null) controller.cameraPreview.cameraSource.stop();
            controller.cameraPreview.startRequested = false;
            resetCaptureTimer();
        }
    }

    /**
     * A null view means the call came from outside a button, so the progress bar follows the
     * capture type: large for type 3. With a view, the tapped button is hidden and its own
     * progress bar shown.
     */
    public final void onCaptureClicked(final View view) {
        if (controller != null) {
            // Only a legacy processor takes a manual capture request.
            if (controller.frameProcessor != null) {
                // The processor's detector is flagged before any button changes.
                controller.frameProcessor.detector.processed = true;
            }
                // The small button is hidden before the branch, so after a tap on the large button
                // both buttons end up hidden and only the large progress bar shows.
                captureButton.setVisibility(View.GONE);
                if (view == null) {
                    captureButton.setVisibility(View.GONE);
                    largeCaptureButton.setVisibility(View.GONE);
                    if (captureConfig.captureType == 3) {
                        largeProgressBar.setVisibility(View.VISIBLE);
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    // The tapped button is matched by id, so any view other than the large button
                    // is handled as the small one.
                    if (view.getId() == largeCaptureButton.getId()) {
                        largeProgressBar.setVisibility(View.VISIBLE);
                        largeCaptureButton.setVisibility(View.GONE);
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                        captureButton.setVisibility(View.GONE);
                    }
                }
        }
    }
}
