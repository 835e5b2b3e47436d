/*
 * Used by validateCard when an RSA key was cached. It decrypts the validateToken reply with that
 * call's AES key and returns the text unparsed.
 */
package fort;

import javax.crypto.spec.SecretKeySpec;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ValidateMessageFallbackDecryptor extends Lambda<String> implements Function1<String, String> {
    private final SecretKeySpec secretKeySpec;
    public ValidateMessageFallbackDecryptor(SecretKeySpec secretKeySpec) {
        super(1);
        this.secretKeySpec = secretKeySpec;
    }
    @Override
    public final String invoke(String str) {
        Intrinsics.checkNotNullParameter(str, "it");
        return FortSdkService.aesCipher.decrypt(str, secretKeySpec);
    }
}
