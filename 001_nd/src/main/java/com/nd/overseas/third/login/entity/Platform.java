package com.nd.overseas.third.login.entity;

/**
 * The third-party platforms, with the type code the account server uses for them
 * (ThirdPlatformType / PlatformType / ThirdType).
 */
public enum Platform {
    /**
     * getPlatform never returns NONE, so -1 from the server maps to null.
     */
    NONE(-1, "None"),
    FACEBOOK(1, "Facebook"),
    GOOGLE(2, "Google"),
    VTC(3, "VTC"),
    WE_CHAT(4, "WeChat"),
    LINE(5, "Line"),
    INSTAGRAM(6, "Instagram"),
    VK(7, "VK"),
    /**
     * Codes must match the account server's type codes; changing one changes which platform its
     * replies map to.
     */
    GOOGLE_GAME(8, "GoogleGame");

    private final int code;
    private final String name;

    Platform(int code, String name) {
        this.code = code;
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /**
     * The platform of a server type code; null for an unknown code. NONE is no platform and is not
     * found by its code.
     */
    public static Platform getPlatform(int code) {
        for (Platform platform : values()) {
            // The first match in declaration order wins, so codes must stay unique.
            if (platform != NONE && platform.code == code) {
                return platform;
            }
        }
        return null;
    }
}
