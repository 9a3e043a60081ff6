/*
 * Wraps a Retrofit service so an Android app can open a session and then send document, passport,
 * face and file images to the server, passing each outcome to a callback supplied by the caller.
 * initialize must succeed first, because it stores the session token that every later request
 * sends. Each extract, match and upload method runs validateRequest, builds a multipart map and
 * enqueues the call asynchronously. The call goes to the Bearer-header endpoint when jwtResult is
 * set and to the plain endpoint otherwise, and each call is recorded in pendingCall. A reply with
 * a non-null body becomes a result; other replies become an ES102 failure, and for most calls its
 * terminate flag is scanned from the error body.
 */
package bradenex_service;

import android.content.Context;
import android.net.NetworkInfo;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import bradenex_jwt.BradenexJwt;

import io.bradenex.bradenex_library.api.callbacks.BradenexCallback;
import io.bradenex.bradenex_library.api.callbacks.FaceMatchCallback;
import io.bradenex.bradenex_library.api.callbacks.GenericDocumentUploadCallback;
import io.bradenex.bradenex_library.api.callbacks.GenericIdExtractionCallback;
import io.bradenex.bradenex_library.api.callbacks.IdExtractionCallback;
import io.bradenex.bradenex_library.api.callbacks.PassportExtractionCallback;
import io.bradenex.bradenex_library.api.callbacks.VehicleLicenseExtractionCallback;
import io.bradenex.bradenex_library.api.jwt.result.JwtResult;
import io.bradenex.bradenex_library.api.result.BaseBradenexResult;
import io.bradenex.bradenex_library.api.result.FaceMatchResult;
import io.bradenex.bradenex_library.api.result.GenericDocumentUploadResult;
import io.bradenex.bradenex_library.api.result.GenericIdExtractionResult;
import io.bradenex.bradenex_library.api.result.IdExtractionResult;
import io.bradenex.bradenex_library.api.result.InitializationResult;
import io.bradenex.bradenex_library.api.result.PassportExtractionResult;
import io.bradenex.bradenex_library.api.result.VehicleLicenseExtractionResult;
import io.bradenex.bradenex_library.api.result.internal.generic_id.GenericIdFrontData;
import io.bradenex.bradenex_library.errors.BradenexError;

import jwt.JwtProvider;

import network.NetworkConnectivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CertificatePinner;
import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.TlsVersion;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Keeps session state (token, jwtResult, pendingCall, genericIdFrontData) in public mutable
 * fields. These fields are shared by every request made through the same instance, so later
 * requests see whatever the callbacks of earlier requests stored.
 */
public final class ApiManager {

    /**
     * Sent as api_ver with each initialize request; the constructor fixes it to 1.6 and nothing
     * else in the class changes it.
     */
    public final String apiVersion;

    /**
     * Retrofit proxy built once in the constructor; every request method of the class goes through
     * it, so all calls share one HTTP client, its timeouts and its TLS settings.
     */
    public final BradenexApi apiService;

    /**
     * Stays null until initialize receives a body, then holds that body's token. It is sent as the
     * token part of every upload, and while it is null validateRequest fails requests with ES108.
     */
    public String token;
    /**
     * When non-null, every request switches to the auth endpoint and adds "Bearer " plus its
     * access token as a header. The constructor sets it to null and no method here assigns it, so
     * only outside code can turn it on.
     */
    public JwtResult jwtResult;
    /**
     * Read only by initialize, where null or empty fails with ES101 before the connectivity check
     * runs.
     */
    public String apiKey;

    /**
     * Non-null only when JWT details were passed to the constructor; it is built with the same
     * context and debug flag as the rest of the manager.
     */
    @Nullable
    public final JwtProvider authManager;

    /**
     * Shared instance that getInstance creates lazily; it is public and non-final, so outside code
     * can replace or clear it.
     */
    public static ApiManager instance;
    /**
     * Wraps the context's connectivity manager. initialize and validateRequest read its active
     * network so they can fail fast with ES103 when the device is offline.
     */
    public final NetworkConnectivity networkHelper;

    //region Object Lifecycle
    public ApiManager(Context context,
                      String apiKey,
                      String baseUrl,
                      boolean debug,
                      CipherSuite[] cipherSuites,
                      Pair<String, String[]> certificatePins,
                      BradenexJwt bradenexJwt) {
        // The auth manager exists only when JWT details are given; without one it stays null
        // and requests use the key-and-token endpoints unless jwtResult is set from outside.
        this.networkHelper = new NetworkConnectivity(context);
        this.apiKey = apiKey;
        // Fixed protocol version reported as api_ver on every initialize request made by this
        // instance.
        apiVersion = "1.6";
        // The HTTP client is built from the same debug flag, cipher suites and pins as this call;
        // in debug mode the suites and pins are ignored, as createHttpClient shows.
        apiService = createApiService(baseUrl, debug, cipherSuites, certificatePins);
        // Both start empty, so until initialize succeeds every request fails validation with ES108
        // and none reaches the network.
        token = null;
        jwtResult = null;
        if (bradenexJwt != null) {
            this.authManager = JwtProvider.create(context, bradenexJwt, debug);
        } else {
            this.authManager = null;
        }
    }

    /**
     * Returns the shared instance and creates it only on the first call. The arguments of later
     * calls are ignored, so switching to another key or base URL needs instance cleared first; the
     * key can also be changed through the public apiKey field.
     */
    public static ApiManager getInstance(Context context,
                                         String apiKey,
                                         String baseUrl,
                                         boolean debug,
                                         CipherSuite[] cipherSuites,
                                         Pair<String, String[]> certificatePins,
                                         BradenexJwt bradenexJwt) {
        // Check and assignment are two separate steps, so the first caller to get here builds the
        // instance that all later callers receive.
        if (instance == null) {
            instance = new ApiManager(context, apiKey, baseUrl, debug, cipherSuites, certificatePins,
                bradenexJwt);
        }
        return instance;
    }
    //endregion

    public static BradenexApi createApiService(String endpoint, boolean debug, CipherSuite[] cipherSuites, Pair<String, String[]> certificatePins) {
        // Builds a Gson-converting Retrofit on top of createHttpClient. Retrofit requires the base
        // URL to end in a slash and throws IllegalArgumentException from baseUrl otherwise, so a
        // bad endpoint fails while the manager is being constructed.
        Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(endpoint)
            .addConverterFactory(GsonConverterFactory.create())
            .client(createHttpClient(debug, cipherSuites, certificatePins))
            .build();
        // Creates a dynamic proxy that implements the service interface; each of its methods
        // returns an unstarted Call that the request methods below enqueue.
        return retrofit.create(BradenexApi.class);
    }

    /**
     * The OkHttp client of the API and of the JWT manager.
     */
    public static OkHttpClient createHttpClient(boolean debug, CipherSuite[] cipherSuites, Pair<String, String[]> certificatePins) {
        OkHttpClient okHttpClient;

        // Used only in release mode, and only when the caller passes a null or empty suite array:
        // three ECDHE or DHE AES-128-GCM suites.
        CipherSuite[] defaultCipherSuites = new CipherSuite[3];
        defaultCipherSuites[0] = CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256;
        defaultCipherSuites[1] = CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256;
        defaultCipherSuites[2] = CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256;

        // Release mode uses TLS 1.2 only with the chosen suites, 60-second read and connect
        // timeouts, no cache and optional pinning. Debug mode keeps OkHttp's default connection
        // specs and adds body logging, and ignores cipherSuites and certificatePins.
        if (!debug) {
            final CipherSuite[] cipherSuitesAdapted;
            // fall back to the default suites when none are given
            if (cipherSuites == null || cipherSuites.length == 0) {
                cipherSuitesAdapted = defaultCipherSuites;
            } else {
                cipherSuitesAdapted = cipherSuites;
            }
            ConnectionSpec cipher = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                .tlsVersions(new TlsVersion[]{TlsVersion.TLS_1_2})
                .cipherSuites(cipherSuitesAdapted)
                .build();

            List<ConnectionSpec> specList = new ArrayList<>();
            specList.add(cipher);
            // cache(null) keeps responses out of any HTTP cache; both branches use the same
            // 60-second read and connect timeouts, so large uploads are bounded the same way in
            // debug and release.
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .cache(null)
                .connectionSpecs(specList);
            // Pinning covers a single host pattern, the pair's first value, with the pair's second
            // value as its pin strings. OkHttp throws IllegalArgumentException for a pin that
            // lacks a known hash prefix such as sha256/, and rejects a handshake with that host
            // when no certificate in the chain matches a pin.
            if (certificatePins != null) {
                CertificatePinner.Builder certificatePinnerBuilder = new CertificatePinner.Builder();
                certificatePinnerBuilder.add(certificatePins.first, certificatePins.second);

                CertificatePinner certificatePinner = certificatePinnerBuilder.build();
                builder.certificatePinner(certificatePinner);
            }
            okHttpClient = builder.build();
        } else {
            // Logs headers and full request and response bodies, including multipart images and
            // token parts, to the debug log.
            HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
            logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            okHttpClient = new OkHttpClient.Builder()
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(logInterceptor)
                .build();
        }
        return okHttpClient;
    }

    /**
     * Returns true when some comma-separated segment of the error body contains both
     * should_terminate and true. For {"error":"x","should_terminate":true} the split gives a
     * second segment "should_terminate":true} and the result is true; with false in place of true,
     * no segment matches and the result is false.
     */
    public static boolean shouldTerminate(ResponseBody responseBody) {
        try {
            // string() buffers the whole body and consumes it, so the error body cannot be read
            // again after this call.
            String errorString = responseBody.string();
            String [] errorParts = errorString.split(",");
            for (String part : errorParts) {
                if (part.contains("should_terminate") && part.contains("true"))
                    return true;
            }
        } catch (IOException e) {
            // A read failure counts as "do not terminate" rather than being passed on to the
            // caller.
            return false;
        }
        return false;
    }

    //region API Calls
    public static void reportNullResponse(boolean shouldTerminate, BradenexCallback callback) {
        // Common failure path for every reply that has no usable body: it logs, then reports ES102
        // with the terminate flag, which callers set to true only after reading an error body.
        Log.e("ApiManager", "Response is null!");
        callback.onFailure(new BradenexError("ES102", shouldTerminate));
    }

    /**
     * Wraps a string as a text/plain multipart part; the maps below use it for the format,
     * document, token and previous values.
     */
    public static RequestBody toTextBody(String data) {
        return RequestBody.create(MediaType.parse("text/plain"), data);
    }

    /**
     * Set by a successful extractGenericIdFront and copied into the result of every later
     * extractGenericIdBack. A new front replaces it; if back succeeds before any front has, the
     * back result gets null.
     */
    public GenericIdFrontData genericIdFrontData = null;

    /**
     * Holds the last enqueued call of any kind. Each new request overwrites it and nothing clears
     * it on completion, so it only ever reaches the most recent request.
     */
    public Call pendingCall = null;

    /**
     * Opens a session: after the key and connectivity checks it sends api_key, api_ver and
     * whichever optional user fields are non-null, and on success stores the returned token for
     * later requests. It skips validateRequest because no token exists yet at this point.
     */
    public final void initialize(@Nullable String warnAction, @Nullable String username,
                                 @Nullable String phone, @Nullable String email,
                                 @Nullable Map<String, String> customApiOptions,
                                 @NonNull final BradenexCallback<InitializationResult> callback) {
        if (apiKey == null) {
            Log.e("ApiManager", "api key is null");
            callback.onFailure(new BradenexError("ES101"));
            return;
        } else if (apiKey.isEmpty()) {
            Log.e("ApiManager", "api key is empty");
            callback.onFailure(new BradenexError("ES101"));
            return;
        }

        // getActiveNetworkInfo returns null when there is no default network, and that case counts
        // as offline in the same way as a network that is not connected.
        NetworkInfo activeNetwork = this.networkHelper.connectivityManager.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

        if (!isConnected) {
            Log.e("ApiManager", "Not connected to the internet!");
            callback.onFailure(new BradenexError("ES103"));
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("api_key", apiKey);
        params.put("api_ver", apiVersion);

        if (warnAction != null)
            params.put("warn_action", warnAction);
        if (username != null)
            params.put("username", username);
        if (phone != null)
            params.put("phone", phone);
        if (email != null)
            params.put("email", email);

        // customApiOptions reach only the plain endpoint and are dropped when jwtResult is set; a
        // null map is replaced by an empty one so that the service method always gets a map.
        Call<InitializationResult> call;
        if (jwtResult != null) {
            call = apiService.initSessionAuth("Bearer " + jwtResult.getAccessToken(), params);
        } else {
            if (customApiOptions == null) {
                customApiOptions = Collections.emptyMap();
            }
            call = apiService.initSession(params, customApiOptions);
        }

        pendingCall = call;
        call.enqueue(new Callback<InitializationResult>() {
            @Override
            public void onResponse(@NonNull Call<InitializationResult> call, @NonNull Response<InitializationResult> response) {
                // The flag stays false both for a non-2xx reply with no error body and for a null
                // response; every path that does not return early ends in reportNullResponse.
                boolean shouldTerminate = false;
                if (response != null) {
                    InitializationResult apiResponse = response.body();
                    if (apiResponse != null) {
                        // Overwrites any earlier session token. If the body's token is null, later
                        // requests fail with ES108 even though this call reported success.
                        token = apiResponse.getToken();
                        callback.onResult(apiResponse);
                        return;
                    } else if(response.errorBody() != null) {
                        shouldTerminate = shouldTerminate(response.errorBody());
                    }
                }
                ApiManager.reportNullResponse(shouldTerminate, callback);
            }

            @Override
            public void onFailure(@NonNull Call<InitializationResult> call, @NonNull Throwable t) {
                // A transport failure that produced no HTTP response maps to ES102 without a
                // terminate flag; the same rule holds in every request method below.
                callback.onFailure(new BradenexError("ES102"));
            }
        });
    }

    //region Id
    public final void extractIdFront(@NonNull String path,
                                     @Nullable Map<String, String> customApiOptions,
                                     @NonNull final IdExtractionCallback callback) {
        // Uploads one ID front image as the front part with tracker number 1. extractIdBack
        // follows the same flow and the same endpoints, changing only the part name to back and
        // the number to 2.
        if (validateRequest(callback, token, path))
            return;

        // Every request method passes its own fixed number here: 1 to 8 across the extract and
        // face methods, and the caller's uploadId in uploadDocument.
        final UploadProgressTracker progressTracker =
            new UploadProgressTracker(1, callback);

        HashMap<String, RequestBody> map = new HashMap<>();
        map.put("format", toTextBody("base64"));
        map.put("front", new ProgressFileBody(path, progressTracker));
        // validateRequest has already rejected a null token, so this part carries the session
        // token that initialize stored.
        map.put("token", toTextBody(this.token));
        Call<IdExtractionResult> call;
        if (this.jwtResult != null) {
            call = this.apiService.extractIdAuth("Bearer " + this.jwtResult.getAccessToken(), map);
        } else {
            if (customApiOptions == null) {
                customApiOptions = Collections.emptyMap();
            }
            call = this.apiService.extractId(map, customApiOptions);
        }

        this.pendingCall = call;
        call.enqueue(new Callback<IdExtractionResult>() {
            @Override
            public void onResponse(@NonNull Call<IdExtractionResult> call, @NonNull Response<IdExtractionResult> response) {
                // Reply handling matches initialize, except that the body is passed on without
                // storing anything.
                boolean shouldTerminate = false;
                if (response != null) {
                    IdExtractionResult apiResponse = response.body();
                    if (apiResponse != null) {
                        callback.onResult(apiResponse);
                        return;
                    } else if(response.errorBody() != null) {
                        shouldTerminate = shouldTerminate(response.errorBody());
                    }
                }
                ApiManager.reportNullResponse(shouldTerminate, callback);
            }

            @Override
            public void onFailure(@NonNull Call<IdExtractionResult> call, @NonNull Throwable t) {
                callback.onFailure(new BradenexError("ES102"));
            }
        });
    }

    /**
     * Sends the generic ID front with tracker 5 and, on success, keeps its front data for
     * extractGenericIdBack. The method has no customApiOptions, so the plain endpoint receives
     * only the parts map.
     */
    public final void extractGenericIdFront(@NonNull String path,
                                            @NonNull final GenericIdExtractionCallback callback) {
        if (validateRequest(callback, token, path))
            return;
        UploadProgressTracker progressTracker =
            new UploadProgressTracker(5, callback);

        HashMap<String, RequestBody> map = new HashMap<>();
        map.put("format", toTextBody("base64"));
        map.put("front", new ProgressFileBody(path, progressTracker));
        map.put("token", toTextBody(token));
        Call<GenericIdExtractionResult> call;
        if (this.jwtResult != null) {
            call = this.apiService.extractGenericAuth("Bearer " + this.jwtResult.getAccessToken(), map);
        } else {
            call = this.apiService.extractGeneric(map);
        }

        this.pendingCall = call;
        call.enqueue(new Callback<GenericIdExtractionResult>() {
            @Override
            public void onResponse(@NonNull Call<GenericIdExtractionResult> call,
                                   @NonNull Response<GenericIdExtractionResult> response) {
                boolean shouldTerminate = false;
                if (response != null) {
                    GenericIdExtractionResult apiResponse = response.body();
                    if (apiResponse != null) {
                        // The data is stored before the callback runs, so a back request started
                        // from inside onResult already sees this front data.
                        genericIdFrontData = apiResponse.getGenericIdFrontData();
                        callback.onResult(apiResponse);
                        return;
                    } else if(response.errorBody() != null) {
                        shouldTerminate = shouldTerminate(response.errorBody());
                    }
                }
                ApiManager.reportNullResponse(shouldTerminate, callback);
            }

            @Override
            public void onFailure(@NonNull Call<GenericIdExtractionResult> call,
                                  @NonNull Throwable t) {
                callback.onFailure(new BradenexError("ES102"));
            }
        });
    }

    /**
     * Same flow as extractIdFront, but the map adds document=CarLicense, the call uses the vehicle
     * license endpoints and the tracker number is 7; the back variant uses back and 8.
     */
    public final void extractVehicleLicenseFront(@NonNull String path,
                                                 @NonNull VehicleLicenseExtractionCallback callback) {
        if (validateRequest(callback, token, path))
            return;
        UploadProgressTracker progressTracker =
            new UploadProgressTracker(7, callback);

        HashMap<String, RequestBody> map = new HashMap<>();
        map.put("format", toTextBody("base64"));
        map.put("document", toTextBody("CarLicense"));
        map.put("front", new ProgressFileBody(path, progressTracker));
        map.put("token", toTextBody(token));
        Call<VehicleLicenseExtractionResult> call;
        if (this.jwtResult != null) {
            call = this.apiService.extractVehicleLicenseAuth("Bearer " + this.jwtResult.getAccessToken(), map);
        } else {
            call = this.apiService.extractVehicleLicense(map);
        }

        this.pendingCall = call;
        call.enqueue(new Callback<VehicleLicenseExtractionResult>() {
            @Override
            public void onResponse(@NonNull Call<VehicleLicenseExtractionResult> call,
                                   @NonNull Response<VehicleLicenseExtractionResult> response) {
                boolean shouldTerminate = false;
                if (response != null) {
                    VehicleLicenseExtractionResult apiResponse = response.body();
                    if (apiResponse != null) {
                        callback.onResult(apiResponse);
                        return;
                    } else if(response.errorBody() != null) {
                        shouldTerminate = shouldTerminate(response.errorBody());
                    }
                }
                ApiManager.reportNullResponse(shouldTerminate, callback);
            }

            @Override
            public void onFailure(@NonNull Call<VehicleLicenseExtractionResult> call,
                                  @NonNull Throwable t) {
                callback.onFailure(new BradenexError("ES102"));
            }
        });
    }

    /**
     * Back-side counterpart of extractIdFront on the same endpoints and with the same reply
     * handling; only the part name and the tracker number differ.
     */
    public final void extractIdBack(@NonNull String path,
                                    @Nullable Map<String, String> customApiOptions,
                                    @NonNull final IdExtractionCallback callback) {
        if (validateRequest(callback, token, path))
            return;
        UploadProgressTracker progressTracker =
            new UploadProgressTracker(2, callback);

        HashMap<String, RequestBody> map = new HashMap<>();
        map.put("format", toTextBody("base64"));
        map.put("back", new ProgressFileBody(path, progressTracker));
        map.put("token", toTextBody(token));
        Call<IdExtractionResult> call;
        if (this.jwtResult != null) {
            call = this.apiService.extractIdAuth("Bearer " + this.jwtResult.getAccessToken(), map);
        } else {
            if (customApiOptions == null) {
                customApiOptions = Collections.emptyMap();
            }
            call = this.apiService.extractId(map, customApiOptions);
        }

        this.pendingCall = call;
        call.enqueue(new Callback<IdExtractionResult>() {
            @Override
            public void onResponse(@NonNull Call<IdExtractionResult> call, @NonNull Response<IdExtractionResult> response) {
                boolean shouldTerminate = false;
                if (response != null) {
                    IdExtractionResult apiResponse = response.body();
                    if (apiResponse != null) {
                        callback.onResult(apiResponse);
                        return;
                    } else if (response.errorBody() != null) {
                        shouldTerminate = shouldTerminate(response.errorBody());
                    }
                }
                ApiManager.reportNullResponse(shouldTerminate, callback);
            }

            @Override
            public void onFailure(@NonNull Call<IdExtractionResult> call, @NonNull Throwable t) {
                callback.onFailure(new BradenexError("ES102"));
            }
        });
    }

    /**
     * Uploads the back side with tracker 6, then merges the stored front data into the reply so
     * that the caller gets both sides in one result.
     */
    public final void extractGenericIdBack(@NonNull String path,
                                           @NonNull final GenericIdExtractionCallback callback) {
        if (validateRequest(callback, token, path))
            return;
        UploadProgressTracker progressTracker =
            new UploadProgressTracker(6, callback);

        HashMap<String, RequestBody> map = new HashMap<>();
        map.put("format", toTextBody("base64"));
        map.put("back", new ProgressFileBody(path, progressTracker));
        map.put("token", toTextBody(token));
        Call<GenericIdExtractionResult> call;
        if (this.jwtResult != null) {
            call = this.apiService.extractGenericAuth("Bearer " + this.jwtResult.getAccessToken(), map);
        } else {
            call = this.apiService.extractGeneric(map);
        }

        this.pendingCall = call;
        call.enqueue(new Callback<GenericIdExtractionResult>() {
            @Override
            public void onResponse(@NonNull Call<GenericIdExtractionResult> call,
                                   @NonNull Response<GenericIdExtractionResult> response) {
                boolean shouldTerminate = false;
                if (response != null) {
                    GenericIdExtractionResult apiResponse = response.body();
                    if (apiResponse != null) {
                        // Replaces any front data in the back reply with the stored front result,
                        // even when that stored value is null.
                        apiResponse.setGenericIdFrontData(genericIdFrontData);
                        callback.onResult(apiResponse);
                        return;
                    } else if(response.errorBody() != null) {
                        shouldTerminate = shouldTerminate(response.errorBody());
                    }
                }
                ApiManager.reportNullResponse(shouldTerminate, callback);
            }

            @Override
            public void onFailure(@NonNull Call<GenericIdExtractionResult> call,
                                  @NonNull Throwable t) {
                callback.onFailure(new BradenexError("ES102"));
            }
        });
    }

    /**
     * Back-side counterpart of extractVehicleLicenseFront: the same document part and endpoints,
     * the back part name and tracker number 8.
     */
    public final void extractVehicleLicenseBack(@NonNull String path,
                                                @NonNull VehicleLicenseExtractionCallback callback) {
        if (validateRequest(callback, token, path))
            return;
        UploadProgressTracker progressTracker =
            new UploadProgressTracker(8, callback);

        HashMap<String, RequestBody> map = new HashMap<>();
        map.put("format", toTextBody("base64"));
        map.put("document", toTextBody("CarLicense"));
        map.put("back", new ProgressFileBody(path, progressTracker));
        map.put("token", toTextBody(token));
        Call<VehicleLicenseExtractionResult> call;
        if (this.jwtResult != null) {
            call = this.apiService.extractVehicleLicenseAuth("Bearer " + this.jwtResult.getAccessToken(), map);
        } else {
            call = this.apiService.extractVehicleLicense(map);
        }

        this.pendingCall = call;
        call.enqueue(new Callback<VehicleLicenseExtractionResult>() {
            @Override
            public void onResponse(@NonNull Call<VehicleLicenseExtractionResult> call,
                                   @NonNull Response<VehicleLicenseExtractionResult> response) {
                boolean shouldTerminate = false;
                if (response != null) {
                    VehicleLicenseExtractionResult apiResponse = response.body();
                    if (apiResponse != null) {
                        callback.onResult(apiResponse);
                        return;
                    } else if(response.errorBody() != null) {
                        shouldTerminate = shouldTerminate(response.errorBody());
                    }
                }
                ApiManager.reportNullResponse(shouldTerminate, callback);
            }

            @Override
            public void onFailure(@NonNull Call<VehicleLicenseExtractionResult> call,
                                  @NonNull Throwable t) {
                callback.onFailure(new BradenexError("ES102"));
            }
        });
    }
    //endregion

    //region Passport
    public final void extractPassport(@NonNull String path,
                                      @Nullable Map<String, String> customApiOptions,
                                      @NonNull final PassportExtractionCallback callback) {
        // A passport is sent as a single front image with tracker 4 through the passport
        // endpoints; apart from that the flow matches extractIdFront, including the handling of
        // customApiOptions.
        if (validateRequest(callback, token, path))
            return;
        UploadProgressTracker progressTracker =
            new UploadProgressTracker(4, callback);

        HashMap<String, RequestBody> map = new HashMap<>();
        map.put("format", ApiManager.toTextBody("base64"));
        map.put("front", new ProgressFileBody(path, progressTracker));
        map.put("token", ApiManager.toTextBody(token));
        Call<PassportExtractionResult> call;
        if (this.jwtResult != null) {
            call = this.apiService.extractPassportAuth("Bearer " + this.jwtResult.getAccessToken(), map);
        } else {
            if (customApiOptions == null) {
                customApiOptions = Collections.emptyMap();
            }
            call = this.apiService.extractPassport(map, customApiOptions);
        }

        this.pendingCall = call;
        call.enqueue(new Callback<PassportExtractionResult>() {
            @Override
            public void onResponse(@NonNull Call<PassportExtractionResult> call, @NonNull Response<PassportExtractionResult> response) {
                boolean shouldTerminate = false;
                if (response != null) {
                    PassportExtractionResult apiResponse = response.body();
                    if (apiResponse != null) {
                        callback.onResult(apiResponse);
                        return;
                    } else if(response.errorBody() != null) {
                        shouldTerminate = shouldTerminate(response.errorBody());
                    }
                }
                ApiManager.reportNullResponse(shouldTerminate, callback);
            }

            @Override
            public void onFailure(@NonNull Call<PassportExtractionResult> call, @NonNull Throwable t) {
                callback.onFailure(new BradenexError("ES102"));
            }
        });
    }
    //endregion

    //region Face
    public final void matchFace(@NonNull ArrayList<String> paths,
                                @Nullable Map<String, String> customApiOptions,
                                @NonNull final FaceMatchCallback callback) {
        // Needs at least three paths: fewer fail with ES102 before any other check runs. Only the
        // first three are validated and uploaded, as frame_1 to frame_3, so a list of four sends
        // entries 0, 1 and 2 and ignores the last.
        if (paths.size() >= 3) {
            if (validateRequest(callback, token, paths.get(0), paths.get(1), paths.get(2)))
                return;
        } else {
            callback.onFailure(new BradenexError("ES102"));
            return;
        }
        UploadProgressTracker progressTracker =
            new UploadProgressTracker(3, callback);

        HashMap<String, RequestBody> map = new HashMap<>();
        map.put("format", ApiManager.toTextBody("base64"));
        map.put("token", ApiManager.toTextBody(token));
        // All three frame bodies share one tracker with number 3, so progress from the three files
        // is reported through the same tracker.
        map.put("frame_1", new ProgressFileBody(paths.get(0), progressTracker));
        map.put("frame_2", new ProgressFileBody(paths.get(1), progressTracker));
        map.put("frame_3", new ProgressFileBody(paths.get(2), progressTracker));
        Call<FaceMatchResult> call;
        if (this.jwtResult != null) {
            call = this.apiService.matchFaceAuth("Bearer " + this.jwtResult.getAccessToken(), map);
        } else {
            if (customApiOptions == null) {
                customApiOptions = Collections.emptyMap();
            }
            call = this.apiService.matchFace(map, customApiOptions);
        }

        this.pendingCall = call;
        call.enqueue(new Callback<FaceMatchResult>() {
            @Override
            public void onResponse(@NonNull Call<FaceMatchResult> call,
                                   @NonNull Response<FaceMatchResult> response) {
                boolean shouldTerminate = false;
                if (response != null) {
                    FaceMatchResult apiResponse = response.body();
                    if (apiResponse != null) {
                        callback.onResult(apiResponse);
                        return;
                    } else if(response.errorBody() != null) {
                        shouldTerminate = shouldTerminate(response.errorBody());
                    }
                }
                ApiManager.reportNullResponse(shouldTerminate, callback);
            }

            @Override
            public void onFailure(@NonNull Call<FaceMatchResult> call,
                                  @NonNull Throwable t) {
                callback.onFailure(new BradenexError("ES102"));
            }
        });
    }

    /**
     * Sends prevToken as previous and only the first path, as selfie, through the same endpoints
     * as matchFace. The list must still hold three non-empty paths to pass validation, and fewer
     * than three fail with ES102.
     */
    public final void matchFaceWithPrevious(@NonNull ArrayList<String> paths,
                                            @NonNull String prevToken,
                                            @Nullable Map<String, String> customApiOptions,
                                            @NonNull final FaceMatchCallback callback) {
        if (paths.size() >= 3) {
            if (validateRequest(callback, token, paths.get(0), paths.get(1), paths.get(2)))
                return;
        } else {
            callback.onFailure(new BradenexError("ES102"));
            return;
        }
        UploadProgressTracker progressTracker =
            new UploadProgressTracker(3, callback);

        HashMap<String, RequestBody> map = new HashMap<>();
        map.put("format", ApiManager.toTextBody("base64"));
        map.put("token", ApiManager.toTextBody(token));
        map.put("previous", ApiManager.toTextBody(prevToken));
        map.put("selfie", new ProgressFileBody(paths.get(0), progressTracker));
        Call<FaceMatchResult> call;
        if (this.jwtResult != null) {
            call = this.apiService.matchFaceAuth("Bearer " + this.jwtResult.getAccessToken(), map);
        } else {
            if (customApiOptions == null) {
                customApiOptions = Collections.emptyMap();
            }
            call = this.apiService.matchFace(map, customApiOptions);
        }

        this.pendingCall = call;
        call.enqueue(new Callback<FaceMatchResult>() {
            @Override
            public void onResponse(@NonNull Call<FaceMatchResult> call,
                                   @NonNull Response<FaceMatchResult> response) {
                boolean shouldTerminate = false;
                if (response != null) {
                    FaceMatchResult apiResponse = response.body();
                    if (apiResponse != null) {
                        callback.onResult(apiResponse);
                        return;
                    } else if(response.errorBody() != null) {
                        shouldTerminate = shouldTerminate(response.errorBody());
                    }
                }
                ApiManager.reportNullResponse(shouldTerminate, callback);
            }

            @Override
            public void onFailure(@NonNull Call<FaceMatchResult> call,
                                  @NonNull Throwable t) {
                callback.onFailure(new BradenexError("ES102"));
            }
        });
    }

    /**
     * Uploads one file under a part name built from category, index and feature type; for example,
     * category passport, index 2 and featureType jpg give doc_passport_2.jpg. The tracker number
     * is the caller's uploadId.
     */
    public final void uploadDocument(@NonNull String path, int uploadId,
                                     @NonNull String catagoryName, int index,
                                     @NonNull String featureType,
                                     @NonNull final GenericDocumentUploadCallback callback) {
        if (validateRequest(callback, token, path))
            return;
        // This check runs after validateRequest, so a connectivity, token or path failure is
        // reported before ES109.
        if (catagoryName == null) {
            callback.onFailure(new BradenexError("ES109"));
            return;
        }
        UploadProgressTracker progressTracker =
            new UploadProgressTracker(uploadId, callback);

        HashMap<String, RequestBody> map = new HashMap<>();
        map.put("doc_" + catagoryName + "_" + index + "." + featureType, new ProgressFileBody(path, progressTracker));
        map.put("token", ApiManager.toTextBody(token));
        Call<Void> call;
        if (this.jwtResult != null) {
            call = this.apiService.uploadFilesAuth("Bearer " + this.jwtResult.getAccessToken(), map);
        } else {
            call = this.apiService.uploadFiles(map);
        }

        this.pendingCall = call;
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                boolean shouldTerminate = false;
                // With a Void body, any 2xx status counts as success. Other replies go to ES102
                // with the flag false, because this method never reads the error body.
                if (response != null && response.isSuccessful()) {
                    callback.onResult(new GenericDocumentUploadResult(true));
                    return;
                }
                ApiManager.reportNullResponse(shouldTerminate, callback);
            }

            @Override
            public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                callback.onFailure(new BradenexError("ES102"));
            }
        });
    }
    //endregion
    //endregion

    //region  Validations
    public final <T extends BaseBradenexResult> boolean validateRequest(BradenexCallback<T> callback,
                                                                        String token,
                                                                        String... paths) {
        // Runs the shared preconditions in order: connectivity gives ES103, the session token
        // gives ES108, and the first null or empty path gives ES104. It returns true after
        // reporting the failure, so callers only need to return; with no paths passed, only the
        // first two checks apply.
        final boolean isConnected;
        NetworkInfo activeNetwork = this.networkHelper.connectivityManager.getActiveNetworkInfo();
        isConnected = activeNetwork != null && activeNetwork.isConnected();
        if (!isConnected) {
            Log.e("ApiManager", "Not connected to the internet!");
            callback.onFailure(new BradenexError("ES103"));
            return true;
        }

        if (token == null) {
            Log.e("ApiManager", "Token is null! make sure you made the initialization");
            callback.onFailure(new BradenexError("ES108"));
            return true;
        }

        for (String path : paths) {
            if (path == null || path.isEmpty()) {
                Log.e("ApiManager", "Image file is null! make sure you captured an image first");
                callback.onFailure(new BradenexError("ES104"));
                return true;
            }
        }

        return false;
    }
    //endregion
}
