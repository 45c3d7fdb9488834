package com.nd.analytics.model.entity;

/**
 * An event the app names itself (event "advanced_event"); the event code is stored as the target.
 */
public class CustomEntity extends BaseSingleEntity {
    private String eventCode;
    private String eventName;

    /**
     * The constructor fixes the event id, so a custom event always has the kind "advanced_event".
     */
    public CustomEntity() {
        super("advanced_event");
    }

    public String getEventCode() {
        return eventCode;
    }

    public void setEventCode(String eventCode) {
        this.eventCode = eventCode;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }
}
