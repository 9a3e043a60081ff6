package capturemanager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import camera.CaptureFragment;

import imaging.BitmapEncoder;

import legacyprocessing.LegacyFrameProcessor;

import io.bradenex.bradenex_library.R;
import io.bradenex.bradenex_library.bradenex.BradenexConstants;
import io.bradenex.bradenex_library.capture.CaptureCallback;
import io.bradenex.bradenex_library.capture.CaptureResult;
import io.bradenex.bradenex_library.capture.CaptureScreenMetaData;
import io.bradenex.bradenex_library.errors.BradenexError;

/**
 * Drives one capture screen. It shows the camera fragment, arms a timeout and forwards fragment
 * results to the caller's callback, removing the fragment before success or failure is reported.
 */
public final class CaptureManager implements CaptureListener {

    /**
     * Interface variable for listening to capture callback
     */
    public CaptureCallback captureCallback;

    /**
     * Fragment instance containing the camera
     */
    public final CaptureFragment captureFragment;

    /**
     * Fragment manager instance used to activate and de-activate the fragment instance
     */
    public FragmentManager fragmentManager;

    /**
     * Timer to ensure users do not stay on one page forever
     */
    public CountDownTimer timer;

    /**
     * Frame width used when encoding bitmaps
     */
    public int frameWidth;
    public int frameHeight;
    public int timeoutMs;

    /**
     * Variable indicating whether the capture was already cancelled
     */
    public boolean capturing;
    public boolean storeMode;
    public boolean timeoutEnabled;

    /**
     * Fragment currently attached to the capture frame
     */
    public CaptureFragment activeFragment;
    /**
     * Stays -1 until start sets a mode.
     */
    public int captureMode;

    /**
     * Android context
     */
    public final Context context;

    public CaptureManager(Context context) {
        this.context = context;
        captureFragment = new CaptureFragment();
        frameWidth = 1000;
        frameHeight = 1000;
        timeoutMs = 15000;
        activeFragment = null;
        captureMode = -1;
        capturing = false;
        storeMode = false;
        timeoutEnabled = false;
        // createTimer reads timeoutMs, so timeoutMs must be set first. Changing timeoutMs later
        // has no effect until createTimer runs again.
        createTimer();
    }

    /**
     * Helper function.
     * Responsible for launching camera fragment from a fragment transaction for the active activity context
     */
    public final void start(FragmentManager fragmentManager, int containerId, int captureMode, @Nullable CaptureScreenMetaData captureScreenMetaData, CaptureCallback captureCallback) {
        this.captureCallback = captureCallback;
        this.fragmentManager = fragmentManager;
        this.captureMode = captureMode;
        // A new capture can be cancelled again, even after a cancel without callback.
        capturing = false;

        // Cancel before start so that a repeated start restarts the countdown from the full
        // timeoutMs, rather than leaving an earlier countdown pending as well.
        timer.cancel();
        timer.start();

        // Without camera permission the caller gets error ES202 and no fragment is shown. The
        // timeout armed above is cancelled.
        boolean hasCameraPermission = (ContextCompat.checkSelfPermission(context,
                android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);

        if (hasCameraPermission) {
            int width = 800;
            int height = 600;

            // Frame size by mode: mode 3 gives 700x900, mode 10 gives 800x1200, and any other mode
            // 800x600.
            if(captureMode == BradenexConstants.CaptureType.SELFIE) {
                width = 700;
                height = 900;
            } else if(captureMode == BradenexConstants.CaptureType.GENERIC_DOCUMENT_LARGE) {
                width = 800;
                height = 1200;
            }
            // The same fragment instance is reused on every start, so every field, including
            // pauseNotified, is set again before the transaction.
            activeFragment = captureFragment;
            captureFragment.resultListener = this;
            captureFragment.captureWidth = width;
            captureFragment.captureHeight = height;
            captureFragment.storeMode = this.storeMode;
            captureFragment.captureType = captureMode;
            captureFragment.screenMetaData = captureScreenMetaData;
            captureFragment.pauseNotified = false;
            fragmentManager
                    .beginTransaction()
                    .replace(containerId, activeFragment)
                    .commit();
        } else {
            timer.cancel();
            captureCallback.onFailed(new BradenexError("ES202"), captureMode);
        }
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public final boolean triggerManualCapture() {
        if (captureFragment != null){
            if (captureFragment.controller != null && captureFragment.controller.processorAttached) {
                captureFragment.onCaptureClicked(null);
                return true;
            } else {
                Log.e("CaptureFragment",
                        "Manual capturing is not active. Please activate manual capturing and wait for timeout to pass");
                return false;
            }
        }
        return false;
    }

    /**
     * override for callback received from the fragment on a successful capture
     *
     * @param captureResult object with result
     */
    @Override
    public final void onCaptured(CaptureResult captureResult) {
        timer.cancel();
        // Skips removal when no fragment was ever shown or the FragmentManager is already
        // destroyed.
        if (fragmentManager != null && !fragmentManager.isDestroyed() && activeFragment != null){
            fragmentManager
                    .beginTransaction()
                    .remove(activeFragment)
                    .commit();
        }

        if(captureCallback != null){
            captureCallback.onCaptured(captureResult);
        }
    }

    /**
     * Override for callback received from the fragment on a failed capture
     *
     * @param error bradenex error
     * @param captureMode capture mode
     */
    @Override
    public final void onFailed(BradenexError error, int captureMode) {
        timer.cancel();
        if (fragmentManager != null && !fragmentManager.isDestroyed() && activeFragment != null){
            fragmentManager
                    .beginTransaction()
                    .remove(activeFragment)
                    .commit();
        }
        if(captureCallback != null){
            captureCallback.onFailed(error, captureMode);
        }
    }

    /**
     * Override for callback received from the fragment on a User cancelling
     *
     * @param captureMode capture mode
     */
    @Override
    public final void onCancelled(int captureMode) {
        // Clearing capturing lets a later cancelCapture remove the fragment again.
        capturing = false;
        if(captureCallback != null){
            captureCallback.onCancelled(captureMode);
        }
    }

    @Override
    public final void onTimeout() {
        // With timeoutEnabled, a timeout switches to manual capture. Mode 3 takes three frames
        // with flipping, and modes 1 and 2 one frame. Other modes keep their processor, but
        // still get processorAttached and the button swap.
        if (this.timeoutEnabled) {
            if (captureFragment != null && captureFragment.controller != null) {
                if (captureFragment.controller.cameraSource != null) {
                    // triggerManualCapture checks this flag before it allows a manual capture.
                    captureFragment.controller.processorAttached = true;
                    switch (captureFragment.controller.captureMode) {
                        case BradenexConstants.CaptureType.SELFIE:
                            captureFragment.controller.frameProcessor =
                                    new LegacyFrameProcessor
                                            (
                                                    captureFragment.controller.activity,
                                                    captureFragment.controller.previewWidth,
                                                    captureFragment.controller.previewHeight,
                                                    3,
                                                    1,
                                                    true,
                                                    captureFragment.controller.listener);
                            captureFragment.controller.cameraSource.setFrameProcessor(captureFragment.controller.frameProcessor);
                            captureFragment.liveInstructionsView.setText(R.string.bradenex_switched_to_manual_capturing);
                            break;

                        case BradenexConstants.CaptureType.ID_FRONT:
                        case BradenexConstants.CaptureType.ID_BACK:
                            captureFragment.controller.frameProcessor =
                                    new LegacyFrameProcessor
                                            (captureFragment.controller.activity,
                                                    captureFragment.controller.previewWidth, captureFragment.controller.previewHeight,
                                                    1,
                                                    1, false, captureFragment.controller.listener);
                            captureFragment.controller.cameraSource.setFrameProcessor(captureFragment.controller.frameProcessor);
                            captureFragment.liveInstructionsView.setText(R.string.bradenex_switched_to_manual_capturing);
                            break;
                    }
                }

                // Mode 3 shows only the large capture button. Every other mode shows only the
                // regular one.
                if (captureFragment.captureConfig.captureType == 3) {
                    captureFragment.captureButton.setVisibility(View.GONE);
                    captureFragment.largeCaptureButton.setVisibility(View.VISIBLE);
                } else {
                    captureFragment.captureButton.setVisibility(View.VISIBLE);
                    captureFragment.largeCaptureButton.setVisibility(View.GONE);
                }
            }
        }
        // The caller hears about the timeout even when timeoutEnabled is false or there is no
        // fragment.
        if(captureCallback != null){
            captureCallback.onTimeout();
        }
    }

    public final void cancelCapture(int captureMode, boolean sendCallBack) {
        // Removal runs only while capturing is false. With sendCallBack, onCancelled clears the
        // flag at once; after a call without a callback, the next capture's start clears it.
        if (!capturing) {
            capturing = true;
            timer.cancel();
            if (fragmentManager != null && !fragmentManager.isDestroyed() && activeFragment != null) {
                Log.e("CaptureManager", "removing fragment");
                fragmentManager
                        .beginTransaction()
                        .remove(activeFragment)
                        .commit();
            }
        }
        if(sendCallBack){
            onCancelled(captureMode);
        }
    }

    public final String encodeBitmap(Bitmap bitmap){
        // Uses frameWidth and frameHeight, 1000x1000 by default, not the camera frame size chosen
        // in start.
        return BitmapEncoder.encode(bitmap, frameWidth, frameHeight);
    }

    public final void createTimer(){
        // The interval equals the duration, so onFinish fires once, timeoutMs after start. It runs
        // on the looper of the thread that created the timer.
        timer = new CountDownTimer(timeoutMs, timeoutMs) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                onTimeout();
            }
        };
    }

}
