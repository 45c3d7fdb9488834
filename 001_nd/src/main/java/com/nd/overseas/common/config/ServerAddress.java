package com.nd.overseas.common.config;

import com.nd.common.config.AppSettings;

/**
 * Address and default RSA public key (hex modulus) of the account API, read from the app's
 * settings file.
 */
public class ServerAddress {
    /**
     * Keys looked up in AppSettings; the settings file must use these exact names.
     */
    static final String KEY_BASE_URL = "overseas.api.baseUrl";
    static final String KEY_PUBLIC_KEY = "overseas.api.publicKey";

    public static String getBaseUrl() {
        return AppSettings.get(KEY_BASE_URL);
    }

    public static String getDefaultPublicKey() {
        return AppSettings.get(KEY_PUBLIC_KEY);
    }
}
