/*
 * Static helpers for the request layer. They cover RSA encryption with a public key whose modulus
 * comes from saved preferences or a built-in default, gzip compression of byte arrays, and a
 * symmetric key generated once and kept in the SDK config for string encryption. Every RSA path
 * resolves its key through getRsaPublicKey, so a modulus stored by saveRsaPublicKey is used from
 * the next call on. compress, decompress and encryptString print failures and return null.
 */
package com.nd.overseas.request.util;

import android.content.Context;

import com.nd.common.utils.io.StreamUtils;
import com.nd.overseas.common.config.ServerAddress;
import com.nd.overseas.common.crypto.ByteCipher;
import com.nd.overseas.common.crypto.RsaUtil;
import com.nd.overseas.core.SdkConfig;
import com.nd.overseas.core.SdkManager;
import com.nd.overseas.util.PrefsStore;
import com.nd.overseas.util.codec.TextCodec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.interfaces.RSAPublicKey;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class NdCryptoHelper {
    public static byte[] rsaEncrypt(byte[] data, Context ctx) {
        // Null and empty input both return null before any key is built, whereas encryptToString
        // only rejects null.
        if (data == null || data.length == 0) {
            return null;
        }
        return RsaUtil.encrypt(getRsaPublicKey(ctx), data);
    }

    public static RSAPublicKey getRsaPublicKey(Context ctx) {
        String pubModel = PrefsStore.getPubKeyModel(ctx);
        if (pubModel == null) {
            pubModel = ServerAddress.getDefaultPublicKey();
        }
        // A stored modulus wins over the default, and both are paired with the same fixed exponent
        // string that saveRsaPublicKey uses.
        return RsaUtil.buildPublicKey(pubModel, "10001");
    }

    /**
     * 压缩
     */
    public static byte[] compress(byte[] input) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        GZIPOutputStream gzipOS;
        try {
            gzipOS = new GZIPOutputStream(baos);
            gzipOS.write(input);
            gzipOS.flush();
            // close() writes the gzip trailer, so the bytes are taken from baos only after it;
            // reading earlier would return an incomplete stream.
            gzipOS.close();
            return baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解压缩
     */
    public static byte[] decompress(byte[] input) {
        ByteArrayInputStream byteis = new ByteArrayInputStream(input);
        GZIPInputStream gzipIs = null;
        byte buf[] = new byte[1024];
        byte[] result = new byte[]{};
        int length;
        try {
            gzipIs = new GZIPInputStream(byteis);
            // Each read of up to 1024 bytes grows result by copying it into a new array; reads of
            // 1024, 1024 and 452 give arrays of 1024, 2048 and 2500 bytes.
            while ((length = gzipIs.read(buf)) != -1) {
                byte[] temp = result;
                result = new byte[temp.length + length];
                System.arraycopy(temp, 0, result, 0, temp.length);
                System.arraycopy(buf, 0, result, temp.length, length);
            }
            gzipIs.close();
            byteis.close();
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            StreamUtils.close(gzipIs);
        }
        return null;
    }

    public static byte[] getCachedKey() {
        SdkManager sdkManager = SdkManager.getInstance();
        SdkConfig config = sdkManager.getConfig();

        // The key is checked again under the class lock, so it is created at most once and stored
        // in the shared SdkConfig, and later callers get that same array.
        if (config.cachedKey == null) {
            synchronized (NdCryptoHelper.class) {
                if (config.cachedKey == null) {
                    ByteCipher cipher = new ByteCipher();
                    config.cachedKey = cipher.generateKey();
                }
            }
        }
        return config.cachedKey;
    }

    public static RSAPublicKey saveRsaPublicKey(Context ctx, String pubModel) {
        PrefsStore.savePubKeyModel(ctx, pubModel);
        return RsaUtil.buildPublicKey(pubModel, "10001");
    }

    public static String getPublicKeyString(Context ctx) {
        String publicKey = PrefsStore.getPubKeyModel(ctx);

        return publicKey == null ? ServerAddress.getDefaultPublicKey() : publicKey;
    }

    public static String xorDecode(String str) {
        byte[] data = TextCodec.decode(str);
        for (int i = 0; i < data.length; i++) {
            // XOR with all ones flips every bit of the byte, so 0x0F becomes 0xF0; the bytes are
            // then read with the platform default charset.
            data[i] ^= 0xFFFFFFFF; // 二进制取反
        }
        return new String(data);
    }

    /**
     * 加密字符串
     */
    public static String encryptString(String str) {
        // The cipher and cached key are obtained before the blank check, so even null or
        // whitespace-only input generates the key on first use.
        ByteCipher cipher = new ByteCipher(getCachedKey());
        if (str == null || "".trim().equals(str.trim())) {
            return null;
        }

        try {
            byte[] enData = cipher.encrypt(str);
            return TextCodec.encode(enData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String encryptToString(Context ctx, byte[] data) {
        if (data == null) {
            return null;
        }

        byte[] enData = RsaUtil.encrypt(getRsaPublicKey(ctx), data);
        return TextCodec.encode(enData);
    }
}
