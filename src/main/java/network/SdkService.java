/*
 * Declares the gateway's calls as RxJava Observables. Six of them take an SdkRequest and emit an
 * SdkResponse. validateCard emits a String, and sendSdkResponse takes two tokens and emits raw
 * JSON.
 */
package network;

import com.google.gson.JsonObject;

import io.reactivex.Observable;

import model.SdkRequest;
import model.SdkResponse;

/**
 * The gateway's SDK calls.
 */
public interface SdkService {
    Observable<SdkResponse> logData(SdkRequest request);

    Observable<JsonObject> sendSdkResponse(String sdkToken, String responseToken);

    Observable<SdkResponse> generateOtp(SdkRequest request);

    Observable<SdkResponse> getCustomer(SdkRequest request);

    Observable<SdkResponse> stcPurchase(SdkRequest request);

    Observable<String> validateCard(SdkRequest request);

    Observable<SdkResponse> pay(SdkRequest request);

    Observable<SdkResponse> validate(SdkRequest request);
}
