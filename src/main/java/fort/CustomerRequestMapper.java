/*
 * Used by getCustomer after it has fetched a fresh RSA key through fetchValidation. It decrypts
 * the server reply with that call's AES key and builds an SdkResponse from the resulting JSON.
 */
package fort;

import javax.crypto.spec.SecretKeySpec;

import model.SdkRequest;
import model.SdkResponse;

import response.SdkResponseFactory;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class CustomerRequestMapper extends Lambda<SdkResponse> implements Function1<String, SdkResponse> {
    private final SecretKeySpec secretKeySpec;
    private final SdkRequest request;

    public CustomerRequestMapper(SecretKeySpec secretKeySpec, SdkRequest request) {
        super(1);
        this.secretKeySpec = secretKeySpec;
        this.request = request;
    }
    @Override
    public final SdkResponse invoke(String str) {
        Intrinsics.checkNotNullParameter(str, "it");
        // The key is the same one passed to encryptRequest for this request, and the request map
        // goes along to SdkResponseFactory.
        String decodeToken = FortSdkService.aesCipher.decrypt(str, this.secretKeySpec);
        return SdkResponseFactory.fromJson(FortSdkService.jsonMapper, decodeToken,request.getRequestMap());
    }
}
