package com.nd.overseas.api.model;

/**
 * Web token of the token requests (commands 84, 85, 91). The page opens at url + "?" + getQuery()
 * with getAccessToken() as the login cookie value.
 */
public class TokenResult {
    private final String accessToken;
    private final String resultData;
    private final String activityReceipt;

    public TokenResult(String accessToken, String resultData, String activityReceipt) {
        this.accessToken = accessToken;
        this.resultData = resultData;
        this.activityReceipt = activityReceipt;
    }

    /**
     * The query string the server made for the page (ResultData).
     */
    public String getQuery() {
        // The caller adds the "?". For example, a query of "a=1" gives url + "?a=1".
        return resultData;
    }

    /**
     * The access token, sent to the page as its login cookie.
     */
    public String getAccessToken() {
        return accessToken;
    }
}
