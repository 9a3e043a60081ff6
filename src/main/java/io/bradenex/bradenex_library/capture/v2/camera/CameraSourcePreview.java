package io.bradenex.bradenex_library.capture.v2.camera;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import camera.CaptureFragment;
import camera.CaptureViewModel;

import io.bradenex.bradenex_library.errors.BradenexError;

import java.io.IOException;

/**
 * Holds the SurfaceView the camera preview is drawn on. A requested start waits until the surface
 * exists.
 */
public final class CameraSourcePreview extends FrameLayout implements SurfaceHolder.Callback {
    public CameraSource cameraSource;
    public boolean startRequested;
    public boolean surfaceAvailable;
    public SurfaceHolder surfaceHolder;

    public CameraSourcePreview(Context context, CameraSource cameraSource) {
        super(context);
        this.cameraSource = cameraSource;
        SurfaceView surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView);
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        surfaceHolder = holder;
        surfaceAvailable = true;
        if (startRequested && cameraSource != null) {
            try {
                cameraSource.setSurfaceHolder(holder);
                cameraSource.start();
                startRequested = false;
            } catch (IOException | RuntimeException e) {
                // Any failure, an IOException included, releases the source and reports ES201. The
                // fragment's removal then gives no cancel notification.
                Log.e("CameraSourcePreview", "Unable to start camera source.", e);
                cameraSource.release();
                CaptureFragment fragment = (CaptureFragment) ((CaptureViewModel) cameraSource.callback).listener;
                fragment.pauseNotified = true;
                fragment.resultListener.onFailed(new BradenexError("ES201"), fragment.captureType);
                fragment.resetCaptureTimer();
            }
        }
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        surfaceAvailable = false;
    }
}
