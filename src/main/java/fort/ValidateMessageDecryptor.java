package fort;

import javax.crypto.spec.SecretKeySpec;

import zh.l_2;
import zh.m_2;

/**
 * Returns the decrypted validation reply as raw text, without JSON parsing.
 */
public final class ValidateMessageDecryptor extends m_2<String> implements yh.l_2<String, String> {
    private final SecretKeySpec secretKeySpec;

    public ValidateMessageDecryptor(SecretKeySpec secretKeySpec) {
        super(1);
        this.secretKeySpec = secretKeySpec;
    }

    @Override // yh.l_2
    public final String c(String str) {
        l_2.f(str, "it");
        return FortSdkService.aesCipher.decrypt(str, secretKeySpec);
    }
}
