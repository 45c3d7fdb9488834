package com.nd.union.util;

import android.util.Base64;

import com.nd.common.config.AppSettings;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts text for the union API with its RSA public key (the settings' "union.rsaPublicKey",
 * Base64 X.509). Text longer than one RSA block goes in consecutive PKCS#1 blocks; the result is
 * the Base64 of all blocks.
 */
public class RSAHelper {

    public static String encipher(String text) {
        try {
            byte[] der = Base64.decode(AppSettings.get("union.rsaPublicKey"), Base64.DEFAULT);
            RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(der));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // PKCS#1 v1.5 padding takes 11 bytes of every block. A 2048-bit key (256 bytes)
            // therefore carries at most 245 bytes of text per block.
            int block = (key.getModulus().bitLength() + 7) / 8 - 11;
            byte[] data = text.getBytes(StandardCharsets.UTF_8);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Each chunk is enciphered alone, and the cipher blocks are joined in order. Empty
            // text writes no block.
            for (int i = 0; i < data.length; i += block) {
                out.write(cipher.doFinal(data, i, Math.min(block, data.length - i)));
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            // A missing or malformed key and any cipher failure all surface as this one unchecked
            // exception.
            throw new IllegalStateException("RSA encipher failed", e);
        }
    }
}
