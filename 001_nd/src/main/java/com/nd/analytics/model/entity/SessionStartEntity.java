package com.nd.analytics.model.entity;

/**
 * The start of an analytics session (event "session_start").
 */
public class SessionStartEntity extends BaseSingleEntity {
    /**
     * Only the base fields, like SessionEndEntity; the event id tells the two apart.
     */
    public SessionStartEntity() {
        super("session_start");
    }
}
