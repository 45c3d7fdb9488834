/*
 * Player role and server fields; charge copies a non-null serverId and roleId into the pay info.
 */
package com.nd.union.model;

public class UnionRoleInfo {
    public String roleId;
    public String roleName;
    public String roleLevel;
    public String serverId;
    public String serverName;
    public String zoneId;
    public String zoneName;
}
