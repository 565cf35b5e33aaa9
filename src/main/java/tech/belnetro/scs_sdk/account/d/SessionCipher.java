/*
 * Both directions run through run, which builds the key and the cipher again on each call; encrypt
 * turns UTF-8 bytes into unwrapped Base64, and decrypt reverses those steps.
 */
package tech.belnetro.scs_sdk.account.d;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the stored session values (AES, kept as Base64 text). Null stays null both ways.
 */
public class SessionCipher {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String encrypt(String plain) {
        if (plain == null)
            return null;
        return Base64.encodeToString(run(Cipher.ENCRYPT_MODE, plain.getBytes(UTF8)), Base64.NO_WRAP);
    }

    public static String decrypt(String cipher) {
        if (cipher == null)
            return null;
        // NO_WRAP must match the flag used in encrypt, and Base64.decode throws
        // IllegalArgumentException on malformed text.
        return new String(run(Cipher.DECRYPT_MODE, Base64.decode(cipher, Base64.NO_WRAP)), UTF8);
    }

    private static byte[] run(int mode, byte[] input) {
        try {
            // The key is the first 16 bytes (AES-128) of the SHA-256 hash of this class's fully
            // qualified name, so renaming or moving the class changes the key and values stored
            // earlier no longer decrypt.
            byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(SessionCipher.class.getName().getBytes(UTF8)), 16);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            // Checked crypto failures, such as bad padding in a damaged value, reach the caller as
            // an unchecked exception.
            throw new IllegalStateException(e);
        }
    }
}
