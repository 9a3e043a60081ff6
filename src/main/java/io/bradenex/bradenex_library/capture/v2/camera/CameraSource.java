package io.bradenex.bradenex_library.capture.v2.camera;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import imaging.FrameMetadata;

import frameprocessing.FrameProcessor;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Runs one android.hardware.Camera preview on a surface and hands each NV21 preview frame to the
 * current frame processor. The camera is opened by start and closed by stop.
 */
@SuppressWarnings("deprecation")
public final class CameraSource {
    public final Activity activity;
    public final CameraSourceCallback callback;

    public Camera camera;
    public FrameProcessor frameProcessor;
    public SurfaceHolder surfaceHolder;

    /**
     * Camera.CameraInfo facing: 0 back, 1 front
     */
    public int facing;
    /**
     * Preview size asked for, in the camera's landscape orientation
     */
    public int requestedWidth;
    public int requestedHeight;

    public CameraSource(Activity activity, CameraSourceCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Asks for a preview scale times the width x height capture frame, so that frame fits inside
     * the camera image.
     */
    public void setPreviewParams(int width, int height, float scale) {
        requestedWidth = (int) (Math.max(width, height) * scale);
        requestedHeight = (int) (Math.min(width, height) * scale);
    }

    public void setFacing(int facing) {
        this.facing = facing;
    }

    /**
     * Later frames go to the given processor. The one it replaces is stopped.
     */
    public void setFrameProcessor(FrameProcessor frameProcessor) {
        if (this.frameProcessor != null) this.frameProcessor.stop();
        this.frameProcessor = frameProcessor;
    }

    public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
    }

    /**
     * Opens the first camera with the set facing and starts its preview. Does nothing while a
     * camera is open.
     */
    public void start() throws IOException {
        if (camera != null) return;
        Camera.CameraInfo info = new Camera.CameraInfo();
        int cameraId = -1;
        for (int i = 0; i < Camera.getNumberOfCameras() && cameraId < 0; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) cameraId = i;
        }
        camera = Camera.open(cameraId);

        // The supported size closest to the requested one
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size previewSize = parameters.getSupportedPreviewSizes().get(0);
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (Math.abs(size.width - requestedWidth) + Math.abs(size.height - requestedHeight)
                    < Math.abs(previewSize.width - requestedWidth) + Math.abs(previewSize.height - requestedHeight)) {
                previewSize = size;
            }
        }
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        parameters.setPreviewFormat(ImageFormat.NV21);
        camera.setParameters(parameters);

        // rotation turns the frames upright; the front camera's preview is also mirrored.
        int degrees = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
        final int rotation;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            rotation = (info.orientation + degrees) % 360;
            camera.setDisplayOrientation((360 - rotation) % 360);
        } else {
            rotation = (info.orientation - degrees + 360) % 360;
            camera.setDisplayOrientation(rotation);
        }

        final int width = previewSize.width;
        final int height = previewSize.height;
        camera.setPreviewDisplay(surfaceHolder);
        camera.setPreviewCallback((data, previewCamera) ->
                frameProcessor.process(ByteBuffer.wrap(data), new FrameMetadata(width, height, rotation)));
        camera.startPreview();
    }

    /**
     * Stops the preview and closes the camera. The frame processor stays.
     */
    public void stop() {
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    /**
     * Closes the camera and stops the frame processor.
     */
    public void release() {
        stop();
        frameProcessor.stop();
    }
}
