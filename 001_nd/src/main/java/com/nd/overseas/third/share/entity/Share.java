package com.nd.overseas.third.share.entity;

/**
 * The share targets, with the share type code of the third-party config.
 */
public enum Share {
    /**
     * Codes must stay unique, because getShare returns the first constant whose code matches.
     */
    FACEBOOK(1),
    WHATSAPP(2);

    private final int code;

    Share(int code) {
        this.code = code;
    }

    /**
     * Null for an unknown code.
     */
    public static Share getShare(int code) {
        for (Share share : values()) {
            if (share.code == code) {
                return share;
            }
        }
        return null;
    }
}
