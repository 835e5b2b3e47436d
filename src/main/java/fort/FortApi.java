/*
 * Retrofit declaration of the POST endpoints that FortSdkService calls, each returned as an RxJava
 * Observable. fetchValidation sends no body and wraps its result in a Response, so the caller can
 * read the raw TLS handshake.
 */
package fort;

import com.google.gson.JsonObject;

import java.util.HashMap;

import retrofit2.Response;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface FortApi {
    @POST(value = "/FortAPI/sdk/response")
    Observable<JsonObject> sendResponse(@Body HashMap<String, String> hashMap);

    @POST(value = "FortAPI/sdk/validate")
    Observable<String> validateToken(@Body String str);

    @POST(value = "/FortAPI/sdk/logging")
    Observable<String> sendLog(@Body String str);

    @POST(value = "/FortAPI/sdk/processSdkTnx")
    Observable<String> processSdkTransaction(@Body String str);

    @POST("/FortAPI/sdk/validate")
    Observable<Response<String>> fetchValidation();
}
