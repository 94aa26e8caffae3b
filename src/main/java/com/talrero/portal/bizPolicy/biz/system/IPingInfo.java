/*
 * Read-only status of one node: name, cluster roles, uptime, host, HTTP and HTTPS ports, front-end
 * URL and memory figures.
 */
package com.talrero.portal.bizPolicy.biz.system;

public interface IPingInfo {
    public String getNodeName();

    public String[] getClusterRoles();

    public double getUptime();

    public String getHost();

    public int getHttpPort();

    public int getHttpsPort();

    public String getFrontEndUrl();

    /**
     * Returns another IPingInfo of the same shape, nested inside this one.
     */
    public IPingInfo getStartupInfo();

    public long getFreeMemory();

    public long getMaxMemory();
} // End of interface IPingInfo
