/*
 * Decodes the reply of stcPurchase when a cached RSA key let the request go out immediately. The
 * body is decrypted with that call's AES key, then read into an SdkResponse together with the
 * request map.
 */
package fort;

import javax.crypto.spec.SecretKeySpec;

import model.SdkRequest;
import model.SdkResponse;

import response.SdkResponseFactory;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class PurchaseRequestFallbackMapper extends Lambda<SdkResponse> implements Function1<String, SdkResponse>  {
    private final SecretKeySpec secretKeySpec;
    private final SdkRequest request;

    public PurchaseRequestFallbackMapper(SecretKeySpec secretKeySpec, SdkRequest request) {
        super(1);
        this.secretKeySpec = secretKeySpec;
        this.request = request;
    }

    @Override
    public final SdkResponse invoke(String str) {
        Intrinsics.checkNotNullParameter(str, "it");
        // Every body goes through decrypt here, so a plain JSON reply is not parsed as
        // parseResponse would parse it.
        String decodeToken = FortSdkService.aesCipher.decrypt(str, secretKeySpec);
        return SdkResponseFactory.fromJson(FortSdkService.jsonMapper, decodeToken, request.getRequestMap());
    }
}
