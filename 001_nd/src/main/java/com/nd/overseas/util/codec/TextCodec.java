package com.nd.overseas.util.codec;

/**
 * Text form of binary data used by the request protocol and the stored account and UUID files:
 * upper-case hex, two digits a byte. Decoding accepts either case.
 */
public class TextCodec {
    /**
     * Upper-case digits, so the encoded text of a byte array is always the same.
     */
    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    public static String encode(byte[] data) {
        if (data == null) {
            // Null in, null out; the same holds for decode.
            return null;
        }
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // The mask drops the sign bits: the byte 0xA5 is -91, -91 >> 4 is -6, and -6 & 0x0F is
            // 0xA, so the output is "A5".
            out[i * 2] = DIGITS[(data[i] >> 4) & 0x0F];
            out[i * 2 + 1] = DIGITS[data[i] & 0x0F];
        }
        return new String(out);
    }

    /**
     * Throws IllegalArgumentException for an odd length or a character that is not a hex digit.
     */
    public static byte[] decode(String text) {
        if (text == null) {
            return null;
        }
        if (text.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length");
        }
        byte[] out = new byte[text.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // Character.digit returns -1 for a character that is not a hex digit, and the check
            // below tests for it.
            int hi = Character.digit(text.charAt(i * 2), 16);
            int lo = Character.digit(text.charAt(i * 2 + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not a hex digit at " + (i * 2));
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }
}
