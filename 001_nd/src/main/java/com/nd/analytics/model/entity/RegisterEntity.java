package com.nd.analytics.model.entity;

/**
 * A user registered (event "reg_user"); the user id is stored as the target.
 */
public class RegisterEntity extends BaseSingleEntity {
    /**
     * Kept apart from the inherited target field. setUserId sets only this one, so the two can
     * differ.
     */
    private String userId;
    private String source;

    public RegisterEntity() {
        super("reg_user");
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
