package com.nd.analytics.model.entity;

/**
 * The end of an analytics session (event "session_end").
 */
public class SessionEndEntity extends BaseSingleEntity {
    /**
     * Carries only the base fields; there is no data of its own.
     */
    public SessionEndEntity() {
        super("session_end");
    }
}
