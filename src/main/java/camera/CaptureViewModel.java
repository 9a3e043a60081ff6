/*
 * Holds the state of one capture screen and, in buildScreenConfig, turns the capture mode into a
 * configured CameraSource plus the title, subtitle, marker type and button flag that the fragment
 * shows. The caller first sets previewWidth, previewHeight and captureMode, and optionally
 * storeMode and screenMetaData, on the public fields, then calls buildScreenConfig. Each mode sets
 * the preview params and facing, then builds a processor that reports to the shared listener. It
 * attaches that processor to the new camera source and returns a CaptureScreenConfig whose last
 * flag is true only when a non-legacy processor runs. The view model is handed to every
 * CameraSource as its callback.
 */
package camera;

import android.app.Activity;
import android.os.Build;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import documentprocessing.DocumentFrameProcessor;
import faceprocessing.FaceFrameProcessor;
import frameprocessing.FrameProcessingListener;
import frameprocessing.FrameProcessor;
import legacyprocessing.LegacyFrameProcessor;

import io.bradenex.bradenex_library.R;
import io.bradenex.bradenex_library.bradenex.BradenexConstants;
import io.bradenex.bradenex_library.capture.CaptureScreenMetaData;
import io.bradenex.bradenex_library.capture.v2.camera.CameraSource;
import io.bradenex.bradenex_library.capture.v2.camera.CameraSourceCallback;
import io.bradenex.bradenex_library.capture.v2.camera.CameraSourcePreview;

/**
 * Builds the camera source, frame processor and screen config for one capture mode. The fragment
 * reads cameraSource, cameraPreview and frameProcessor back after buildScreenConfig runs.
 */
public final class CaptureViewModel implements CameraSourceCallback {
    /**
     * Kept as a plain Activity and handed to every CameraSource and processor constructor that
     * buildScreenConfig calls.
     */
    public final Activity activity;

    public final FrameProcessorFactory processorFactory;

    /**
     * Null until the caller sets it. Once set, every mode runs applyMetaData with it as the last
     * step before returning its config.
     */
    @Nullable
    public CaptureScreenMetaData screenMetaData;

    /**
     * One instance is shared by every processor built here, so detection events from any mode
     * reach the same listener.
     */
    public final FrameProcessingListener listener;

    public final FrameLayout previewFrame;

    /**
     * Set only when a legacy processor is attached. onCaptureClicked raises its captureRequested
     * flag to take a manual capture.
     */
    @Nullable
    public LegacyFrameProcessor frameProcessor;

    /**
     * Replaced by a fresh instance on every call of buildScreenConfig that gets past the early
     * return. buildScreenConfig does not stop or release the instance it replaces.
     */
    @Nullable
    public CameraSource cameraSource;

    @Nullable
    public CameraSourcePreview cameraPreview;

    /**
     * Must be set before buildScreenConfig, which returns null while either dimension is null. It
     * is passed unchanged to setPreviewParams and to every processor constructor.
     */
    @Nullable
    public Integer previewWidth;

    @Nullable
    public Integer previewHeight;

    /**
     * Read by the switch only after the null checks on the preview size. A null mode with a set
     * preview size therefore throws there instead of returning null.
     */
    @Nullable
    public Integer captureMode;

    /**
     * Only mode 3 reads this. Every other mode always uses facing 0.
     */
    public boolean storeMode = false;
    /**
     * True when frameProcessor holds the processor that was handed to the current cameraSource.
     */
    public boolean processorAttached = false;

    /**
     * Stores the arguments and creates the factory. No camera source or processor exists until
     * buildScreenConfig runs.
     */
    public CaptureViewModel(@NonNull final FragmentActivity activity, @NonNull final FrameLayout previewFrame,
                           @NonNull final FrameProcessingListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.previewFrame = previewFrame;
        this.processorFactory = new FrameProcessorFactory();
        // With screenMetaData null, every config keeps its mode defaults until the caller supplies
        // metadata.
        this.screenMetaData = null;
    }

    /**
     * Creates a new CameraSource on every call and returns the screen config for captureMode.
     * Returns null, creating no camera source, when the preview width or height is unset.
     * captureMode must also be set, because the switch unboxes it. Metadata is applied last, so
     * its texts and cancel flag override the mode defaults.
     */
    public final CaptureScreenConfig buildScreenConfig() {
        // Cleared first so a mode that ends up with a newer processor does not keep the flag from
        // an earlier call.
        processorAttached = false;

        // An early return leaves cameraSource, frameProcessor and the other fields from any
        // earlier call as they were. Only processorAttached has already been reset.
        if (activity == null || previewWidth == null || previewHeight == null) return null;

        // Passing this registers the view model as the CameraSourceCallback of the new source.
        cameraSource = new CameraSource(activity, this);

        // API 21+ uses the newer processors; the legacy processor keeps the manual capture buttons.
        boolean newProcessor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

        // Every case returns its own config, so no case falls through into the next one.
        switch (captureMode) {
            case BradenexConstants.CaptureType.ID_FRONT:
                // The third argument is 2.5 for every document mode and 2.0 only in the selfie
                // case.
                cameraSource.setPreviewParams(previewWidth, previewHeight, 2.5f);
                // Facing 0 is used by every mode except the selfie mode with storeMode false,
                // which uses facing 1.
                cameraSource.setFacing(0);

                final FrameProcessor idFrontProcessor;
                if (newProcessor) {
                    // The int after the dimensions becomes the side argument of IdCardDetector
                    // inside DocumentFrameProcessor. The front case passes 1 and the back case
                    // passes 2.
                    idFrontProcessor = new DocumentFrameProcessor(activity, previewWidth, previewHeight, 1, listener);
                } else {
                    idFrontProcessor = new LegacyFrameProcessor(activity, previewWidth, previewHeight, 1, 1, false, listener);
                }
                // Only the legacy branch reaches this. Clearing newProcessor keeps the manual
                // capture buttons, because the config's last argument hides them.
                if (idFrontProcessor instanceof LegacyFrameProcessor) {
                    frameProcessor = (LegacyFrameProcessor) idFrontProcessor;
                    newProcessor = false;
                    processorAttached = true;
                }

                // The camera source receives the processor whichever branch built it. On the API
                // 21+ branch the view model stores no new reference of its own.
                cameraSource.setFrameProcessor(idFrontProcessor);

                // captureType 1 gives the fragment the ID marker and the small capture button.
                final CaptureScreenConfig idFrontScreenConfig
                        = new CaptureScreenConfig(R.string.bradenex_front_automatic_capture_title,
                        R.string.bradenex_front_automatic_capture_subtitle,
                        1, newProcessor);

                // Example: with screenMetaData null, the screen shows the front automatic-capture
                // title and subtitle with marker type 1.
                if (screenMetaData != null) idFrontScreenConfig.applyMetaData(screenMetaData);

                return idFrontScreenConfig;
            case BradenexConstants.CaptureType.ID_BACK:
                cameraSource.setPreviewParams(previewWidth, previewHeight, 2.5f);
                cameraSource.setFacing(0);

                // Same as mode 1, except DocumentFrameProcessor gets 2. The legacy fallback is
                // identical to mode 1.
                final FrameProcessor idBackProcessor;
                if (newProcessor) {
                    idBackProcessor = new DocumentFrameProcessor(activity, previewWidth, previewHeight, 2, listener);
                } else {
                    idBackProcessor = new LegacyFrameProcessor(activity, previewWidth, previewHeight, 1, 1, false, listener);
                }
                if (idBackProcessor instanceof LegacyFrameProcessor) {
                    frameProcessor = (LegacyFrameProcessor) idBackProcessor;
                    newProcessor = false;
                    processorAttached = true;
                }
                cameraSource.setFrameProcessor(idBackProcessor);

                final CaptureScreenConfig idBackScreenConfig
                        = new CaptureScreenConfig(R.string.bradenex_back_automatic_capture_title,
                        R.string.bradenex_back_automatic_capture_subtitle,
                        1, newProcessor);

                if (screenMetaData != null) idBackScreenConfig.applyMetaData(screenMetaData);

                return idBackScreenConfig;
            case BradenexConstants.CaptureType.SELFIE:
                // Only this mode uses 2.0 instead of 2.5 here and honours storeMode. storeMode
                // true selects facing 0, otherwise 1.
                cameraSource.setPreviewParams(previewWidth, previewHeight, 2.0f);

                if (storeMode)
                    cameraSource.setFacing(0);
                else
                    cameraSource.setFacing(1);

                final FrameProcessor selfieProcessor;
                if (newProcessor) {
                    // FaceFrameProcessor takes no side argument. It builds its own
                    // CaptureDetector, which waits for three stable frames.
                    selfieProcessor = new FaceFrameProcessor(activity, previewWidth, previewHeight, listener);
                } else {
                    // This legacy fallback passes 3 and true, where the document modes pass 1 and
                    // false.
                    selfieProcessor = new LegacyFrameProcessor(activity, previewWidth, previewHeight, 3, 1, true, listener);
                }
                if (selfieProcessor instanceof LegacyFrameProcessor) {
                    frameProcessor = (LegacyFrameProcessor) selfieProcessor;
                    newProcessor = false;
                    processorAttached = true;
                }
                // The selfie processor is attached the same way as in the document cases, after
                // frameProcessor and processorAttached have been updated for the legacy branch.
                cameraSource.setFrameProcessor(selfieProcessor);

                // captureType 2 makes the fragment show the square face marker.
                final CaptureScreenConfig screenConfig
                        = new CaptureScreenConfig(R.string.bradenex_selfie_automatic_capture_title,
                        R.string.bradenex_selfie_automatic_capture_subtitle,
                        2, newProcessor);

                if (screenMetaData != null) screenConfig.applyMetaData(screenMetaData);

                return screenConfig;
            // This case and the generic back, vehicle license front, vehicle license back and
            // small generic document cases differ only in their string resources. Each builds a
            // legacy processor with 1, 1, false and uses marker type 1.
            case BradenexConstants.CaptureType.PASSPORT:
                cameraSource.setPreviewParams(previewWidth, previewHeight, 2.5f);
                cameraSource.setFacing(0);

                // Modes 4 and 6 to 10 always use the legacy processor. Their capture buttons
                // therefore stay visible on every API level.
                frameProcessor = new LegacyFrameProcessor(activity, previewWidth, previewHeight, 1, 1, false, listener);
                // Set without an instanceof test, because the processor built in this case is
                // always legacy.
                processorAttached = true;
                cameraSource.setFrameProcessor(frameProcessor);

                // The last argument is false on every API level, matching the processor built just
                // above.
                final CaptureScreenConfig passportScreenConfig
                        = new CaptureScreenConfig(R.string.bradenex_passport_capture_title,
                        R.string.bradenex_passport_capture_subtitle,
                        1, false);

                if (screenMetaData != null) passportScreenConfig.applyMetaData(screenMetaData);

                return passportScreenConfig;
            // Same steps as the passport case. Only the generic back title and subtitle differ.
            case BradenexConstants.CaptureType.Generic_ID_BACK:
                cameraSource.setPreviewParams(previewWidth, previewHeight, 2.5f);
                cameraSource.setFacing(0);

                frameProcessor = new LegacyFrameProcessor(activity, previewWidth, previewHeight, 1, 1, false, listener);
                processorAttached = true;
                cameraSource.setFrameProcessor(frameProcessor);

                final CaptureScreenConfig genericBackScreenConfig
                        = new CaptureScreenConfig(R.string.bradenex_generic_back_capture_title,
                        R.string.bradenex_generic_back_capture_subtitle,
                        1, false);

                if (screenMetaData != null) genericBackScreenConfig.applyMetaData(screenMetaData);

                return genericBackScreenConfig;
            // Same steps as the passport case, with the vehicle license front texts.
            case BradenexConstants.CaptureType.VEHICLE_LICENSE_FRONT:
                cameraSource.setPreviewParams(previewWidth, previewHeight, 2.5f);
                cameraSource.setFacing(0);

                frameProcessor = new LegacyFrameProcessor(activity, previewWidth, previewHeight, 1, 1, false, listener);
                processorAttached = true;
                cameraSource.setFrameProcessor(frameProcessor);

                final CaptureScreenConfig vehicleLicenseFrontScreenConfig
                        = new CaptureScreenConfig(R.string.bradenex_vehicle_license_front_capture_title,
                        R.string.bradenex_vehicle_license_front_capture_subtitle,
                        1, false);

                if (screenMetaData != null) vehicleLicenseFrontScreenConfig.applyMetaData(screenMetaData);

                return vehicleLicenseFrontScreenConfig;
            // Same steps as the passport case, with the vehicle license back texts.
            case BradenexConstants.CaptureType.VEHICLE_LICENSE_BACK:
                cameraSource.setPreviewParams(previewWidth, previewHeight, 2.5f);
                cameraSource.setFacing(0);

                frameProcessor = new LegacyFrameProcessor(activity, previewWidth, previewHeight, 1, 1, false, listener);
                processorAttached = true;
                cameraSource.setFrameProcessor(frameProcessor);

                final CaptureScreenConfig vehicleLicenseBackScreenConfig
                        = new CaptureScreenConfig(R.string.bradenex_vehicle_license_back_capture_title,
                        R.string.bradenex_vehicle_license_back_capture_subtitle,
                        1, false);

                if (screenMetaData != null) vehicleLicenseBackScreenConfig.applyMetaData(screenMetaData);

                return vehicleLicenseBackScreenConfig;
            // Same steps as the passport case, with the generic document texts. The large variant
            // below reuses these texts but switches to marker type 3.
            case BradenexConstants.CaptureType.GENERIC_DOCUMENT_SMALL:
                cameraSource.setPreviewParams(previewWidth, previewHeight, 2.5f);
                cameraSource.setFacing(0);

                frameProcessor = new LegacyFrameProcessor(activity, previewWidth, previewHeight, 1, 1, false, listener);
                processorAttached = true;
                cameraSource.setFrameProcessor(frameProcessor);

                // Marker type 1 keeps the small title and capture button, in contrast to type 3 in
                // the large variant.
                final CaptureScreenConfig genericDocumentScreenConfig
                        = new CaptureScreenConfig(R.string.bradenex_generic_document_capture_title,
                        R.string.bradenex_generic_document_capture_subtitle,
                        1, false);

                if (screenMetaData != null) genericDocumentScreenConfig.applyMetaData(screenMetaData);

                return genericDocumentScreenConfig;
            case BradenexConstants.CaptureType.GENERIC_DOCUMENT_LARGE:
                cameraSource.setPreviewParams(previewWidth, previewHeight, 2.5f);
                cameraSource.setFacing(0);

                // Differs from the other legacy modes only in the fifth argument, 2 instead of 1.
                frameProcessor = new LegacyFrameProcessor(activity, previewWidth, previewHeight, 1, 2, false, listener);
                processorAttached = true;
                cameraSource.setFrameProcessor(frameProcessor);

                // captureType 3 makes the fragment hide the live instructions and the small title.
                // It shows the large title, the large capture button and the document marker
                // instead.
                final CaptureScreenConfig genericDocumentScreenConfig2
                        = new CaptureScreenConfig(R.string.bradenex_generic_document_capture_title,
                        R.string.bradenex_generic_document_capture_subtitle,
                        3, false);
                if (screenMetaData != null) genericDocumentScreenConfig2.applyMetaData(screenMetaData);

                return genericDocumentScreenConfig2;
            // Mode 5 and every value without its own case fall back to the generic front screen.
            case BradenexConstants.CaptureType.Generic_ID_FRONT:
            // This case also catches any captureMode value that has no case of its own. An unknown
            // mode therefore still yields a working legacy-capture screen rather than an error.
            default:
                cameraSource.setPreviewParams(previewWidth, previewHeight, 2.5f);
                cameraSource.setFacing(0);

                frameProcessor = new LegacyFrameProcessor(activity, previewWidth, previewHeight, 1, 1, false, listener);
                processorAttached = true;
                cameraSource.setFrameProcessor(frameProcessor);

                // The generic front title and subtitle serve both the Generic_ID_FRONT constant
                // and every unmatched value.
                final CaptureScreenConfig genericFrontScreenConfig = new CaptureScreenConfig(R.string.bradenex_generic_front_capture_title,
                        R.string.bradenex_generic_front_capture_subtitle,
                        1, false);

                if (screenMetaData != null) genericFrontScreenConfig.applyMetaData(screenMetaData);

                return genericFrontScreenConfig;

        }

    }
}
