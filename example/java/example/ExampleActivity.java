/*
 * Example: one verification flow of the Bradenex SDK, walked by getNextAction() against the
 * stand-in server of stubs/, printing each callback, each next action and the final status.
 * Example.java runs it under Robolectric, which plays the device.
 */
package example;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import java.lang.reflect.Proxy;
import java.util.Arrays;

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
import io.bradenex.bradenex_library.api.result.BradenexResult;
import io.bradenex.bradenex_library.api.result.GenericDocumentUploadResult;
import io.bradenex.bradenex_library.api.result.InitializationResult;
import io.bradenex.bradenex_library.authorize.BradenexAuthorizationCallback;
import io.bradenex.bradenex_library.bradenex.Bradenex;
import io.bradenex.bradenex_library.bradenex.BradenexConfigs;
import io.bradenex.bradenex_library.bradenex.BradenexConstants.Action;
import io.bradenex.bradenex_library.bradenex.BradenexConstants.CaptureType;
import io.bradenex.bradenex_library.bradenex.BradenexConstants.Status;
import io.bradenex.bradenex_library.capture.CaptureCallback;
import io.bradenex.bradenex_library.capture.CaptureResult;
import io.bradenex.bradenex_library.errors.BradenexError;

/**
 * Walks a flow as a chain of callbacks. Each printing callback hands its call to onCall, which
 * posts next() after a capture or a plain result. The chain ends when a fetched result, a failure,
 * a cancel or an authorization answer sets finished.
 */
public class ExampleActivity extends FragmentActivity {
    /**
     * Id of the fragment container; the host finds the capture fragment by it.
     */
    public static final int CONTAINER = 0x7f7f0002;
    /** Set by the host: the flow to walk, and the stand-in server's URLs. */
    public static String flow;
    public static String baseUrl, loginUrl, refreshUrl;

    /**
     * Set once the flow ends, whether it succeeded or not; Example's loop polls it.
     */
    public volatile boolean finished;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Bradenex bradenex;
    /**
     * The last capture, stored by onCaptured and read by send() on the following step.
     */
    private CaptureResult captured;
    /**
     * Token of the current session, taken from each InitializationResult and used by fetchResult.
     */
    private String token;
    /**
     * Non-null only after the first session of the authorization flow; it makes the next
     * initialization call shouldAuthorize instead of moving on.
     */
    private String finishedToken;
    /**
     * Pages of the generic document sent so far. send() raises it and next() stops capturing at
     * two.
     */
    private int pages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(CONTAINER);
        setContentView(container);

        // Every flow gets developer mode, a 3000 ms capture timeout and the manual fallback; the
        // checks below add to these.
        BradenexConfigs.Builder configs = new BradenexConfigs.Builder()
                .enableDeveloperMode()
                .setCaptureTimeout(3000)
                .enableManualCaptureFallback();
        // The API key is the flow name unless remapped: "id" uses "transliterate", "authorization"
        // uses "selfie", and "jwt" and "out_of_sequence" use "id". Example: "passport" keeps
        // "passport".
        String apiKey = flow;
        if (flow.equals("id")) apiKey = "transliterate";
        if (flow.equals("generic_documents")) configs.enableUnsupportedDocuments();
        if (flow.equals("authorization")) apiKey = "selfie";
        if (flow.equals("jwt") || flow.equals("out_of_sequence")) apiKey = "id";
        if (flow.equals("jwt")) configs.setBradenexJwtDetails(loginUrl, refreshUrl, "example", "example");
        bradenex = Bradenex.getInstance(this, baseUrl, apiKey, null, configs.build());

        print("flow " + flow + ", API key " + apiKey);
        // This flow asks for no next action and captures an ID front at once, before any
        // initialization.
        if (flow.equals("out_of_sequence")) capture(CaptureType.ID_FRONT);
        else next();
    }

    /** Takes the step that getNextAction() names. */
    private void next() {
        int action = bradenex.getNextAction();
        print("next action: " + Action.actionToString(action));
        // Any action not named here falls to default, which sends the stored capture. send() needs
        // captured to be set, so that action must come after a capture.
        switch (action) {
            case Action.INITIALIZE:
                bradenex.initialize(null, printing(InitializeCallback.class));
                break;
            case Action.CAPTURE_DOCUMENT_FIRST:
                // The first side depends on the flow: passport gives PASSPORT, vehicle_licence its
                // front, generic_id the generic front and every other flow ID_FRONT.
                capture(flow.equals("passport") ? CaptureType.PASSPORT : flow.equals("vehicle_licence") ? CaptureType.VEHICLE_LICENSE_FRONT
                        : flow.equals("generic_id") ? CaptureType.Generic_ID_FRONT : CaptureType.ID_FRONT);
                break;
            case Action.CAPTURE_DOCUMENT_SECOND:
                capture(flow.equals("vehicle_licence") ? CaptureType.VEHICLE_LICENSE_BACK
                        : flow.equals("generic_id") ? CaptureType.Generic_ID_BACK : CaptureType.ID_BACK);
                break;
            case Action.CAPTURE_SELFIE:
                capture(CaptureType.SELFIE);
                break;
            case Action.CAPTURE_GENERIC_DOCUMENT:
                // Two pages are captured and then the result is fetched. Example: with pages at 0
                // and then 1 a page is captured; at 2 fetchResult runs.
                if (pages < 2) capture(CaptureType.GENERIC_DOCUMENT_SMALL);
                else fetchResult();
                break;
            case Action.TRANSLITERATE:
                bradenex.transliterate(null, printing(TransliterationCallback.class));
                break;
            case Action.STATUS_READY:
                print("final status: " + Status.statusToString(bradenex.getFinalStatus()));
                if (flow.equals("generic_documents")) {
                    // This flow asks for the next action instead of fetching, so its document
                    // pages follow the final status.
                    next();
                } else if (flow.equals("authorization")) {
                    // A returning user: a new session whose selfie must match the finished one.
                    finishedToken = token;
                    // Starts a new session. The next initialization returns a new token, while
                    // finishedToken keeps the old one for the match.
                    bradenex.resetSequence();
                    next();
                } else {
                    fetchResult();
                }
                break;
            default:
                // send() chooses the callback type from the capture type.
                send();
        }
    }

    private void capture(int captureType) {
        // The callback stores the result and posts next() when onCaptured arrives.
        bradenex.capture(getSupportFragmentManager(), CONTAINER, captureType, printing(CaptureCallback.class));
    }

    private void send() {
        // ID, passport and selfie sends take a second argument, passed as null; the other types
        // use the two-argument send.
        switch (captured.getCaptureType()) {
            case CaptureType.ID_FRONT:
            case CaptureType.ID_BACK:
                bradenex.send(captured, null, printing(IdExtractionCallback.class));
                break;
            case CaptureType.PASSPORT:
                bradenex.send(captured, null, printing(PassportExtractionCallback.class));
                break;
            case CaptureType.VEHICLE_LICENSE_FRONT:
            case CaptureType.VEHICLE_LICENSE_BACK:
                bradenex.send(captured, printing(VehicleLicenseExtractionCallback.class));
                break;
            case CaptureType.Generic_ID_FRONT:
            case CaptureType.Generic_ID_BACK:
                bradenex.send(captured, printing(GenericIdExtractionCallback.class));
                break;
            case CaptureType.SELFIE:
                bradenex.send(captured, null, printing(FaceMatchCallback.class));
                break;
            default:
                // Any other capture type is treated as a generic document page. The pre-increment
                // numbers the pages from 1, so the first send is page 1 and the second page 2.
                captured.setDocumentName("payslip");
                captured.setPageNumber(++pages);
                bradenex.send(captured, printing(GenericDocumentUploadCallback.class));
        }
    }

    private void fetchResult() {
        // Flows other than passport and generic_id all fetch through the ID callback.
        if (flow.equals("passport")) bradenex.fetchResult(token, printing(PassportCompletedVerificationCallback.class));
        else if (flow.equals("generic_id")) bradenex.fetchResult(token, printing(GenericIdCompletedVerificationCallback.class));
        else bradenex.fetchResult(token, printing(IdCompletedVerificationCallback.class));
    }

    /** What each callback does once it has printed the call. */
    private void onCall(String call, Object argument) {
        // Stored before the switch, so send() finds it when the posted next() runs.
        if (call.equals("onCaptured")) captured = (CaptureResult) argument;
        if (argument instanceof InitializationResult) {
            token = ((InitializationResult) argument).getToken();
            // In the second authorization session the new token is not used to move on; the old
            // session's token is checked instead.
            if (finishedToken != null) {
                bradenex.shouldAuthorize(finishedToken, getSupportFragmentManager(), CONTAINER, printing(BradenexAuthorizationCallback.class));
                // Returning here keeps onResult from posting next(); the authorization answer ends
                // the flow through onAuthorization.
                return;
            }
        }
        switch (call) {
            case "onResult":
                // A fetched result is the last step; any other result moves the sequence on.
                if (argument.getClass().getSimpleName().endsWith("FetchedResult")) finished = true;
                else handler.post(this::next);
                break;
            case "onCaptured":
                handler.post(this::next);
                break;
            case "onFailure":
            case "onFailed":
            case "onCancelled":
            case "onAuthorization":
                // The answer is 1-based: 1 prints AUTHORIZE, 2 INTERRUPTED and 3 FORBID.
                if (call.equals("onAuthorization")) print("authorization: " + new String[]{"AUTHORIZE", "INTERRUPTED", "FORBID"}[(int) argument - 1]);
                finished = true;
                break;
        }
    }

    /** A callback of the given SDK type that prints each call it gets and hands it to onCall. */
    private <T> T printing(Class<T> type) {
        // One dynamic proxy serves every callback interface, so each SDK call is printed the same
        // way before onCall acts on it.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Object's methods are not printed. equals compares proxies by identity; hashCode and
            // toString run on this activity, which keeps the proxy usable as a map key.
            if (method.getDeclaringClass() == Object.class) return method.getName().equals("equals") ? proxy == args[0] : method.invoke(this, args);
            print("  " + type.getSimpleName() + "." + method.getName() + describe(args));
            // Only the first argument reaches onCall, or null for a call with none.
            onCall(method.getName(), args == null ? null : args[0]);
            // Returning null works because the callback methods return void; a primitive return
            // type would fail on it.
            return null;
        }));
    }

    /**
     * Only the first argument is described for known types. Example: a terminating error with code
     * ES201 prints "(ES201, terminate)". Any other argument list prints in full.
     */
    private static String describe(Object[] args) {
        if (args == null) return "()";
        if (args[0] instanceof BradenexError) {
            BradenexError error = (BradenexError) args[0];
            return "(" + error.getCode() + (error.isTerminationError() ? ", terminate" : "") + ")";
        }
        if (args[0] instanceof BradenexResult) {
            BradenexResult result = (BradenexResult) args[0];
            return "(next process " + result.getNextProcess() + ", error " + result.getError() + " " + result.getErrorCode()
                    + ", overall status " + result.getOverallStatus() + ")";
        }
        if (args[0] instanceof GenericDocumentUploadResult) return "(successful " + ((GenericDocumentUploadResult) args[0]).isSuccessful() + ")";
        if (args[0] instanceof CaptureResult) return "(" + ((CaptureResult) args[0]).getCapturedFramesArrayList().size() + " frames)";
        return Arrays.toString(args);
    }

    private static void print(String line) {
        System.out.println(line);
    }
}
