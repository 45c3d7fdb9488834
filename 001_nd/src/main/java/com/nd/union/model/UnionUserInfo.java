package com.nd.union.model;

/**
 * The logged-in account as the union layer reports it: the SDK's uin and session token.
 */
public class UnionUserInfo {
    public String accountId;
    /**
     * Both come from NdUserInfo. Every login or switch makes a new object.
     */
    public String token;
}
