package com.nd.analytics.model.entity;

/**
 * One analytics event. The event id names its kind ("login_user", "page_view", ...); the stores
 * switch on it, so every stored entity carries one. The row id is set once the event is stored or
 * read back, and is what deleting a read event goes by.
 */
public class BaseSingleEntity extends BaseEntity {
    /**
     * Defaults to 0. send posts it as "id", and report keeps track of sent rows by it.
     */
    private int id;
    private String eventId;
    private String appId;
    private String sessionId;
    /**
     * The session id the reporting SDK passed. It is separate from sessionId, which is this run's
     * own.
     */
    private String externalSdkSessionId;
    private String identityCode;
    private String category;
    private String target;
    private String extra;
    /**
     * The begin time in milliseconds. NdAnalytics.fill sets it to the current time.
     */
    private long timestamp;
    private long endTimestamp;

    public BaseSingleEntity() {
    }

    /**
     * Subclasses fix their event id here. The public no-arg constructor leaves it null, so such an
     * entity needs setEventId before it is stored.
     */
    protected BaseSingleEntity(String eventId) {
        this.eventId = eventId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getExternalSdkSessionId() {
        return externalSdkSessionId;
    }

    public void setExternalSdkSessionId(String externalSdkSessionId) {
        this.externalSdkSessionId = externalSdkSessionId;
    }

    public String getIdentityCode() {
        return identityCode;
    }

    public void setIdentityCode(String identityCode) {
        this.identityCode = identityCode;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /** The stored target column: the user id, page name, order id, event code or file. */
    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /** When the event happened (its begin time), in milliseconds. */
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Writes the same field as setTimestamp, so the begin time and the timestamp are one value.
     */
    public void setBeginTimestamp(long beginTimestamp) {
        this.timestamp = beginTimestamp;
    }

    /** When the event ended, in milliseconds; 0 for events without an end. */
    public long getEndTimestamp() {
        return endTimestamp;
    }

    public void setEndTimestamp(long endTimestamp) {
        this.endTimestamp = endTimestamp;
    }
}
