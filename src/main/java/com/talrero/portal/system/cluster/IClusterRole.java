package com.talrero.portal.system.cluster;

import com.talrero.portal.service.view.IView;

import java.util.Collection;

/**
 * Represent a specific IServer's role.
 * 
 * @deprecated
 */
@Deprecated
public interface IClusterRole extends IView {

    /**
     * Property name under which a role lists its servers.
     */
    public static final String PROP_SERVER = "server";

    /**
     * @return The name of the IClusterRole.
     */
    public String getName();

    /**
     * @return Every server assigned to this role.
     */
    public Collection<IServer> getServers();

    /**
     * Returns whether the specified IServer is in the role.
     * 
     * @param serverName
     * @return true if the server is in the role, else false.
     */
    public boolean isServerInRole(String serverName);

}
