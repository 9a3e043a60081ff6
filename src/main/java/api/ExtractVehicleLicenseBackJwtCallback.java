/*
 * Holds a vehicle-license back-side extraction until a JWT request finishes: onSuccess stores the
 * JwtResult on the shared ApiManager and replays extractVehicleLicenseBack with the captured token
 * and callback, while onError passes the error to that callback and never starts the extraction.
 */
package api;

import bradenex_service.ApiManager;

import io.bradenex.bradenex_library.api.callbacks.VehicleLicenseExtractionCallback;
import io.bradenex.bradenex_library.api.jwt.result.JwtResult;
import io.bradenex.bradenex_library.bradenex.VehicleLicenseExtractionCallbackWrapper;
import io.bradenex.bradenex_library.errors.BradenexError;

public final class ExtractVehicleLicenseBackJwtCallback implements jwt.JwtCallback {
    public final ApiManager apiManager;
    public final String token;
    public final VehicleLicenseExtractionCallback callback;

    public ExtractVehicleLicenseBackJwtCallback(ApiManager apiManager, String token, VehicleLicenseExtractionCallbackWrapper callback) {
        this.apiManager = apiManager;
        this.token = token;
        this.callback = callback;
    }

    @Override // jwt.JwtCallback
    public final void onSuccess(JwtResult result) {
        // Stored first so the manager holds this JWT when extractVehicleLicenseBack begins.
        this.apiManager.jwtResult = result;
        this.apiManager.extractVehicleLicenseBack(this.token, this.callback);
    }

    @Override // jwt.JwtCallback
    public final void onError(BradenexError error) {
        this.callback.onFailure(error);
    }
}
