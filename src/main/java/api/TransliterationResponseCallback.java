/*
 * Maps the Retrofit outcome of a transliteration request onto the caller's BradenexCallback. A
 * parsed body goes to onResult. Without one, any error body is passed to
 * ApiManager.shouldTerminate, and its answer is handed to reportNullResponse as the terminate
 * flag. A transport failure becomes code ES102.
 */
package api;

import bradenex_service.ApiManager;

import androidx.annotation.NonNull;

import io.bradenex.bradenex_library.api.callbacks.BradenexCallback;
import io.bradenex.bradenex_library.api.result.TransliterationResult;
import io.bradenex.bradenex_library.errors.BradenexError;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class TransliterationResponseCallback implements Callback<TransliterationResult> {
    public final ApiManager apiManager;
    public final BradenexCallback callback;

    public TransliterationResponseCallback(ApiManager apiManager, BradenexCallback callback) {
        this.apiManager = apiManager;
        this.callback = callback;
    }

    @Override // retrofit2.Callback
    public final void onResponse(@NonNull Call<TransliterationResult> call, @NonNull Response<TransliterationResult> response) {
        boolean terminate;
        if (response == null || response.body() == null) {
            // With no response or no error body there is nothing to inspect, so terminate stays
            // false, as in GenericIdFetchedResponseCallback.
            if (response == null || response.errorBody() == null) {
                terminate = false;
                ApiManager.reportNullResponse(terminate, this.callback);
                return;
            }
            ResponseBody responseBody = response.errorBody();
            // This is the only path that can set terminate to true, depending on what
            // shouldTerminate finds in the error body.
            terminate = ApiManager.shouldTerminate(responseBody);
            ApiManager.reportNullResponse(terminate, this.callback);
            return;
        }
        this.callback.onResult(response.body());
    }

    @Override // retrofit2.Callback
    public final void onFailure(@NonNull Call<TransliterationResult> call, @NonNull Throwable throwable) {
        this.callback.onFailure(new BradenexError("ES102"));
    }
}
