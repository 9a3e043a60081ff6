/*
 * Turns the Retrofit outcome of a passport fetch into calls on the caller's BradenexCallback. A
 * parsed body goes to onResult, a missing response or body goes to ApiManager.reportNullResponse
 * with terminate false, and a transport failure becomes a BradenexError with code ES102.
 */
package api;

import bradenex_service.ApiManager;

import androidx.annotation.NonNull;

import io.bradenex.bradenex_library.api.callbacks.BradenexCallback;
import io.bradenex.bradenex_library.api.result.PassportFetchedResult;
import io.bradenex.bradenex_library.errors.BradenexError;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class PassportFetchedResponseCallback implements Callback<PassportFetchedResult> {
    public final ApiManager apiManager;
    public final BradenexCallback callback;

    public PassportFetchedResponseCallback(ApiManager apiManager, BradenexCallback callback) {
        this.apiManager = apiManager;
        this.callback = callback;
    }

    @Override // retrofit2.Callback
    public final void onResponse(@NonNull Call<PassportFetchedResult> call, @NonNull Response<PassportFetchedResult> response) {
        PassportFetchedResult body;
        // Retrofit leaves body() null for an error status, so such a reply takes the null-response
        // path rather than reaching onResult.
        if (response == null || (body = response.body()) == null) {
            ApiManager.reportNullResponse(false, this.callback);
            return;
        }
        this.callback.onResult(body);
    }

    @Override // retrofit2.Callback
    public final void onFailure(@NonNull Call<PassportFetchedResult> call, @NonNull Throwable throwable) {
        // The throwable is not inspected; every transport failure reports the same code.
        this.callback.onFailure(new BradenexError("ES102"));
    }
}
