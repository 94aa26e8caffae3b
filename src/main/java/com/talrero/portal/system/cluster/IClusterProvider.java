package com.talrero.portal.system.cluster;

import com.talrero.portal.PortalException;
import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.init.InitializationException;

import java.io.IOException;
import java.net.URL;
import java.util.Collection;
import java.util.List;

/**
 * Determines whether the portal is clustered or not. This interface is only
 * meant for cluster implementations of the portal.
 */
public interface IClusterProvider extends IComponentProvider {
    /**
     * Prefixes for per-segment and per-server configuration keys. For example, a server named x
     * reads its override of portal.url from the key server_x.portal.url before the shared key is
     * tried.
     */
    public static final String SEGMENT_PREFIX = "segment_";
    /**
     * Per-server override keys put this prefix and the server name in front of the shared key.
     */
    public static final String SERVER_PREFIX = "server_";

    /** Server roles */
    public static final String SERVERROLE_UNKNOWN = "";
    /**
     * Role names kept in a server's roles property. The unknown role is the empty string, so a
     * server with no role set compares equal to it.
     */
    public static final String SERVERROLE_SEARCH = "search";
    /**
     * Role for servers that run the task engine.
     */
    public static final String SERVERROLE_TASKENGINE = "taskengine";
    /**
     * Role for servers that auto-deploy. The deprecated prime role has this same value, so both
     * names match the same servers.
     */
    public static final String SERVERROLE_AUTODEPLOY = "autodeploy";
    /**
     * Role for servers that send notifications. The deprecated agent role has this same value.
     */
    public static final String SERVERROLE_NOTIFICATION = "notification";
    /**
     * @deprecated use {@link #SERVERROLE_UNKNOWN} instead
     */
    @Deprecated
    public static final String SERVERROLE_FRONT_END = "frontEnd";
    /**
     * @deprecated use {@link #SERVERROLE_AUTODEPLOY} instead
     */
    @Deprecated
    public static final String SERVERROLE_PRIME = SERVERROLE_AUTODEPLOY;
    /**
     * @deprecated use {@link #SERVERROLE_NOTIFICATION} instead
     */
    @Deprecated
    public static final String SERVERROLE_AGENT = SERVERROLE_NOTIFICATION;
    /**
     * @deprecated use {@link #SERVERROLE_UNKNOWN} instead
     */
    @Deprecated
    public static final String SERVERROLE_JSP = "jsp";
    /**
     * @deprecated
     */
    @Deprecated
    public static final String SERVERROLE_AGENT_ROUTING = "agentRouting";

    /** Keys */
    public static final String USE_DB_JMS = "useDbJms";

    /**
     * Returns whether this server is configured to fulfill the specified role.
     * 
     * @param role
     * @return true if this server is configured to fulfill the specified role,
     *         else false.
     */
    public boolean isServerInRole(String role);

    /**
     * @return One of the IServer for this portal instance
     * @see IClusterProvider
     */
    public IServer getServer();

    /**
     * @return All of the IServers
     * @see IServer
     */
    public List<IServer> getServers();

    /**
     * Returns the specified IServer.
     * 
     * @param serverName
     *            The name of the IServer
     * @return The IServer
     */
    public IServer getServer(String serverName);

    /**
     * @return All the IPartitions
     * @see IPartition
     */
    public List<IPartition> getPartitions();

    /**
     * Returns the specified IPartition.
     * 
     * @param name
     * @return The IPartition
     */
    public IPartition getPartition(String name);

    /**
     * Returns the partition this server belongs to.
     * 
     * @return The IPartition
     */
    public IPartition getPartition();

    /**
     * @return Last IPartition in list
     */
    public IPartition getLastPartition();


    /**
     * @return IClusterPartitionProvider
     */
    public IClusterPartitionProvider getClusterPartitionProvider();

    /**
     * Reload IClusterPartitionProvider
     */
    public void reloadClusterPartitionProvider() throws Exception;

    /**
     * Clear cluster servers from cache so they are re-read from the database.
     * The segments do not need to be reloaded, they link properly to the
     * referenced IServers.
     */
    public void reloadClusterServers() throws PortalException;

    /**
     * Returns true if the Portal is running in clustered mode.
     * 
     * @return true if the Portal is running in clustered mode.
     */
    public boolean isClustered();

    /**
     * @return The cluster identifier for this portal instance
     */
    public String getClusterId();

    /**
     * Returns true if the provided server is the server this portal is
     * currently running on.
     * 
     * @param server
     * @return true if the provided server is the server this portal is
     *         currently running on.
     */
    public boolean isCurrentServer(IServer server);

    /**
     * Allows Portal to toggle clustered mode.
     * 
     * @param clustered
     * @deprecated
     */
    @Deprecated
    public void setClustered(boolean clustered);

    /**
     * Returns if the cluster is symmetrical, i.e. each server is installed and
     * configured exactly the same.
     *
     * @return true if the cluster is symmetrical, false otherwise
     */
    public boolean isDeploymentSymmetrical();

    /**
     * Set if the cluster is symmetrical or not.
     *
     * @param symmetricalDeployment
     */
    public void setDeploymentSymmetrical(boolean symmetricalDeployment) throws PortalException;

    /**
     * Return the default front-end URL for this environment.
     * 
     * @return the default front-end URL for this environment.
     */
    public URL getFrontEndUrl();

    /**
     * Set the default front-end URL for this environment.
     * 
     * @param urlString
     */
    public void setFrontEndUrl(URL urlString) throws PortalException;

    /**
     * Return the default front-end secure port for this environment.
     * 
     * @return the default front-end secure port for this environment, returns -1 if not configured
     */
    public int getFrontEndSecurePort();

    /**
     * Set the default front-end secure port for this environment.
     * 
     * @param port
     */
    public void setFrontEndSecurePort(int port) throws PortalException;

    /**
     * Return the default secure front-end URL for this environment.
     * 
     * @return the default secure front-end URL for this environment.
     */
    public URL getFrontEndSecureUrl();

    /**
     * Sets the JNDI Provider URL which is used by MWS to establish a connection
     * between local and remote servers. The JNDI Provider URL is read from the
     * portal-config-xml file during startup and will be used to find a connection
     * entry in the node table in the database as a last resort.
     * If different from present value, a re-initialization of JMS will be
     * initiated.
     *
     * @param jndiProviderUrl
     */
    public void setJNDIProviderURL(String jndiProviderUrl) throws PortalException;

    /**
     * Returns the JNDI Provider URL which is used by MWS to establish a connection
     * between local and remote servers. The JNDI Provider URL is read from the
     * configuration file and set thru the <code>{@link #setJNDIProviderURL(String)}</code>
     * method.
     *
     * @return The JNDI Provider URL or an empty string when no URL is set.
     */
    public String getJNDIProviderURL();

    /**
     * Indicate the connection state to the JMS system. Set by
     * <code>{@link #recreateJNDIConnection()}</code>.
     *
     * @return true as long there is a connection to JNDI established.
     */
    public default boolean isJMSConnected() {
        // By default no JMS connection is reported. Implementations that hold a connection
        // override this, and recreateJNDIConnection is what sets their state.
        return false;
    }

    /**
     * Reload configuration from {@code portal.cluster}. Check if the
     * {@code portal.url} property is configured, and read the JNDI server setting.
     *
     * @return If the JNDIProviderURL is changed
     */
    boolean reloadJNDIProviderURL();

    /**
     * Reload generated JMS connection.
     */
    public void recreateJNDIConnection() throws InitializationException;

    /**
     * A convenience method used to construct a new server.
     *
     * @return a new IServer
     */
    public IServer createServer();

    /**
     * Adds the server to the configuration file (portal-config.xml) and reloads
     * the configuration.
     *
     * @param server
     */
    public void addServer(IServer server) throws PortalException;

    /**
     * Removes the provided IServer from the configuration.
     *
     * @param server
     */
    public void removeServer(IServer server) throws PortalException;

    /**
     * Performs any necessary validation of the entire cluster configuration.
     */
    public void validateConfiguration() throws PortalException;

    /**
     * Writes the cluster configuration file. When reload is true, the configuration is also read
     * back in afterwards.
     */
    public void persistConfigFile(boolean reload) throws IOException, PortalException;

    /**
     * Manually set flag to use database JNDI connection.
     * 
     * @param sourceJMS
     */
    public default void setUseDBJms(boolean sourceJMS) {
    }

    /**
     * The segment accessors remain only for callers of the older segment model. Partitions replace
     * segments for grouping servers.
     */
    @Deprecated
    ISegment getSegment();

    /**
     * Returns every segment known to the older segment model.
     */
    @Deprecated
    Collection<ISegment> getSegments();

    /**
     * Returns the segment with the given name from the older segment model.
     */
    @Deprecated
    ISegment getSegment(String segmentName);

    /**
     * @return portal-config context path value
     */
    public String getContextPath();

    /**
     * @param contextPath
     *            portal-config context-path
     */
    public void setContextPath(String contextPath);
}
