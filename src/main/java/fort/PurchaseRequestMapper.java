package fort;

import javax.crypto.spec.SecretKeySpec;

import model.SdkRequest;
import model.SdkResponse;

import response.SdkResponseFactory;

import zh.l_2;
import zh.m_2;

/**
 * Maps a purchase reply; it always decrypts with the per-call AES key, so an unencrypted body will
 * fail.
 */
public final class PurchaseRequestMapper extends m_2<SdkResponse> implements yh.l_2<String, SdkResponse> {
    private final SecretKeySpec secretKeySpec;
    private final SdkRequest request;
    public PurchaseRequestMapper(SecretKeySpec secretKeySpec, SdkRequest request) {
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
