package com.nd.analytics.model.entity;

/**
 * Base of everything the analytics store accepts: a single event (BaseSingleEntity) or a batch of
 * them (BatchEntity).
 */
public abstract class BaseEntity {
}
