package com.nd.overseas.permission;

/**
 * One requested permission and whether it was granted.
 */
public class Permission {
    public final String name;
    public final boolean granted;

    /**
     * Package-private, so only classes of this package build these.
     */
    Permission(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }
}
