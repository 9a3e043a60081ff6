/*
 * Holds a vehicle-license front-side extraction until a JWT request finishes: onSuccess stores the
 * JwtResult on the shared ApiManager and replays extractVehicleLicenseFront with the captured
 * token and callback, while onError passes the error to that callback and never starts the
 * extraction.
 */
package api;

import bradenex_service.ApiManager;

import io.bradenex.bradenex_library.api.callbacks.VehicleLicenseExtractionCallback;
import io.bradenex.bradenex_library.api.jwt.result.JwtResult;
import io.bradenex.bradenex_library.bradenex.VehicleLicenseCallbackWrapper;
import io.bradenex.bradenex_library.errors.BradenexError;

public final class ExtractVehicleLicenseFrontJwtCallback implements jwt.JwtCallback {
    public final ApiManager apiManager;
    public final String token;
    public final VehicleLicenseExtractionCallback callback;

    public ExtractVehicleLicenseFrontJwtCallback(ApiManager apiManager, String token, VehicleLicenseCallbackWrapper callback) {
        this.apiManager = apiManager;
        this.token = token;
        this.callback = callback;
    }

    @Override // jwt.JwtCallback
    public final void onSuccess(JwtResult result) {
        // Stored first so the manager holds this JWT when extractVehicleLicenseFront begins.
        this.apiManager.jwtResult = result;
        this.apiManager.extractVehicleLicenseFront(this.token, this.callback);
    }

    @Override // jwt.JwtCallback
    public final void onError(BradenexError error) {
        this.callback.onFailure(error);
    }
}
