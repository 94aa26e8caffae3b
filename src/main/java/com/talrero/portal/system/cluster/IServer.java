package com.talrero.portal.system.cluster;

import com.talrero.portal.PortalException;
import com.talrero.portal.system.IComponent;

import java.util.Collection;

/**
 * Represents a physical MWS instance and its configuration. For JNDI related
 * properties the keys lookup for the most specific configuration and then walk
 * up the tree until nothing is found. For example, if a JNDI property was being
 * looked up for the 'initialContentFactory' key this is the keys that would be
 * looked at in order, and the first found value would be returned: <code><pre>
 * server_[x].portal.jndi.local.initialContentFactory
 * segment_[y].portal.jndi.local.initialContentFactory
 * server_[x].portal.jndi.initialContentFactory
 * segment_[y].portal.jndi.initialContentFactory
 * server_[x].portal.initialContentFactory
 * segment_[y].portal.initialContentFactory
 * portal.jndi.local.initialContentFactory
 * portal.jndi.initialContentFactory
 * portal.initialContentFactory
 * </pre></code> Unless otherwise stated any methods which change data or throw an
 * Exception will cause the configuration file based on the Bootstrap
 * IClusterProvider to be updated, as well as active subscribers to be notified
 * of the configuration change.
 */
public interface IServer extends IComponent {
    /** Server type key, values taken from {@link ServerType} */
    public static final String SERVER_TYPE_KEY = "nodeType";

    /** Server properties */
    public static final String PORTAL_PFX = "portal.";
    /**
     * Configuration key for a server's logical name.
     */
    public static final String PROP_SERVER_NAME = "serverName";
    /**
     * Configuration key for a server's assigned role list.
     */
    public static final String PROP_ROLES = "roles";
    /**
     * This key lies under the portal. prefix, so it follows the same server-to-segment-to-global
     * lookup order as the other portal keys.
     */
    public static final String PROP_URL = "portal.url";
    /**
     * Listener names used to build the front-end host and port keys below.
     */
    public static final String LISTENER_NAME_HTTP = "http";
    /**
     * Name of the secure listener, used to build the HTTPS host and port keys.
     */
    public static final String LISTENER_NAME_HTTPS = "https";
    /**
     * Last part of a listener's host key.
     */
    public static final String PROP_HOST = "host";
    /**
     * Last part of a listener's port key.
     */
    public static final String PROP_PORT = "port";
    /**
     * Configuration key that lists the remote servers.
     */
    public static final String PROP_REMOTESERVERS = "remoteservers";
    /** Server maintenance mode properties */
    public static final String PROP_IS_MAINTENANCE_MODE = "isMaintenanceMode";
    /**
     * Set to true when maintenance mode was turned on only for a while.
     */
    public static final String PROP_IS_MAINTENANCE_TEMPORARY = "isMaintenanceTemporary";
    /**
     * Free text that explains why the server is in maintenance mode.
     */
    public static final String PROP_MAINTENANCE_REASON = "maintenanceReason";
    /** Server front-end (http and https) properties */
    public static final String PROP_HTTP_HOST = PORTAL_PFX + LISTENER_NAME_HTTP + '.' + PROP_HOST;
    /**
     * The derived value is "portal.http.port". Together with the key above it gives
     * "portal.http.host".
     */
    public static final String PROP_HTTP_PORT = PORTAL_PFX + LISTENER_NAME_HTTP + '.' + PROP_PORT;
    /**
     * The derived value is "portal.https.host".
     */
    public static final String PROP_HTTPS_HOST = PORTAL_PFX + LISTENER_NAME_HTTPS + '.' + PROP_HOST;
    /**
     * The derived value is "portal.https.port".
     */
    public static final String PROP_HTTPS_PORT = PORTAL_PFX + LISTENER_NAME_HTTPS + '.' + PROP_PORT;

    /**
     * Supported server types
     */
    public enum ServerType {
        /**
         * The values allowed for the nodeType key. This interface reports MWS unless an
         * implementation overrides getType.
         */
        IS, MWS
    }

    /**
     * @return The hostname this server used for HTTP connections
     */
    public String getHttpHost();

    /**
     * @return The port this server used for HTTP connections, returns -1 if not
     *         configured
     */
    public int getHttpPort();

    /**
     * @return The hostname this server used for HTTPS connections, returns {@code null} if not
     *         configured
     */
    public String getHttpsHost();

    /**
     * @return The port this server used for HTTPS connections, returns -1 if not
     *         configured
     */
    public int getHttpsPort();

    /**
     * @return The Startup version of this server.
     */
    public IServer getStartupVersion();

    /**
     * @return The IClusterProvider this server is assigned to
     */
    public IClusterProvider getClusterProvider();

    /**
     * Returns whether this server has the specified role.
     * 
     * @param role
     * @return true if the server has the role, else false.
     */
    public boolean hasRole(String role);

    /**
     * Adds the specified role to this IServer.
     * 
     * @param role
     * @return
     * @throws PortalException
     */
    public boolean addRole(String role) throws PortalException;

    /**
     * Removes the specified role from this IServer.
     * 
     * @param role
     * @return
     * @throws PortalException
     */
    public boolean removeRole(String role) throws PortalException;

    /**
     * Returns the server roles as assigned to this instance. This method ignores
     * any roles from the Advanced Clustering model.
     * 
     * @return a list of roles and never {@code null}
     */
    public String[] getAssignedRoles();

    /**
     * Sets the roles assigned to this server. Note this does not clear
     * previously assigned segments.
     * 
     * @param roles
     */
    public void setAssignedRoles(String[] roles) throws PortalException;

    /**
     * @return The logical name of this server
     */
    public String getServerName();

    /**
     * @param name
     */
    public void setServerName(String name) throws PortalException;

    /**
     * Sets the host for this server
     * 
     * @param httpHost
     */
    public void setHttpHost(String httpHost) throws PortalException;

    /**
     * Sets the port for this server
     * 
     * @param httpPort
     */
    public void setHttpPort(int httpPort) throws PortalException;

    /**
     * Sets the secure host for this server
     * 
     * @param httpsHost
     */
    public void setHttpsHost(String httpsHost) throws PortalException;

    /**
     * Sets the secure port for this server
     * 
     * @param httpsPort
     */
    public void setHttpsPort(int httpsPort) throws PortalException;

    /**
     * @return All mapped segments for this server.
     * @deprecated
     */
    @Deprecated
    public Collection<ISegment> getSegments();

    /**
     * @return The IServer's primary Segment.
     * @deprecated
     */
    @Deprecated
    public ISegment getPrimarySegment();

    /**
     * Returns the IClusterRoles this IServer is mapped to.
     * 
     * @return The IClusterRoles this IServer is mapped to
     * @deprecated
     */
    @Deprecated
    public Collection<IClusterRole> getRoles();

    /**
     * @param roleName
     * @return
     * @deprecated
     */
    @Deprecated
    public Collection<IClusterRole> getRoles(String roleName);

    /**
     * Changes the active state of this server (file based).
     * <p>
     * When the active state is changed to {@code true}, it will attempt to connect to any
     * existing connections for this node. When the active state is changed to {@code false},
     * then any running jobs will complete but no new jobs will be started.
     *
     * @param value
     */
    public void setActive(boolean value);

    /**
     * Returns the active state of this server (file based).
     *
     * @return The active state of this server.
     */
    public boolean getActive();

    /**
     * Returns the type of the server node.
     *
     * @return {@code MWS}
     */
    public default ServerType getType() {
        // The default suits portal servers. Other node types have to override this method.
        return ServerType.MWS;
    }

    /**
     * Atomically change only part of the active state of this server (using the atomic DB node table).
     * <p>
     * When the active state is changed to {@code true}, it will attempt to connect to any
     * existing connections for this node. When the active state is changed to {@code false},
     * then any running jobs will complete but no new jobs will be started.
     * 
     * @param value
     * @return boolean
     */
    public boolean isActive(boolean value);

    /**
     * Sets a flag to determine maintenance mode for this server.
     *
     * @param flag {@code true} to turn on maintenance mode, else {@code false}
     */
    public void setMaintenanceMode(boolean flag) throws PortalException;

    /**
     * Sets a flag to determine maintenance mode for this server.
     *
     * @param flag {@code true} to turn on maintenance mode, else {@code false}
     * @param reason The reason for Portal to be in maintenance mode
     * @param temporary If the Portal is in temporary maintenance mode
     */
    public void setMaintenanceMode(boolean flag, String reason, boolean temporary) throws PortalException;

    /**
     * Returns whether the Portal is in maintenance mode, default is {@code false}
     *
     * @return true if the user wants Portal to be in maintenance mode, else {@code false}
     */
    public boolean isMaintenanceMode();

    /**
     * @return The reason for Portal to be in maintenance mode, default is
     *         {@code null}.
     */
    public String getMaintenanceReason();

    /**
     * Returns whether maintenance mode was entered as a temporary state.
     *
     * @return If the Portal is only temporarily in maintenance mode
     */
    public boolean isMaintenanceTemporary();
}
