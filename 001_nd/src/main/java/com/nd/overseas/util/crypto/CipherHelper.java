package com.nd.overseas.util.crypto;

import com.nd.overseas.common.crypto.ByteCipher;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

/**
 * Text cipher of the UUID files: UTF-8 text in, cipher bytes out, through ByteCipher with a text key.
 */
public class CipherHelper {
    private final ByteCipher cipher;

    public CipherHelper(String key) {
        cipher = new ByteCipher(key);
    }

    public byte[] encrypt(String text) throws GeneralSecurityException {
        // The text goes to ByteCipher as it is.
        return cipher.encrypt(text);
    }

    public String decrypt(byte[] data) throws GeneralSecurityException {
        // The plain bytes are read as UTF-8, the text form named above.
        return new String(cipher.decrypt(data), StandardCharsets.UTF_8);
    }
}
