package fort;

import javax.crypto.spec.SecretKeySpec;

import model.SdkRequest;
import model.SdkResponse;

import response.SdkResponseFactory;

import zh.l_2;
import zh.m_2;

/**
 * Maps an encrypted reply to a response; the key must be the one used to encrypt the request.
 */
public final class CustomerRequestMapper extends m_2<SdkResponse> implements yh.l_2<String, SdkResponse> {
    private final SecretKeySpec secretKeySpec;
    private final SdkRequest request;

    public CustomerRequestMapper(SecretKeySpec secretKeySpec, SdkRequest request) {
        super(1);
        this.secretKeySpec = secretKeySpec;;
        this.request = request;
    }
    @Override
    public final SdkResponse c(String str) {
        String decodeToken;
        l_2.f(str, "it");
        // Always decrypts, so a plain JSON reply will not get through here.
        decodeToken = FortSdkService.aesCipher.decrypt(str, this.secretKeySpec);
        return SdkResponseFactory.fromJson(FortSdkService.jsonMapper, decodeToken,request.getRequestMap());
    }
}
