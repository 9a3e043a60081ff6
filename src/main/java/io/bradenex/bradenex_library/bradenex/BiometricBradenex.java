package io.bradenex.bradenex_library.bradenex;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import api.ExtractGenericIdBackJwtCallback;
import api.ExtractGenericIdFrontJwtCallback;
import api.ExtractIdBackJwtCallback;
import api.ExtractIdFrontJwtCallback;
import api.ExtractPassportJwtCallback;
import api.ExtractVehicleLicenseBackJwtCallback;
import api.ExtractVehicleLicenseFrontJwtCallback;
import api.FetchGenericIdJwtCallback;
import api.FetchIdJwtCallback;
import api.FetchPassportJwtCallback;
import api.GenericIdFetchedResponseCallback;
import api.IdFetchedResponseCallback;
import api.MatchFaceJwtCallback;
import api.PassportFetchedResponseCallback;
import api.TransliterateJwtCallback;
import api.TransliterationResponseCallback;
import api.UploadDocumentJwtCallback;

import bradenex_authorization.AuthorizationCaptureCallback;
import bradenex_authorization.AuthorizationHandler;

import bradenex_service.ApiManager;

import io.bradenex.bradenex_library.api.callbacks.FaceMatchCallback;
import io.bradenex.bradenex_library.api.callbacks.GenericDocumentUploadCallback;
import io.bradenex.bradenex_library.api.callbacks.GenericIdCompletedVerificationCallback;
import io.bradenex.bradenex_library.api.callbacks.GenericIdExtractionCallback;
import io.bradenex.bradenex_library.api.callbacks.IdCompletedVerificationCallback;
import io.bradenex.bradenex_library.api.callbacks.IdExtractionCallback;
import io.bradenex.bradenex_library.api.callbacks.InitializeCallback;
import io.bradenex.bradenex_library.api.callbacks.PassportCompletedVerificationCallback;
import io.bradenex.bradenex_library.api.callbacks.PassportExtractionCallback;
import io.bradenex.bradenex_library.api.callbacks.TransliterationCallback;
import io.bradenex.bradenex_library.api.callbacks.VehicleLicenseExtractionCallback;
import io.bradenex.bradenex_library.authorize.BradenexAuthorizationCallback;
import io.bradenex.bradenex_library.capture.CaptureCallback;
import io.bradenex.bradenex_library.capture.CaptureResult;
import io.bradenex.bradenex_library.capture.CaptureScreenMetaData;
import io.bradenex.bradenex_library.errors.BradenexError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * Wrapper around the internal implementation that exposes the public capture and verification flows.
 * <p>
 * It works as a state machine: each method has to be called in a specific sequence, otherwise the
 * callback receives a sequence error.
 */

abstract class BiometricBradenex {
    private static final String TAG = "AcmeId";

    /**
     * All sequence and capture state lives in this object. The methods here read and write its
     * fields directly and route each step to its client or capture manager.
     */
    private final BradenexSdk bradenexInternal;

    /**
     * Prefer the constructor that takes {@link BradenexConfigs}.
     *
     * @param context         context used by the capturing related operations
     * @param baseUrl         base url
     * @param apiKey          api key
     * @param headers         http request headers that you want to add to apis
     * @param enableDebugMode if true, developer mode is enabled in the configs
     */
    @Deprecated
    public BiometricBradenex(Context context, String baseUrl, String apiKey, @Nullable Map<String, String> headers, boolean enableDebugMode) {
        // Starts from the builder defaults. Developer mode is the only setting this constructor
        // can change.
        BradenexConfigs.Builder configs = new BradenexConfigs.Builder();
        if (enableDebugMode) configs.enableDeveloperMode();
        bradenexInternal = new BradenexSdk(context, apiKey, baseUrl, headers, configs.build());
        // Every constructor ends with a reset, so a new instance starts at state 1 with step
        // "initialize".
        resetSequence();
    }

    /**
     * Uses the default configurations.
     *
     * @param context context used by the capturing related operations
     * @param baseUrl base url
     * @param apiKey  api key
     * @param headers http request headers that you want to add to apis
     */
    public BiometricBradenex(Context context, String baseUrl, String apiKey, @Nullable Map<String, String> headers) {
        bradenexInternal = new BradenexSdk(context, apiKey, baseUrl, headers, BradenexConfigs.getDefaultConfigs());
        resetSequence();
    }


    /**
     * @param context context used by the capturing related operations
     * @param baseUrl base url
     * @param apiKey  api key
     * @param headers http request headers that you want to add to apis
     * @param configs library configs, passing null loads the default configurations
     */
    public BiometricBradenex(Context context,String baseUrl, String apiKey, @Nullable Map<String, String> headers, BradenexConfigs configs) {
        // A null configs argument falls back to the default configurations.
        if(configs == null) configs= BradenexConfigs.getDefaultConfigs();
        bradenexInternal = new BradenexSdk(context, apiKey, baseUrl, headers, configs);
        resetSequence();
    }

    public void updateApiKey(String newApiKey) {
        // Changing the key also restarts the sequence, with the same resets as resetSequence().
        // After this, initialize has to be called again before any other step passes
        // tryTransition().
        bradenexInternal.client.apiKey = newApiKey;
        bradenexInternal.processState.currentProcess = "initialize";
        bradenexInternal.processState.state = BradenexConstants.Action.INITIALIZE;
        bradenexInternal.processState.pendingMatch = false;
        bradenexInternal.state = BradenexConstants.Action.INITIALIZE;
        bradenexInternal.finalStatus = BradenexConstants.Status.UNKNOWN;
        // Stops the request still running under the old key, where one was stored in pendingCall.
        if (bradenexInternal.client.pendingCall != null)
            bradenexInternal.client.pendingCall.cancel();
        bradenexInternal.lastResultSuccess = null;
    }

    /**
     * Sets the maximum width and height of the captured images.
     *
     * @param maxWidth  maximum image width
     * @param maxHeight maximum image height
     */
    @Deprecated
    public void setMaxDimensions(int maxWidth, int maxHeight) {
        bradenexInternal.setMaxImageSize(maxWidth, maxHeight);
    }

    /**
     * Sets the capturing timeout for id capturing and selfie capturing.
     *
     * @param captureTimeoutMillis in milliseconds
     */
    @Deprecated
    public void setCaptureTimeout(int captureTimeoutMillis) {
        bradenexInternal.setCaptureTimeout(captureTimeoutMillis);
    }

    /**
     * Enables store mode.
     */
    @Deprecated
    public void activateStoreMode() {
        bradenexInternal.enableStoreMode();
    }

    /**
     * Enables capturing manually.
     */
    @Deprecated
    public void enableManualCapturingFallback() {
        bradenexInternal.enableManualCaptureFallback();
    }


    /**
     * this method enables unsupported documents support
     */
    @Deprecated
    public void enableUnsupportedDocuments() {
        bradenexInternal.enableUnsupportedDocuments();
    }


    /**
     * Called to trigger the capturing of frame as soon as possible.
     * <p>
     * Only allowed after capture was called and while manual capturing is enabled.
     *
     * @return the result of the manual capture trigger, false if manual capturing is not allowed
     */
    public boolean performManualCapturingIfPossible() {
        // Manual triggering needs both checks: the process state must be 2, 4, 11 or 6, and
        // capturing must be true. capture() sets capturing only after a successful transition, so
        // a rejected capture never enables this.
        int sequenceState = bradenexInternal.processState.state;
        if ((sequenceState == BradenexConstants.Action.CAPTURE_DOCUMENT_FIRST
                || sequenceState == BradenexConstants.Action.CAPTURE_DOCUMENT_SECOND
                || sequenceState == BradenexConstants.Action.CAPTURE_GENERIC_DOCUMENT
                || sequenceState == BradenexConstants.Action.CAPTURE_SELFIE) && bradenexInternal.capturing) {
            return bradenexInternal.captureManager.triggerManualCapture();
        } else {
            Log.e(TAG, "Triggering manual capturing is not allowed, you must call capture method first and wait for manual capturing to be enabled first");
            return false;
        }
    }

    /**
     * Get the final status after finishing the sequence.
     *
     * @return final status
     */
    public int getFinalStatus() {
        // State 8 is consumed here: it is moved on through processState.advanceState(TRUE), and
        // the result becomes the next action. So call this once the next action is 8. The value
        // returned is the final status, not a state, and it is UNKNOWN after any reset until a
        // result sets it.
        if (bradenexInternal.state == BradenexConstants.Action.STATUS_READY) {
            bradenexInternal.state = bradenexInternal.processState.advanceState(Boolean.TRUE);
        }
        return bradenexInternal.finalStatus;
    }

    /**
     * call this to get the next required action after each callback
     *
     * @return next action that should be handled by user
     */
    public int getNextAction() {
        // Reports bradenexInternal.state, not processState.state. Read it after each callback to
        // choose the next call.
        return bradenexInternal.state;
    }

    /**
     * reset the process, and cancel any pending request
     */
    public void resetSequence() {
        // Two separate counters are reset together. bradenexInternal.state is what getNextAction()
        // reports, and processState.state is what tryTransition() and manual capturing check.
        // Resetting only one would let them disagree about where the sequence is.
        bradenexInternal.state = BradenexConstants.Action.INITIALIZE;
        bradenexInternal.finalStatus = BradenexConstants.Status.UNKNOWN;
        bradenexInternal.processState.currentProcess = "initialize";
        bradenexInternal.processState.state = BradenexConstants.Action.INITIALIZE;
        bradenexInternal.processState.pendingMatch = false;
        // Only the call stored last in pendingCall is cancelled. Requests started through the
        // authenticator branch are not assigned to pendingCall by the code here.
        if (bradenexInternal.client.pendingCall != null)
            bradenexInternal.client.pendingCall.cancel();
        // Cleared so the next run does not start with the previous run's result.
        bradenexInternal.lastResultSuccess = null;
    }

    /**
     * Initialize step
     *
     * @param warningAction warning action
     * @param userName      user name
     * @param phoneNumber   phone number
     * @param email         email
     * @param headers       http request headers that you want to add to apis
     * @param callback      init callback
     */
    public void initialize(@Nullable String warningAction, @Nullable String userName, @Nullable String phoneNumber, @Nullable String email, @Nullable Map<String, String> headers, @NonNull InitializeCallback callback) {
        bradenexInternal.initialize(warningAction, userName, phoneNumber, email, headers, callback);
    }

    /**
     * initialize method optional parameters
     *
     * @param headers  http request headers that you want to add to apis
     * @param callback init callback
     */
    public void initialize(@Nullable Map<String, String> headers, InitializeCallback callback) {
        // Same as the full overload, with warning action, user name, phone number and email passed
        // as null.
        bradenexInternal.initialize(null, null, null, null, headers, callback);
    }


    /**
     * starting capture process without capture screen customization
     *
     * @param fragmentManager Activity or fragment fragmentManager to bind the capturing frame to this context
     * @param containerId     id of the layout that capturing frame should be added
     * @param captureType     type of document or capture the user wants to capture
     * @param captureCallback callbacks for natively captured
     */
    public void capture(FragmentManager fragmentManager, int containerId, int captureType, CaptureCallback captureCallback) {
        // Null metadata makes this the same as the overload below called with null metadata.
        // The capture type is turned into a sequence step first. Capturing starts only if that
        // transition succeeds, and capturing is set before start() so manual triggering is
        // possible while the capture runs.
        int sequenceStep = BradenexSdk.mapCaptureType(captureType);
        if (bradenexInternal.processState.tryTransition(sequenceStep)) {
            bradenexInternal.capturing = true;
            bradenexInternal.captureManager.start(fragmentManager, containerId, captureType, null, new CaptureCallbackWrapper(bradenexInternal, captureCallback));
        } else {
            Log.e(TAG, "Follow the sequence of the AcmeId SDK");
            // Capture sequence errors use ES205, while the send methods use ES106.
            captureCallback.onFailed(new BradenexError("ES205"), captureType);
        }
    }

    /**
     * starting capture process
     *
     * @param fragmentManager       Activity or fragment fragmentManager to bind the capturing frame to this context
     * @param containerId           id of the layout that capturing frame should be added
     * @param captureType           type of document or capture the user wants to capture
     * @param captureScreenMetaData data used to customize the capture screen
     * @param captureCallback       callbacks for natively captured
     */
    public void capture(FragmentManager fragmentManager, int containerId, int captureType, CaptureScreenMetaData captureScreenMetaData, CaptureCallback captureCallback) {
        int sequenceStep = BradenexSdk.mapCaptureType(captureType);
        if (bradenexInternal.processState.tryTransition(sequenceStep)) {
            bradenexInternal.capturing = true;
            bradenexInternal.captureManager.start(fragmentManager, containerId, captureType, captureScreenMetaData, new CaptureCallbackWrapper(bradenexInternal, captureCallback));
        } else {
            Log.e(TAG, "Follow the sequence of the AcmeId SDK");
            captureCallback.onFailed(new BradenexError("ES205"), captureType);
        }
    }

    /**
     * starting capture process with a desired frame size
     *
     * @param fragmentManager fragmentManager of the activity or fragment that capture frame should be attached to
     * @param containerId     id of the layout that capturing frame should be added
     * @param captureType     capture type of the document
     * @param desiredWidth    in pixels
     * @param desiredHeight   in pixels
     * @param captureCallback capture callbacks for natively captured
     */
    public void capture(FragmentManager fragmentManager, int containerId, int captureType, int desiredWidth, int desiredHeight, CaptureCallback captureCallback) {
        // Unlike the two overloads above, this one tries no transition here. The desired size,
        // null metadata and the raw callback go straight to startCapture().
        bradenexInternal.startCapture(fragmentManager, containerId, captureType, desiredWidth, desiredHeight, null, captureCallback);
    }

    /**
     * starting capture process with a desired frame size
     *
     * @param fragmentManager       fragmentManager of the activity or fragment that capture frame should be attached to
     * @param containerId           id of the layout that capturing frame should be added
     * @param captureType           capture type of the document
     * @param desiredWidth          in pixels
     * @param desiredHeight         in pixels
     * @param captureScreenMetaData data used to customize the capture screen
     * @param captureCallback       capture callbacks for natively captured
     */
    public void capture(FragmentManager fragmentManager, int containerId, int captureType, int desiredWidth, int desiredHeight, CaptureScreenMetaData captureScreenMetaData, CaptureCallback captureCallback) {
        bradenexInternal.startCapture(fragmentManager, containerId, captureType, desiredWidth, desiredHeight, captureScreenMetaData, captureCallback);
    }

    /**
     * stop current capturing
     */
    public void cancelCapture() {
        // Cancels whatever capture mode the capture manager currently holds.
        bradenexInternal.captureManager.cancelCapture(bradenexInternal.captureManager.captureMode, false);
    }

    /**
     * called to request id extraction from server,
     * you will receive the extraction result via the callback
     *
     * @param captureResult        capture result that user want to extract data from
     * @param headers              extra http request headers
     * @param idExtractionCallback callback for notifying the user with the id extraction result
     */
    public void send(CaptureResult captureResult, @Nullable Map<String, String> headers, IdExtractionCallback idExtractionCallback) {
        if (captureResult != null) {
            int captureType = captureResult.getCaptureType();
            // Checks run in a fixed order: null result gives ES107, wrong capture type gives
            // ES105, out-of-sequence gives ES106. The type is checked before tryTransition(), so a
            // wrong type never moves the sequence.
            if (captureType == BradenexConstants.CaptureType.ID_FRONT) {
                // An ID front uses sequence step 3, and an ID back (type 2) uses step 5. The image
                // is encoded only after the transition has been accepted.
                if (bradenexInternal.processState.tryTransition(BradenexConstants.Action.SEND_DOCUMENT_FIRST)) {
                    ApiManager client = bradenexInternal.client;
                    String encodedImage = bradenexInternal.captureManager.encodeBitmap(captureResult.getCapturedBitmap());
                    IdExtractionCallbackWrapper handler = new IdExtractionCallbackWrapper(bradenexInternal, idExtractionCallback);
                    // With an authenticator the request is wrapped and run with the client
                    // credentials. Without one, the client is called directly. Every server step
                    // below follows the same split.
                    if (client.authManager != null) {
                        client.authManager.requestToken(client.jwtResult, new ExtractIdFrontJwtCallback(client, encodedImage, headers, handler));
                    } else {
                        client.extractIdFront(encodedImage, headers, handler);
                    }
                } else {
                    Log.e(TAG, "Follow the sequence of the AcmeId SDK");
                    idExtractionCallback.onFailure(new BradenexError("ES106"));
                }
            } else if (captureType == BradenexConstants.CaptureType.ID_BACK) {
                if (bradenexInternal.processState.tryTransition(BradenexConstants.Action.SEND_DOCUMENT_SECOND)) {
                    ApiManager client = bradenexInternal.client;
                    String encodedImage = bradenexInternal.captureManager.encodeBitmap(captureResult.getCapturedBitmap());
                    IdExtractionCallbackWrapperAlt handler = new IdExtractionCallbackWrapperAlt(bradenexInternal, idExtractionCallback);
                    if (client.authManager != null) {
                        client.authManager.requestToken(client.jwtResult, new ExtractIdBackJwtCallback(client, encodedImage, headers, handler));
                    } else {
                        client.extractIdBack(encodedImage, headers, handler);
                    }
                } else {
                    Log.e(TAG, "Follow the sequence of the AcmeId SDK");
                    idExtractionCallback.onFailure(new BradenexError("ES106"));
                }
            } else {
                // No transition is tried for a wrong type, so the caller can retry with the right
                // capture result.
                Log.e(TAG, "used invalid capture type, make sure you are using the capture type that is BradenexConstants.CaptureType.ID_FRONT or BradenexConstants.CaptureType.ID_BACK");
                idExtractionCallback.onFailure(new BradenexError("ES105"));
            }
        } else {
            Log.e(TAG, "capture result is null");
            idExtractionCallback.onFailure(new BradenexError("ES107"));
        }
    }

    /**
     * called to request vehicle license extraction from server,
     * you will receive the extraction result via the callback
     *
     * @param captureResult                    capture result that user want to extract data from
     * @param vehicleLicenseExtractionCallback callback for notifying the user with the vehicle license extraction result
     */
    public void send(CaptureResult captureResult, VehicleLicenseExtractionCallback vehicleLicenseExtractionCallback) {
        if (captureResult != null) {
            int captureType = captureResult.getCaptureType();
            if (captureType == BradenexConstants.CaptureType.VEHICLE_LICENSE_FRONT) {
                // Vehicle license front and back reuse steps 3 and 5, the same steps as the ID
                // front and back. The sequence does not record which document kind filled a step.
                // This overload sends no extra headers.
                if (bradenexInternal.processState.tryTransition(BradenexConstants.Action.SEND_DOCUMENT_FIRST)) {
                    ApiManager client = bradenexInternal.client;
                    String encodedImage = bradenexInternal.captureManager.encodeBitmap(captureResult.getCapturedBitmap());
                    VehicleLicenseCallbackWrapper handler = new VehicleLicenseCallbackWrapper(bradenexInternal, vehicleLicenseExtractionCallback);
                    if (client.authManager != null) {
                        client.authManager.requestToken(client.jwtResult, new ExtractVehicleLicenseFrontJwtCallback(client, encodedImage, handler));
                    } else {
                        client.extractVehicleLicenseFront(encodedImage, handler);
                    }
                } else {
                    Log.e(TAG, "Follow the sequence of the AcmeId SDK");
                    vehicleLicenseExtractionCallback.onFailure(new BradenexError("ES106"));
                }
            } else if (captureType == BradenexConstants.CaptureType.VEHICLE_LICENSE_BACK) {
                if (bradenexInternal.processState.tryTransition(BradenexConstants.Action.SEND_DOCUMENT_SECOND)) {
                    ApiManager client = bradenexInternal.client;
                    String encodedImage = bradenexInternal.captureManager.encodeBitmap(captureResult.getCapturedBitmap());
                    VehicleLicenseExtractionCallbackWrapper handler = new VehicleLicenseExtractionCallbackWrapper(bradenexInternal, vehicleLicenseExtractionCallback);
                    if (client.authManager != null) {
                        client.authManager.requestToken(client.jwtResult, new ExtractVehicleLicenseBackJwtCallback(client, encodedImage, handler));
                    } else {
                        client.extractVehicleLicenseBack(encodedImage, handler);
                    }
                } else {
                    Log.e(TAG, "Follow the sequence of the AcmeId SDK");
                    vehicleLicenseExtractionCallback.onFailure(new BradenexError("ES106"));
                }
            } else {
                Log.e(TAG, "used invalid capture type, make sure you are using the capture type that is BradenexConstants.CaptureType.VEHICLE_LICENSE_FRONT or BradenexConstants.CaptureType.VEHICLE_LICENSE_BACK");
                vehicleLicenseExtractionCallback.onFailure(new BradenexError("ES105"));
            }
        } else {
            Log.e(TAG, "capture result is null");
            vehicleLicenseExtractionCallback.onFailure(new BradenexError("ES107"));
        }
    }

    /**
     * Called to request face matching of the selfie capture from server
     *
     * @param captureResult     capture result of the selfie
     * @param headers           extra http request headers
     * @param faceMatchCallback callback for notifying the user with the matching result
     */
    public void send(CaptureResult captureResult, @Nullable Map<String, String> headers, FaceMatchCallback faceMatchCallback) {
        if (captureResult != null) {
            if (captureResult.getCaptureType() == BradenexConstants.CaptureType.SELFIE) {
                // Face matching is step 7 and only accepts capture type 3. Every captured frame is
                // encoded and sent in list order, and an empty frame list is sent as an empty
                // list.
                if (bradenexInternal.processState.tryTransition(BradenexConstants.Action.SEND_SELFIE)) {
                    ApiManager client = bradenexInternal.client;
                    ArrayList<String> encodedFrames = new ArrayList<>();
                    for (Bitmap bitmap : captureResult.getCapturedFramesArrayList()) {
                        encodedFrames.add(bradenexInternal.captureManager.encodeBitmap(bitmap));
                    }
                    FaceMatchCallbackWrapper handler = new FaceMatchCallbackWrapper(bradenexInternal, faceMatchCallback);
                    if (client.authManager != null) {
                        client.authManager.requestToken(client.jwtResult, new MatchFaceJwtCallback(client, encodedFrames, headers, handler));
                    } else {
                        client.matchFace(encodedFrames, headers, handler);
                    }
                } else {
                    Log.e(TAG, "Follow the sequence of the AcmeId SDK");
                    faceMatchCallback.onFailure(new BradenexError("ES106"));
                }
            } else {
                Log.e(TAG, "used invalid capture type, make sure you are using the capture type that is BradenexConstants.CaptureType.SELFIE");
                // A non-selfie result is rejected before the sequence is checked.
                faceMatchCallback.onFailure(new BradenexError("ES105"));
            }
        } else {
            Log.e(TAG, "capture result is null");
            faceMatchCallback.onFailure(new BradenexError("ES107"));
        }
    }


    /**
     * Called to extract the info of passport,
     *
     * @param captureResult              capture result that user want to extract data from
     * @param headers                    extra http request headers
     * @param passportExtractionCallback callback for notifying the user with the passport extraction result
     */
    public void send(CaptureResult captureResult, @Nullable Map<String, String> headers, PassportExtractionCallback passportExtractionCallback) {
        if (captureResult != null) {
            if (captureResult.getCaptureType() == BradenexConstants.CaptureType.PASSPORT) {
                // A passport is a single capture and occupies step 3, like an ID front.
                if (bradenexInternal.processState.tryTransition(BradenexConstants.Action.SEND_DOCUMENT_FIRST)) {
                    ApiManager client = bradenexInternal.client;
                    String encodedImage = bradenexInternal.captureManager.encodeBitmap(captureResult.getCapturedBitmap());
                    PassportExtractionCallbackWrapper handler = new PassportExtractionCallbackWrapper(bradenexInternal, passportExtractionCallback);
                    if (client.authManager != null) {
                        client.authManager.requestToken(client.jwtResult, new ExtractPassportJwtCallback(client, encodedImage, headers, handler));
                    } else {
                        client.extractPassport(encodedImage, headers, handler);
                    }
                } else {
                    Log.e(TAG, "Follow the sequence of the AcmeId SDK");
                    passportExtractionCallback.onFailure(new BradenexError("ES106"));
                }
            } else {
                Log.e(TAG, "used invalid capture type, make sure you are using the capture type that is BradenexConstants.CaptureType.PASSPORT");
                passportExtractionCallback.onFailure(new BradenexError("ES105"));
            }
        } else {
            Log.e(TAG, "capture result is null");
            passportExtractionCallback.onFailure(new BradenexError("ES107"));
        }
    }

    /**
     * called to request generic id extraction from server,
     * you will receive the extraction result via the callback
     *
     * @param captureResult               capture result that user want to extract data from
     * @param genericIdExtractionCallback callback for notifying the user with the id extraction result
     */
    public void send(CaptureResult captureResult, GenericIdExtractionCallback genericIdExtractionCallback) {
        if (captureResult != null) {
            int captureType = captureResult.getCaptureType();
            if (captureType == BradenexConstants.CaptureType.Generic_ID_FRONT) {
                // Generic ID front and back (types 5 and 6) also map to steps 3 and 5, with no
                // extra headers.
                if (bradenexInternal.processState.tryTransition(BradenexConstants.Action.SEND_DOCUMENT_FIRST)) {
                    ApiManager client = bradenexInternal.client;
                    String encodedImage = bradenexInternal.captureManager.encodeBitmap(captureResult.getCapturedBitmap());
                    GenericIdExtractionCallbackWrapper handler = new GenericIdExtractionCallbackWrapper(bradenexInternal, genericIdExtractionCallback);
                    if (client.authManager != null) {
                        client.authManager.requestToken(client.jwtResult, new ExtractGenericIdFrontJwtCallback(client, encodedImage, handler));
                    } else {
                        client.extractGenericIdFront(encodedImage, handler);
                    }
                } else {
                    Log.e(TAG, "Follow the sequence of the AcmeId SDK");
                    genericIdExtractionCallback.onFailure(new BradenexError("ES106"));
                }
            } else if (captureType == BradenexConstants.CaptureType.Generic_ID_BACK) {
                if (bradenexInternal.processState.tryTransition(BradenexConstants.Action.SEND_DOCUMENT_SECOND)) {
                    ApiManager client = bradenexInternal.client;
                    String encodedImage = bradenexInternal.captureManager.encodeBitmap(captureResult.getCapturedBitmap());
                    GenericIdExtractionCallbackWrapper handler = new GenericIdExtractionCallbackWrapper(bradenexInternal, genericIdExtractionCallback);
                    if (client.authManager != null) {
                        client.authManager.requestToken(client.jwtResult, new ExtractGenericIdBackJwtCallback(client, encodedImage, handler));
                    } else {
                        client.extractGenericIdBack(encodedImage, handler);
                    }
                } else {
                    Log.e(TAG, "Follow the sequence of the AcmeId SDK");
                    genericIdExtractionCallback.onFailure(new BradenexError("ES106"));
                }
            } else {
                Log.e(TAG, "used invalid capture type, make sure you are using the capture type that is BradenexConstants.CaptureType.Generic_ID_FRONT or BradenexConstants.CaptureType.Generic_ID_BACK");
                genericIdExtractionCallback.onFailure(new BradenexError("ES105"));
            }
        } else {
            Log.e(TAG, "capture result is null");
            genericIdExtractionCallback.onFailure(new BradenexError("ES107"));
        }
    }

    public void send(CaptureResult captureResult, GenericDocumentUploadCallback genericDocumentUploadCallback) {
        if (captureResult != null) {
            // Only capture types 9 and 10 are accepted, and the type is checked before the
            // sequence. Both types use step 12. The capture type, document name, page number and
            // extension are sent along with the image.
            if (captureResult.getCaptureType() != BradenexConstants.CaptureType.GENERIC_DOCUMENT_SMALL
                    && captureResult.getCaptureType() != BradenexConstants.CaptureType.GENERIC_DOCUMENT_LARGE) {
                Log.e(TAG, "used invalid capture type, make sure you are using the capture type that is BradenexConstants.CaptureType.PASSPORT");
                genericDocumentUploadCallback.onFailure(new BradenexError("ES105"));
            } else if (bradenexInternal.processState.tryTransition(BradenexConstants.Action.SEND_GENERIC_DOCUMENT)) {
                ApiManager client = bradenexInternal.client;
                String encodedImage = bradenexInternal.captureManager.encodeBitmap(captureResult.getCapturedBitmap());
                int captureType = captureResult.getCaptureType();
                String documentName = captureResult.getDocumentName();
                int pageNumber = captureResult.getPageNumber();
                String extension = captureResult.getExtension();
                GenericDocumentUploadCallbackWrapper handler = new GenericDocumentUploadCallbackWrapper(bradenexInternal, genericDocumentUploadCallback);
                if (client.authManager != null) {
                    client.authManager.requestToken(client.jwtResult, new UploadDocumentJwtCallback(client, encodedImage, captureType, documentName, pageNumber, extension, handler));
                } else {
                    client.uploadDocument(encodedImage, captureType, documentName, pageNumber, extension, handler);
                }
            } else {
                Log.e(TAG, "Follow the sequence of the AcmeId SDK");
                genericDocumentUploadCallback.onFailure(new BradenexError("ES106"));
            }
        } else {
            Log.e(TAG, "capture result is null");
            genericDocumentUploadCallback.onFailure(new BradenexError("ES107"));
        }
    }



    /**
     * Called to request transliteration from server,
     * you will receive the transliteration result via the callback
     *
     * @param extraHeaders            extra http request headers
     * @param transliterationCallback callback for notifying the user with the transliteration result
     */

    public void transliterate(@Nullable Map<String, String> extraHeaders, TransliterationCallback transliterationCallback) {
        // Transliteration is step 9 and needs no capture. The server works from the token already
        // held by the client.
        if (bradenexInternal.processState.tryTransition(BradenexConstants.Action.TRANSLITERATE)) {
            ApiManager client = bradenexInternal.client;
            TransliterationCallbackWrapper handler = new TransliterationCallbackWrapper(bradenexInternal, transliterationCallback);
            if (client.authManager != null) {
                client.authManager.requestToken(client.jwtResult, new TransliterateJwtCallback(client, extraHeaders, handler));
            } else {
                HashMap<String, String> body = new HashMap<>();
                body.put("token", client.token);
                Call call;
                // With credentials the access token goes in a Bearer header and extraHeaders is
                // not used. Without credentials, extraHeaders is passed to the service.
                if (client.jwtResult != null) {
                    call = client.apiService.transliterateAuth("Bearer " + client.jwtResult.getAccessToken(), body);
                } else {
                    // A null header map is replaced with an empty map, so the service call never
                    // receives null.
                    if (extraHeaders == null) {
                        extraHeaders = Collections.emptyMap();
                    }
                    call = client.apiService.transliterate(body, extraHeaders);
                }
                // Stored so that resetSequence() or updateApiKey() can cancel this call. It
                // replaces any call stored earlier.
                client.pendingCall = call;
                call.enqueue(new TransliterationResponseCallback(client, handler));
            }
        } else {
            Log.e(TAG, "Follow the sequence of the AcmeId SDK");
            transliterationCallback.onFailure(new BradenexError("ES106"));
        }
    }

    /**
     * Called to fetch the results of a specific token
     *
     * @param token                           the token of which you are querying the records for
     * @param idCompletedVerificationCallback the callback for events and results
     */
    public void fetchResult(String token, IdCompletedVerificationCallback idCompletedVerificationCallback) {
        // Result fetching tries no transition, so it works at any point in the sequence and does
        // not move it. A null token fails at once with ES108 and makes no network call. An empty
        // token is sent as is.
        if (token != null) {
            ApiManager client = bradenexInternal.client;
            if (client.authManager != null) {
                client.authManager.requestToken(client.jwtResult, new FetchIdJwtCallback(client, token, idCompletedVerificationCallback));
            } else {
                Call call;
                if (client.jwtResult != null) {
                    call = client.apiService.fetchIdResultAuth("Bearer " + client.jwtResult.getAccessToken(), token);
                } else {
                    call = client.apiService.fetchIdResult(token);
                }
                // Overwrites pendingCall, so a reset cancels this fetch instead of any request
                // started earlier.
                client.pendingCall = call;
                call.enqueue(new IdFetchedResponseCallback(client, idCompletedVerificationCallback));
            }
        } else {
            // Reported before any client is touched, so no pending call is replaced.
            idCompletedVerificationCallback.onFailure(new BradenexError("ES108"));
        }
    }

    /**
     * Called to fetch the results of a specific token
     *
     * @param token                                  the token of which you are querying the records for
     * @param genericIdCompletedVerificationCallback the callback for events and results
     */
    public void fetchResult(String token, GenericIdCompletedVerificationCallback genericIdCompletedVerificationCallback) {
        if (token != null) {
            ApiManager client = bradenexInternal.client;
            if (client.authManager != null) {
                client.authManager.requestToken(client.jwtResult, new FetchGenericIdJwtCallback(client, token, genericIdCompletedVerificationCallback));
            } else {
                Call call;
                if (client.jwtResult != null) {
                    call = client.apiService.fetchGenericResultAuth("Bearer " + client.jwtResult.getAccessToken(), token);
                } else {
                    call = client.apiService.fetchGenericResult(token);
                }
                client.pendingCall = call;
                call.enqueue(new GenericIdFetchedResponseCallback(client, genericIdCompletedVerificationCallback));
            }
        } else {
            genericIdCompletedVerificationCallback.onFailure(new BradenexError("ES108"));
        }
    }

    /**
     * Called to fetch the results of a specific token
     *
     * @param token                                 the token of which you are querying the records for
     * @param passportCompletedVerificationCallback the callback for events and results
     */
    public void fetchResult(String token, PassportCompletedVerificationCallback passportCompletedVerificationCallback) {
        if (token != null) {
            ApiManager client = bradenexInternal.client;
            if (client.authManager != null) {
                client.authManager.requestToken(client.jwtResult, new FetchPassportJwtCallback(client, token, passportCompletedVerificationCallback));
            } else {
                Call call;
                if (client.jwtResult != null) {
                    call = client.apiService.fetchPassportResultAuth("Bearer " + client.jwtResult.getAccessToken(), token);
                } else {
                    call = client.apiService.fetchPassportResult(token);
                }
                client.pendingCall = call;
                call.enqueue(new PassportFetchedResponseCallback(client, passportCompletedVerificationCallback));
            }
        } else {
            passportCompletedVerificationCallback.onFailure(new BradenexError("ES108"));
        }
    }

    /**
     * Starts the authorization flow without capture screen customization.
     * Can only be called after initialize, otherwise the callback receives a sequence error.
     *
     * @param token                 token sent with the authorization request
     * @param authorizationCallback callback that will notify you with the authorization result
     */
    public void shouldAuthorize(String token, FragmentManager fragmentManager, int containerId, BradenexAuthorizationCallback authorizationCallback) {
        // Null metadata gives the same flow as the overload below with null metadata.
        // Authorization is step 10, and a rejected transition returns before any handler state is
        // touched.
        if (!bradenexInternal.processState.tryTransition(BradenexConstants.Action.AUTHORIZE)) {
            Log.e(TAG, "Follow the sequence of the AcmeId SDK, you probably haven't called initialize");
            authorizationCallback.onFailure(new BradenexError("ES106"));
            return;
        }
        AuthorizationHandler authorizationHandler = bradenexInternal.requestHandler;
        // The authorization handler is shared by the instance, so each call replaces the callback
        // stored by the previous one.
        authorizationHandler.callback = authorizationCallback;
        // onProcessing() is always delivered before the fragmentManager check, so a null
        // fragmentManager gives onProcessing() followed by ES201.
        authorizationCallback.onProcessing();
        if (fragmentManager == null && authorizationHandler.callback != null) {
            authorizationHandler.callback.onFailure(new BradenexError("ES201"));
            return;
        }
        // Capture type 3 is the same type the face match send() accepts. The token goes to the
        // capture callback, not to start.
        authorizationHandler.captureManager.start(fragmentManager, containerId, BradenexConstants.CaptureType.SELFIE, null, new AuthorizationCaptureCallback(authorizationHandler, token));
    }

    /**
     * Starts the authorization flow.
     * Can only be called after initialize, otherwise the callback receives a sequence error.
     *
     * @param token                 token sent with the authorization request
     * @param captureScreenMetaData data used to customize the capture screen
     * @param authorizationCallback callback that will notify you with the authorization result
     */
    public void shouldAuthorize(String token, FragmentManager fragmentManager, int containerId, CaptureScreenMetaData captureScreenMetaData, BradenexAuthorizationCallback authorizationCallback) {
        // Same flow as the overload above, but with caller-supplied screen metadata.
        if (!bradenexInternal.processState.tryTransition(BradenexConstants.Action.AUTHORIZE)) {
            Log.e(TAG, "Follow the sequence of the AcmeId SDK, you probably haven't called initialize");
            authorizationCallback.onFailure(new BradenexError("ES106"));
            return;
        }
        AuthorizationHandler authorizationHandler = bradenexInternal.requestHandler;
        authorizationHandler.callback = authorizationCallback;
        authorizationCallback.onProcessing();
        if (fragmentManager == null && authorizationHandler.callback != null) {
            authorizationHandler.callback.onFailure(new BradenexError("ES201"));
            return;
        }
        authorizationHandler.captureManager.start(fragmentManager, containerId, BradenexConstants.CaptureType.SELFIE, captureScreenMetaData, new AuthorizationCaptureCallback(authorizationHandler, token));
    }

}
