package com.nd.analytics.model.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Several single events stored together; the stores insert them one by one.
 */
public class BatchEntity extends BaseEntity {
    /**
     * Final and handed out as is, so callers add events through getEvents.
     */
    private final List<BaseSingleEntity> events = new ArrayList<BaseSingleEntity>();

    public List<BaseSingleEntity> getEvents() {
        return events;
    }
}
