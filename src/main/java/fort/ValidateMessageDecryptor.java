/*
 * Used by validateCard after a key fetch. It decrypts the validateToken reply with that call's AES
 * key and returns the plain text as a String, with no parsing.
 */
package fort;

import javax.crypto.spec.SecretKeySpec;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ValidateMessageDecryptor extends Lambda<String> implements Function1<String, String> {
    private final SecretKeySpec secretKeySpec;

    public ValidateMessageDecryptor(SecretKeySpec secretKeySpec) {
        super(1);
        this.secretKeySpec = secretKeySpec;
    }

    @Override // Function1
    public final String invoke(String str) {
        Intrinsics.checkNotNullParameter(str, "it");
        return FortSdkService.aesCipher.decrypt(str, secretKeySpec);
    }
}
