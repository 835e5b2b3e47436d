package fort;

import javax.crypto.spec.SecretKeySpec;

import zh.l_2;
import zh.m_2;

/**
 * Decrypts the validation reply with the per-call key and returns the text unparsed.
 */
public final class ValidateMessageFallbackDecryptor extends m_2<String> implements yh.l_2<String, String> {
    private final SecretKeySpec secretKeySpec;
    public ValidateMessageFallbackDecryptor(SecretKeySpec secretKeySpec) {
        super(1);
        this.secretKeySpec = secretKeySpec;
    }
    @Override
    public final String c(String str) {
        l_2.f(str, "it");
        return FortSdkService.aesCipher.decrypt(str, secretKeySpec);
    }
}
