package com.nd.analytics.model.entity;

/**
 * A user logged in (event "login_user"); the user id is stored as the target.
 */
public class LoginEntity extends BaseSingleEntity {
    /**
     * Kept apart from the inherited target field; setUserId does not set it.
     */
    private String userId;

    public LoginEntity() {
        super("login_user");
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
