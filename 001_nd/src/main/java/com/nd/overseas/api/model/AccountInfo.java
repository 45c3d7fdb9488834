package com.nd.overseas.api.model;

/**
 * User name and password of the logged-in account (AccountInfoRequest, command 88).
 */
public class AccountInfo {
    /**
     * Both stay null until set.
     */
    private String userName;
    private String password;

    public AccountInfo() {
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
