package com.nd.overseas.common.crypto;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

/**
 * RSA public-key helpers for the session key sent with app init. Modulus and exponent are hex text.
 */
public class RsaUtil {

    public static RSAPublicKey buildPublicKey(String modulusHex, String exponentHex) {
        try {
            // Both strings are parsed base 16; a NumberFormatException from non-hex text is not
            // wrapped by the catch below.
            RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(modulusHex, 16),
                    new BigInteger(exponentHex, 16));
            return (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(spec);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("invalid RSA public key", e);
        }
    }

    /**
     * RSA/ECB/PKCS1Padding; the data must fit one block (key size in bytes less 11).
     */
    public static byte[] encrypt(RSAPublicKey key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // For a 1024-bit key the limit is 128 - 11 = 117 bytes, so a 24-byte DESede session
            // key fits.
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("RSA encryption failed", e);
        }
    }
}
