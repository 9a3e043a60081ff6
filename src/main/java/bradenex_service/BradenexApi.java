/*
 * Declares the Retrofit HTTP endpoints for session setup, document extraction, face matching,
 * transliteration, result lookup and file upload, with each relative path resolved against the
 * base URL of the Retrofit instance that builds this interface. Each operation comes as a pair: a
 * plain variant and an Auth variant that sends the given string as the Authorization header. Every
 * method returns an unexecuted Call, which the caller must execute or enqueue. The response body
 * is converted into the result type that method declares.
 */
package bradenex_service;

import io.bradenex.bradenex_library.api.result.FaceMatchResult;
import io.bradenex.bradenex_library.api.result.GenericIdExtractionResult;
import io.bradenex.bradenex_library.api.result.GenericIdFetchedResult;
import io.bradenex.bradenex_library.api.result.IdExtractionResult;
import io.bradenex.bradenex_library.api.result.IdFetchedResult;
import io.bradenex.bradenex_library.api.result.InitializationResult;
import io.bradenex.bradenex_library.api.result.PassportExtractionResult;
import io.bradenex.bradenex_library.api.result.PassportFetchedResult;
import io.bradenex.bradenex_library.api.result.TransliterationResult;
import io.bradenex.bradenex_library.api.result.VehicleLicenseExtractionResult;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Query;

public interface BradenexApi {

    /**
     * Sends params as URL-encoded form fields and each entry of headers as a request header;
     * Retrofit rejects a null map, or a null key or value inside one, with an
     * IllegalArgumentException.
     */
    @FormUrlEncoded
    @POST("init")
    Call<InitializationResult> initSession(
            @FieldMap HashMap<String, String> params,
            @HeaderMap Map<String, String> headers);

    /**
     * Same form post to init, but the credential travels in the Authorization header; Retrofit
     * omits that header entirely when the string is null.
     */
    @FormUrlEncoded
    @POST("init")
    Call<InitializationResult> initSessionAuth(
            @Header("Authorization") String authorization,
            @FieldMap HashMap<String, String> params);


    /**
     * Each map key becomes a multipart part name and each RequestBody its content. The four
     * extract pairs post to the same path and differ only in the result type the reply is
     * converted into, so choosing the method chooses how the body is parsed.
     */
    @Multipart
    @POST("extract")
    Call<IdExtractionResult> extractId(
            @PartMap HashMap<String, RequestBody> bodyParts,
            @HeaderMap Map<String, String> headers);

    @Multipart
    @POST("extract")
    Call<IdExtractionResult> extractIdAuth(
            @Header("Authorization") String authorization,
            @PartMap HashMap<String, RequestBody> bodyParts);

    /**
     * Unlike extractId and extractPassport, this variant takes no header map, so only the parts
     * are sent.
     */
    @Multipart
    @POST("extract")
    Call<GenericIdExtractionResult> extractGeneric(
            @PartMap HashMap<String, RequestBody> bodyParts);

    @Multipart
    @POST("extract")
    Call<GenericIdExtractionResult> extractGenericAuth(
            @Header("Authorization") String authorization,
            @PartMap HashMap<String, RequestBody> bodyParts);

    @Multipart
    @POST("extract")
    Call<VehicleLicenseExtractionResult> extractVehicleLicense(
            @PartMap HashMap<String, RequestBody> bodyParts);

    @Multipart
    @POST("extract")
    Call<VehicleLicenseExtractionResult> extractVehicleLicenseAuth(
            @Header("Authorization") String authorization,
            @PartMap HashMap<String, RequestBody> bodyParts);

    @Multipart
    @POST("extract")
    Call<PassportExtractionResult> extractPassport(
            @PartMap HashMap<String, RequestBody> bodyParts,
            @HeaderMap Map<String, String> headers);

    @Multipart
    @POST("extract")
    Call<PassportExtractionResult> extractPassportAuth(
            @Header("Authorization") String authorization,
            @PartMap HashMap<String, RequestBody> bodyParts);


    /**
     * Multipart like extract, with the reply converted into a FaceMatchResult.
     */
    @Multipart
    @POST("match")
    Call<FaceMatchResult> matchFace(
            @PartMap HashMap<String, RequestBody> bodyParts,
            @HeaderMap Map<String, String> headers);

    @Multipart
    @POST("match")
    Call<FaceMatchResult> matchFaceAuth(
            @Header("Authorization") String authorization,
            @PartMap HashMap<String, RequestBody> bodyParts);

    /**
     * Form-encoded like init, so the same null-map rule applies to params and headers.
     */
    @FormUrlEncoded
    @POST("transliterate")
    Call<TransliterationResult> transliterate(
            @FieldMap HashMap<String, String> params,
            @HeaderMap Map<String, String> headers);

    @FormUrlEncoded
    @POST("transliterate")
    Call<TransliterationResult> transliterateAuth(
            @Header("Authorization") String authorization,
            @FieldMap HashMap<String, String> params);


    /**
     * Reads a result by the token query parameter, for example token abc requests
     * results?token=abc; a null token drops the parameter. The three fetch pairs share this path
     * and differ only in the result type.
     */
    @GET("results")
    Call<IdFetchedResult> fetchIdResult(
            @Query("token") String token);

    @GET("results")
    Call<IdFetchedResult> fetchIdResultAuth(
            @Header("Authorization") String authorization,
            @Query("token") String token);


    @GET("results")
    Call<PassportFetchedResult> fetchPassportResult(
            @Query("token") String token);

    @GET("results")
    Call<PassportFetchedResult> fetchPassportResultAuth(
            @Header("Authorization") String authorization,
            @Query("token") String token);


    @GET("results")
    Call<GenericIdFetchedResult> fetchGenericResult(
            @Query("token") String token);

    @GET("results")
    Call<GenericIdFetchedResult> fetchGenericResultAuth(
            @Header("Authorization") String authorization,
            @Query("token") String token);

    /**
     * With Void as the body type the response content is discarded, so only the HTTP status of the
     * Response shows whether the upload succeeded.
     */
    @Multipart
    @POST("upload")
    Call<Void> uploadFiles(
            @PartMap HashMap<String, RequestBody> bodyParts
    );

    @Multipart
    @POST("upload")
    Call<Void> uploadFilesAuth(
            @Header("Authorization") String authorization,
            @PartMap HashMap<String, RequestBody> bodyParts
    );
}
