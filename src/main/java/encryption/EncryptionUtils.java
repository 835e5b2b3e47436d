package encryption;

import android.util.Base64;

import cipher.AesCipher;

import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Seals request bodies for the gateway: the AES key under the server's RSA key, the JSON under the
 * AES key.
 */
public final class EncryptionUtils {
    /** Between the sealed key and the encrypted JSON; Base64 never holds it. */
    private static final String SEPARATOR = ":";
    private static final String RSA_TRANSFORMATION = "RSA/ECB/OAEPWithSHA-1AndMGF1Padding";
    private static final AesCipher aesCipher = new AesCipher();

    private EncryptionUtils() {
    }

    public static String encryptRequestData(String json, RSAPublicKey rsaPublicKey, SecretKeySpec aesKey) {
        try {
            Cipher rsa = Cipher.getInstance(RSA_TRANSFORMATION);
            rsa.init(Cipher.ENCRYPT_MODE, rsaPublicKey);
            // The raw AES key bytes under RSA-OAEP, in Base64 on one line.
            String sealedKey = Base64.encodeToString(rsa.doFinal(aesKey.getEncoded()), Base64.NO_WRAP);
            // Body is sealed key, colon, then Base64 of IV and ciphertext. AesCipher throws its
            // own IllegalStateException, which is not caught here.
            return sealedKey + SEPARATOR + aesCipher.encrypt(json, aesKey);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Sealing the AES key failed", e);
        }
    }

    /** The RSA key of the first certificate, the server's own. */
    public static RSAPublicKey extractPublicKey(List<? extends Certificate> certificates) {
        if (certificates == null || certificates.isEmpty()) {
            throw new IllegalStateException("No certificate came with the response");
        }
        // A first certificate with a non-RSA key throws ClassCastException here.
        return (RSAPublicKey) certificates.get(0).getPublicKey();
    }
}
