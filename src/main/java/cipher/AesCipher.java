/*
 * Encrypts and decrypts strings with AES-GCM under 16-byte keys from generateKey. encrypt draws a
 * fresh 12-byte IV for each call, puts it in front of the ciphertext and tag, and Base64-encodes
 * the whole without line breaks. decrypt splits the decoded bytes at the same offset. Both go
 * through run, which turns every GeneralSecurityException into IllegalStateException, so a wrong
 * key or altered text fails there.
 */
package cipher;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM with a random IV, sent in front of the ciphertext; the whole is Base64. The tag makes
 * text encrypted under another key fail in decrypt.
 */
public final class AesCipher {
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_BYTES = 12;
    private static final int TAG_BITS = 128;

    private final SecureRandom random = new SecureRandom();

    public SecretKeySpec generateKey() {
        // Sixteen random bytes make an AES-128 key.
        byte[] key = new byte[16];
        random.nextBytes(key);
        return new SecretKeySpec(key, "AES");
    }

    public String encrypt(String text, SecretKeySpec key) {
        byte[] iv = new byte[IV_BYTES];
        random.nextBytes(iv);
        byte[] sealed = run(Cipher.ENCRYPT_MODE, key, iv, text.getBytes(StandardCharsets.UTF_8));
        // copyOf zero-pads the IV to the full length, and the arraycopy then fills the tail: 5
        // bytes of text seal to 21 bytes (5 plus a 16-byte tag), giving 33.
        byte[] message = Arrays.copyOf(iv, IV_BYTES + sealed.length);
        System.arraycopy(sealed, 0, message, IV_BYTES, sealed.length);
        return Base64.encodeToString(message, Base64.NO_WRAP);
    }

    public String decrypt(String text, SecretKeySpec key) {
        byte[] message = Base64.decode(text, Base64.NO_WRAP);
        byte[] iv = Arrays.copyOf(message, IV_BYTES);
        // If fewer than 12 bytes decode, copyOfRange throws IllegalArgumentException before run is
        // reached.
        byte[] sealed = Arrays.copyOfRange(message, IV_BYTES, message.length);
        return new String(run(Cipher.DECRYPT_MODE, key, iv, sealed), StandardCharsets.UTF_8);
    }

    private static byte[] run(int mode, SecretKeySpec key, byte[] iv, byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, key, new GCMParameterSpec(TAG_BITS, iv));
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("AES " + (mode == Cipher.ENCRYPT_MODE ? "encryption" : "decryption") + " failed", e);
        }
    }
}
