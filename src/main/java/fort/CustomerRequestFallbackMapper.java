package fort;

import javax.crypto.spec.SecretKeySpec;

import model.SdkRequest;
import model.SdkResponse;

import response.SdkResponseFactory;

import zh.l_2;
import zh.m_2;

/**
 * Maps an encrypted reply to a response using the request's AES key; a plain JSON reply fails in
 * decrypt.
 */
public final class CustomerRequestFallbackMapper extends m_2<SdkResponse> implements yh.l_2<String, SdkResponse> {
    private final SecretKeySpec secretKeySpec;
    private final SdkRequest request;

    public CustomerRequestFallbackMapper(SecretKeySpec secretKeySpec, SdkRequest request) {
        super(1);
        this.secretKeySpec = secretKeySpec;
        this.request = request;
    }

    @Override
    public final SdkResponse c(String str) {
        l_2.f(str, "it");
        String decodeToken = FortSdkService.aesCipher.decrypt(str, secretKeySpec);
        return SdkResponseFactory.fromJson(FortSdkService.jsonMapper, decodeToken, request.getRequestMap());
    }
}
