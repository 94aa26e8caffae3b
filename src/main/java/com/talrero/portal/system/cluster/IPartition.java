package com.talrero.portal.system.cluster;

import com.talrero.portal.system.IComponent;

import java.net.URL;
import java.util.Collection;

/**
 * A named group of servers that share a front-end URL and a set of portlets that are enabled by
 * default.
 */
public interface IPartition extends IComponent {
    /**
     * @return Name of IPartition
     */
    String getPartitionName();

    /**
     * @return Front End URL of current server in this partition
     * @throws Exception
     */
    URL getFrontEndURL() throws Exception;

    /**
     * Add server to current partition
     * 
     * @param server
     */
    void addServer(IServer server);

    /**
     * Get a specific server in the IPartition
     * 
     * @param  serverName
     * @return IServer
     */
    IServer getServer(String serverName);

    /**
     * Get all servers in this IPartition
     * 
     * @return IServers
     */
    Collection<IServer> getServers();

    /**
     * Check if the partition includes specified Server
     * 
     * @param  serverName
     * @return True if the server is in this partition
     */
    boolean containsServer(String serverName);

    /**
     * @return Number of servers in partition
     */
    int getNumberServers();

    /**
     * @return True if portlet are enabled by default
     */
    boolean isEnabledByDefault();

    /**
     * @return Number of portlets managed by partition
     */
    int getNumberManagedPortlets();

    /**
     * Check if portlet is enabled by default
     * 
     * @param portletName
     * @return True if portlet enabled
     */
    boolean isPortletEnabled(String portletName);
}
