/*
 * Sets up the verification session's helpers and gates each public step through a
 * ProcessStateMachine. The constructor builds the API client, capture manager, state machine and
 * root detector, then applies the optional BradenexConfigs settings to the capture manager and
 * state machine. initialize and startCapture each ask processState.tryTransition whether the step
 * may run now, and report ES205 if not. Accepted steps send their outcomes back through callbacks
 * that update processState, copy the advanced state into the state field and record
 * lastResultSuccess before passing the outcome on to the caller.
 */
package io.bradenex.bradenex_library.bradenex;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.scottyab.rootbeer.RootBeer;

import api.InitializeJwtCallback;

import bradenex_authorization.AuthorizationHandler;

import capturemanager.CaptureManager;

import camera.CaptureFragment;

import bradenex_service.ApiManager;

import io.bradenex.bradenex_library.api.callbacks.BradenexCallback;
import io.bradenex.bradenex_library.api.result.InitializationResult;
import io.bradenex.bradenex_library.capture.CaptureCallback;
import io.bradenex.bradenex_library.capture.CaptureScreenMetaData;
import io.bradenex.bradenex_library.errors.BradenexError;

import java.util.Map;

public final class BradenexSdk extends BradenexBase {

    /**
     * Shared API client from ApiManager.getInstance; initialize calls it directly, or through its
     * authManager when one is set.
     */
    public final ApiManager client;

    /**
     * Holds capture settings (store mode, timeout, frame size) and the reused capture fragment;
     * startCapture writes each capture's fields into it before showing the fragment.
     */
    public final CaptureManager captureManager;
    /**
     * Decides which step may run next; startCapture, initialize and the callback wrappers all read
     * and advance it.
     */
    public final ProcessStateMachine processState;
    /**
     * Lets initialize refuse rooted devices unless developerMode is set.
     */
    public final RootBeer rootDetector;
    /**
     * Set true when startCapture accepts a capture; CaptureCallbackWrapper sets it false on
     * capture, failure or cancel, while a timeout leaves it as it is.
     */
    public boolean capturing;
    /**
     * Null until the first outcome; true only when the last result had no error or the last
     * capture succeeded.
     */
    public Boolean lastResultSuccess;
    /**
     * Copy of the value returned by the last processState.advanceState call; tryTransition alone
     * does not change it.
     */
    public int state;
    public final AuthorizationHandler requestHandler;

    /**
     * Only the states a caller starts directly are listed, since mapCaptureType and initialize
     * request nothing else; the match states are reached through advanceState.
     */
    private static final int initialize = 1;
    private static final int idExtraction = 2;
    private static final int documentExtraction = 4;
    private static final int faceExtraction = 6;
    private static final int backIdExtraction = 11;

    /**
     * Holds a BradenexConstants.Status value written by setFinalStatus; it keeps Java's default 0
     * until the first extraction result arrives.
     */
    public int finalStatus;
    /**
     * When true, initialize goes ahead on a rooted device.
     */
    public final boolean developerMode;


    /**
     * Settings are applied only after the helpers exist, because each one writes into
     * captureManager or processState. setMaxImageSize runs only when both width and height are
     * given, so a config with a width of 1200 and no height leaves captureManager's frame size as
     * it was.
     */
    public BradenexSdk(
            Context context,
            String apiToken,
            String apiUrl,
            @Nullable Map<String, String> callbackData,
            @NonNull BradenexConfigs bradenexConfigs
    ) {

        client = ApiManager.getInstance(
                context,
                apiToken,
                apiUrl,
                bradenexConfigs.isDeveloperMode(),
                bradenexConfigs.getCipherSuite(),
                bradenexConfigs.getCertificatePinning(),
                bradenexConfigs != null ? bradenexConfigs.getBradenexJWT() : null);

        captureManager = new CaptureManager(context);
        processState = new ProcessStateMachine();
        requestHandler = new AuthorizationHandler(client, captureManager, callbackData);
        rootDetector = new RootBeer(context);
        capturing = false;
        developerMode = bradenexConfigs.isDeveloperMode();

        if (bradenexConfigs.isManualCaptureFallback()) {
            enableManualCaptureFallback();
        }

        if (bradenexConfigs.isStoreMode()) {
            enableStoreMode();
        }

        if (bradenexConfigs.isUnsupportedDocuments()) {
            enableUnsupportedDocuments();
        }

        if (bradenexConfigs.getCaptureTimeout() != null) {
            setCaptureTimeout(bradenexConfigs.getCaptureTimeout());
        }

        if (bradenexConfigs.getMaxImageWidth() != null && bradenexConfigs.getMaxImageHeight() != null) {
            setMaxImageSize(bradenexConfigs.getMaxImageWidth(), bradenexConfigs.getMaxImageHeight());
        }

    }

    /**
     * Turns a result's overall status into the final status: 0 gives REJECTED, 1 VERIFIED, 2
     * IN_PROGRESS and 3 PENDING. A null status or any other value stores UNKNOWN.
     */
    public final void setFinalStatus(@Nullable Integer overallStatus) {
        if (overallStatus == null) {
            this.finalStatus = BradenexConstants.Status.UNKNOWN;
        } else {
            switch (overallStatus) {
                case 0:
                    this.finalStatus = BradenexConstants.Status.REJECTED;
                    return;
                case 1:
                    this.finalStatus = BradenexConstants.Status.VERIFIED;
                    return;
                case 2:
                    this.finalStatus = BradenexConstants.Status.IN_PROGRESS;
                    return;
                case 3:
                    this.finalStatus = BradenexConstants.Status.PENDING;
                    return;
                default:
                    this.finalStatus = BradenexConstants.Status.UNKNOWN;
                    break;
            }
        }
    }

    // Maps a capture type to the process state that must be active to start it.
    public static int mapCaptureType(int captureType) {
        if (captureType == BradenexConstants.CaptureType.ID_FRONT
                || captureType == BradenexConstants.CaptureType.VEHICLE_LICENSE_FRONT
                || captureType == BradenexConstants.CaptureType.Generic_ID_FRONT
                || captureType == BradenexConstants.CaptureType.PASSPORT) {
            return idExtraction;
        } else if (captureType == BradenexConstants.CaptureType.ID_BACK
                || captureType == BradenexConstants.CaptureType.VEHICLE_LICENSE_BACK ||
                captureType == BradenexConstants.CaptureType.Generic_ID_BACK) {
            return documentExtraction;
        } else if (captureType == BradenexConstants.CaptureType.SELFIE) {
            return faceExtraction;
        } else if (captureType == BradenexConstants.CaptureType.GENERIC_DOCUMENT_LARGE ||
                captureType == BradenexConstants.CaptureType.GENERIC_DOCUMENT_SMALL) {
            return backIdExtraction;
        }
        // -1 matches no state that the constructor or advanceState sets, so startCapture's
        // tryTransition rejects it and the caller gets ES205.
        return -1;
    }

    /**
     * Store mode reaches each capture as the fragment's storeMode flag in startCapture.
     */
    public final void enableStoreMode() {
        captureManager.storeMode = true;
    }

    public final void enableManualCaptureFallback() {
        // Only flags captureManager; the timeout it works with comes from setCaptureTimeout.
        captureManager.timeoutEnabled = true;
    }

    public final void setMaxImageSize(int maxImageWidth, int maxImageHeight) {
        // A width below 800 is replaced by 1000, not by the minimum: 750 becomes 1000, while 800
        // is kept.
        if (maxImageWidth < 800 || maxImageWidth < 700) {
            maxImageWidth = 1000;
            Log.e("CaptureManager", "max image width is less than minimums, new maxImageWidth is 1000");
            Log.e("CaptureManager", "Minimums are: Minimum id width = 800, Minimum selfie width = 700");
        }
        // A height below 900 is replaced by 1000: 850 becomes 1000, while 900 is kept.
        if (maxImageHeight < 600 || maxImageHeight < 900) {
            maxImageHeight = 1000;
            Log.e("CaptureManager", "max image height is less than minimums, new maxImageHeight is 1000");
            Log.e("CaptureManager", "Minimums are: Minimum id height = 600, Minimum selfie height = 600");
        }
        // startCapture later reads these two values as the upper bound for each capture's desired
        // size.
        captureManager.frameWidth = maxImageWidth;
        captureManager.frameHeight = maxImageHeight;
    }

    /**
     * The timeout is stored before createTimer runs. startCapture later restarts
     * captureManager.timer.
     */
    public final void setCaptureTimeout(int timeoutMs) {
        captureManager.timeoutMs = timeoutMs;
        captureManager.createTimer();
    }

    public final void enableUnsupportedDocuments() {
        // Lets advanceState go on from termsAndAgreementExtraction into backIdExtraction and
        // faceMatchLater instead of resetting to initialize.
        processState.unsupportedDocuments = true;
    }

    /**
     * A step that arrives out of order goes straight to the caller's callback with ES205, leaving
     * capturing and state untouched. Once the step is accepted, every outcome passes through
     * CaptureCallbackWrapper, so a missing camera permission (ES202) also advances the state
     * machine as a failure.
     */
    public final void startCapture(
            @NonNull FragmentManager fragmentManager,
            int containerViewId,
            int captureType,
            int desiredWidth,
            int desiredHeight,
            @Nullable CaptureScreenMetaData captureScreenMetaData,
            @NonNull CaptureCallback captureCallback
    ) {
        int mappedState = mapCaptureType(captureType);
        // tryTransition also moves processState.state to the mapped state. For example, from
        // idMatch (3) it accepts ID_FRONT, which maps to 2, so the ID front can be captured again.
        if (processState.tryTransition(mappedState)) {
            capturing = true;
            CaptureCallbackWrapper wrappedCallback = new CaptureCallbackWrapper(this, captureCallback);
            Log.d("CaptureManager", "capture: captureType = " + captureType);
            // captureManager reports to the wrapper, not to the caller's callback, so the state is
            // updated before the caller hears of the outcome.
            captureManager.captureCallback = wrappedCallback;
            captureManager.fragmentManager = fragmentManager;
            captureManager.captureMode = captureType;
            captureManager.capturing = false;
            // Cancelling before starting makes the timeout count from this capture, even if an
            // earlier timer was still running.
            captureManager.timer.cancel();
            captureManager.timer.start();
            if (ContextCompat.checkSelfPermission(captureManager.context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                // Clamp the desired size between the configured maximum and the minimum for the capture type.
                int maxImageWidth = captureManager.frameWidth;
                if (desiredWidth > maxImageWidth) {
                    Log.e("CaptureManager", "desired width is greater than max image width which is "
                            + captureManager.frameWidth + ", new desiredWidth is " + maxImageWidth);
                    desiredWidth = maxImageWidth;
                }
                int maxImageHeight = captureManager.frameHeight;
                if (desiredHeight > maxImageHeight) {
                    Log.e("CaptureManager", "desired height is greater than max image height which is "
                            + captureManager.frameHeight + ", new desiredHeight is " + maxImageHeight);
                    desiredHeight = maxImageHeight;
                }
                // The minimum is applied after the maximum, so it wins when they conflict: for
                // GENERIC_DOCUMENT_LARGE with frameHeight 1000 and desiredHeight 1500, the height
                // is first cut to 1000 and then raised to 1200.
                if (captureType == BradenexConstants.CaptureType.SELFIE) {
                    if (desiredWidth < 700) {
                        desiredWidth = 700;
                        Log.e("CaptureManager",
                                "desiredWidth is less than minimum selfie width which is 700. new desiredWidth is 700");
                    }
                    if (desiredHeight < 900) {
                        desiredHeight = 900;
                        Log.e("CaptureManager",
                                "desiredHeight is less than minimum selfie height which is 900, new desiredHeight is 900");
                    }
                } else if (captureType == BradenexConstants.CaptureType.GENERIC_DOCUMENT_LARGE) {
                    if (desiredWidth < 800) {
                        desiredWidth = 800;
                        Log.e("CaptureManager",
                                "desiredWidth is less than minimum width which is 800, new desiredWidth is 800");
                    }
                    if (desiredHeight < 1200) {
                        desiredHeight = 1200;
                        Log.e("CaptureManager",
                                "desiredHeight is less than minimum height which is 1200, new desiredHeight is 1200");
                    }
                } else {
                    // Every other accepted type (ID and vehicle-licence sides, passports and
                    // GENERIC_DOCUMENT_SMALL) needs at least 800 by 600.
                    if (desiredWidth < 800) {
                        desiredWidth = 800;
                        Log.e("CaptureManager",
                                "desiredWidth is less than minimum width which is 800, new desiredWidth is 800");
                    }
                    if (desiredHeight < 600) {
                        desiredHeight = 600;
                        Log.e("CaptureManager",
                                "desiredHeight is less than minimum height which is 600, new desiredHeight is 600");
                    }
                }
                // The same captureFragment instance from captureManager is reused for every
                // capture. That is why all of its fields, including pauseNotified, are reset here.
                CaptureFragment fragment = captureManager.captureFragment;
                captureManager.activeFragment = fragment;
                // The fragment reports to captureManager, whose captureCallback is the wrapper set
                // above.
                fragment.resultListener = captureManager;
                fragment.captureWidth = desiredWidth;
                fragment.captureHeight = desiredHeight;
                fragment.storeMode = captureManager.storeMode;
                fragment.captureType = captureType;
                fragment.screenMetaData = captureScreenMetaData;
                fragment.pauseNotified = false;
                // replace removes whatever fragment was in the container; commit schedules the
                // transaction rather than running it at once.
                fragmentManager.beginTransaction().replace(containerViewId, captureManager.activeFragment).commit();
            } else {
                // The timer started above is stopped, since no capture will run.
                captureManager.timer.cancel();
                wrappedCallback.onFailed(new BradenexError("ES202"), captureType);
            }
        } else {
            Log.e("Bradenex", "Follow the sequence of the Bradenex SDK");
            // The caller's own callback is used here, so the state machine does not record this as
            // a failed step.
            captureCallback.onFailed(new BradenexError("ES205"), captureType);
        }
    }



    /**
     * Allowed only while the state is initialize (1), because no other rule in tryTransition
     * accepts 1. On a rooted device without developerMode it fails with ES110 before any request
     * is sent and without advancing the state.
     */
    public final void initialize(
            @Nullable String username,
            @Nullable String password,
            @Nullable String agreement,
            @Nullable String callbackData,
            @Nullable Map<String, String> eventData,
            @NonNull BradenexCallback<InitializationResult> initializationCallback
    ) {
        if (processState.tryTransition(initialize)) {
            if (rootDetector.isRooted() && !developerMode) {
                initializationCallback.onFailure(new BradenexError("ES110"));
            } else {
                BradenexCallback<InitializationResult> resultCallback = new BradenexCallback<InitializationResult>() {
                    @Override
                    public void onResult(InitializationResult baseBradenexResult) {
                        // updateFromResult must run before advanceState, which picks the next
                        // state from the currentProcess that updateFromResult sets.
                        processState.updateFromResult(baseBradenexResult);
                        if (baseBradenexResult.getError() == null) {
                            lastResultSuccess = true;
                        } else {
                            lastResultSuccess = false;
                        }
                        // For example, a result with nextProcess "extract", shouldTerminate false
                        // and no error moves the state from initialize (1) to idExtraction (2).
                        state = processState.advanceState(lastResultSuccess);
                        initializationCallback.onResult(baseBradenexResult);
                    }

                    @Override
                    public void onFailure(BradenexError error) {
                        // currentProcess is not updated here, so advanceState uses whatever the
                        // last result set; on a first initialize it is still "initialize" and the
                        // state stays 1.
                        lastResultSuccess = false;
                        state = processState.advanceState(lastResultSuccess);
                        initializationCallback.onFailure(error);
                    }
                };
                // With a JWT manager the token is requested first and initialization runs afterwards.
                if (client.authManager != null) {
                    // The JWT callback receives the same arguments and resultCallback, so both
                    // paths end in the same state updates.
                    client.authManager.requestToken(client.jwtResult, new InitializeJwtCallback(
                            client,
                            username,
                            password,
                            agreement,
                            callbackData,
                            eventData,
                            resultCallback));
                } else {
                    client.initialize(
                            username,
                            password,
                            agreement,
                            callbackData,
                            eventData,
                            resultCallback);
                }
            }

        } else {
            Log.e("Bradenex", "Follow the sequence of the Bradenex SDK");
            initializationCallback.onFailure(new BradenexError("ES205"));
        }
    }

}
