/*
 * Encrypts and decrypts byte arrays with Triple-DES under a 24-byte key held by the instance, and
 * creates random keys. Each key constructor passes its material through stretch, so the stored key
 * always has exactly 24 bytes. Each encrypt or decrypt call builds a new Cipher from that key. The
 * no-argument instance has no key, so only generateKey works on it; the key it returns is not
 * stored, but it can be passed to the byte-array constructor.
 */
package com.nd.overseas.common.crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

/**
 * Triple-DES cipher (DESede/ECB/PKCS5Padding). The session key of the request protocol comes from
 * generateKey(); a text key (the stored account file) is stretched to the 24 key bytes by
 * repeating its UTF-8 bytes.
 */
public class ByteCipher {
    private static final String ALGORITHM = "DESede";
    private static final String TRANSFORMATION = "DESede/ECB/PKCS5Padding";
    private static final int KEY_LENGTH = 24;

    private byte[] key;

    public ByteCipher() {
    }

    public ByteCipher(String key) {
        this(key.getBytes(StandardCharsets.UTF_8));
    }

    public ByteCipher(byte[] key) {
        this.key = stretch(key);
    }

    /**
     * A fresh random 24-byte key.
     */
    public byte[] generateKey() {
        try {
            KeyGenerator generator = KeyGenerator.getInstance(ALGORITHM);
            // 168 is the effective DESede key size in bits; the encoded key still comes back as 24
            // bytes.
            generator.init(168);
            return generator.generateKey().getEncoded();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public byte[] encrypt(String text) throws GeneralSecurityException {
        return encrypt(text.getBytes(StandardCharsets.UTF_8));
    }

    public byte[] encrypt(byte[] data) throws GeneralSecurityException {
        return run(Cipher.ENCRYPT_MODE, data);
    }

    public byte[] decrypt(byte[] data) throws GeneralSecurityException {
        return run(Cipher.DECRYPT_MODE, data);
    }

    private byte[] run(int mode, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(key, ALGORITHM));
        return cipher.doFinal(data);
    }

    /**
     * Repeats the material to fill 24 bytes. A 5-byte key gives its bytes 0-4 four times, then
     * bytes 0-3. A key longer than 24 bytes is cut to its first 24. A key of exactly 24 bytes is
     * returned as the same array.
     */
    private static byte[] stretch(byte[] material) {
        if (material.length == KEY_LENGTH) {
            return material;
        }
        if (material.length == 0) {
            throw new IllegalArgumentException("empty key");
        }
        byte[] out = new byte[KEY_LENGTH];
        for (int i = 0; i < KEY_LENGTH; i++) {
            out[i] = material[i % material.length];
        }
        return out;
    }
}
