/*
 * Models one cluster node: its name, HTTP and HTTPS listener hosts and ports, assigned roles, node
 * type and maintenance-mode flags, all kept as strings in the component data's property map and,
 * when the node came from an XML config element, mirrored back into that element. init fills the
 * map and the role set from Properties and Role elements or from a "roles" property, loads
 * maintenance state for the current node, and takes a frozen startup snapshot. Role, name and
 * listener setters record DifferenceEntry changes in the cluster provider's
 * pendingPropertyChanges. Liveness is cached and re-checked by an HTTP ping for IS nodes or by a
 * remote "ping" command otherwise. Maintenance mode can change only on the current node; it is
 * persisted to maintenance.xml and broadcast as a ClusterSystemEvent.
 */
package com.talrero.portal.system.cluster.impl;

import com.talrero.caf.common.EqualsUtil;
import com.talrero.caf.common.ListTools;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.data.ContentProviderException;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.system.IPingInfo;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.event.system.impl.ClusterSystemEvent;
import com.talrero.portal.system.BaseComponent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.portal.system.cluster.IClusterRole;
import com.talrero.portal.system.cluster.ISegment;
import com.talrero.portal.system.cluster.IServer;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.obj.DifferenceEntry;
import com.talrero.rtl.util.obj.DifferenceMap;
import com.talrero.rtl.util.xml.XMLUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.w3c.dom.traversal.NodeIterator;

/**
 * Server implementation.
 */
public class Server extends BaseComponent implements IServer {

    /**
     * When the container has no data volume, MAINTENANCE_XML_PATH stays null and every read, write
     * and delete of maintenance.xml goes through the "config:/" location of FileUtil instead.
     */
    private static final String MAINTENANCE_XML = "maintenance.xml";
    private static final Path DATA_VOLUME = PortalSystem.getContainerConfig().getDataVolume();
    private static final Path MAINTENANCE_XML_PATH = DATA_VOLUME != null ? DATA_VOLUME.resolve(MAINTENANCE_XML) : null;
    static final String PROPERTIES_ELEMENT = "Properties";
    /**
     * The xpath for the Properties elements
     * format:&lt;Properties name="the_server_port"/&gt;
     */
    final static String XPATH_PROPERTIES_LIST = PROPERTIES_ELEMENT;
    /**
     * The element for the roles of the server
     * format:&lt;Role name="the_role_name"/&gt;
     */
    final static String ROLE_ELEMENT = "Role";
    static final String ROLE_NAME_ATTR = "name";
    final static String XPATH_ROLE_LIST = ROLE_ELEMENT;
    /**
     * Role names of this node; addRole and removeRole keep the "roles" property in step with this
     * set after every call.
     */
    protected Set<String> m_roleNames = new HashSet<String>();
    /**
     * Indicates that some data in session of this IServer was changed
     */
    private boolean dirty = false;
    /**
     * True when init found an XML config element; only then are role and listener changes also
     * written into that element.
     */
    private boolean xmlConfig = false;
    /**
     * Snapshot built by createServerVersion during init; remote commands target it first so they
     * use the settings the node started with.
     */
    private IServer startupVersion;
    private boolean active = false;
    /**
     * Milliseconds of the last setActive call; -1 makes the first non-forced isActive call exceed
     * either cache window and ping.
     */
    private long lastActiveCheck = -1;
    /**
     * Defaults to MWS; init replaces it when the "nodeType" property is set.
     */
    private IServer.ServerType type = IServer.ServerType.MWS;
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Ignored for the current node, which isActive always reports as active; otherwise the call
     * also stamps lastActiveCheck, restarting the cache window.
     */
    public void setActive(boolean active) {
        if (isCurrentClusterNode()) {
            return;
        }

        if (this.active != active) {
            logger.info(String.format("Changing 'active' status of cluster node '%s' to: %b", this.getServerName(), active));
        }

        this.active = active;
        this.lastActiveCheck = System.currentTimeMillis();
    }

    public boolean getActive() {
        return isActive(false);
    }

    @Override
    public boolean isActive(boolean forceCheck) {
        // The current node is never pinged.
        if (isCurrentClusterNode()) {
            return true;
        }

        boolean liveVerify = false;

        if (forceCheck) {
            liveVerify = true;
        } else {
            // An active status is trusted for 10 minutes (600000 ms), an inactive one for 1 minute
            // (60000 ms). Example: active and last checked at t=0, a call at t=5 min returns the
            // cached true, a call at t=11 min pings again.
            long duration = System.currentTimeMillis() - lastActiveCheck;

            if (active) {
                if (duration > 10 * 60 * 1000) {
                    liveVerify = true;
                }

            } else {
                if (duration > 60 * 1000) {
                    liveVerify = true;
                }
            }
        }

        if (liveVerify) {
            if (type == ServerType.IS) {
                setActive(pingIS());
            } else {
                // A non-null result marks the node active; a null result, which
                // invokeRemoteCommand returns when no context can be acquired, changes neither the
                // status nor the timestamp, so the next call pings again.
                IPingInfo pingResult = null;
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("structredResult", "true");

                try {
                    pingResult = (IPingInfo) invokeRemoteCommand(this, "ping", parameters);

                    if (pingResult != null) { // successful ping
                        setActive(true);
                    }
                } catch (Exception e) {
                    if (logger.isTraceEnabled()) {
                        logger.trace("Failed to ping cluster server: " + this.getServerName(), e);
                    }

                    setActive(false);
                }
            }
        }

        return active;
    }

    /**
     * Pings a server.
     *
     * @return true if the node answered with HTTP status 200
     */
    private boolean pingIS() {
        HttpURLConnection urlCon = null;

        try {
            // Host and port come from the portal.http.* properties; an unset or non-numeric port
            // yields 0.
            URL url = new URL("http://" + getHttpHost() + ":" + getHttpPort() + "/invoke/wm.server/ping");
            urlCon = (HttpURLConnection) url.openConnection();
            urlCon.setRequestMethod("GET");
            urlCon.connect();

            return urlCon.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            logger.warn("Error occured while pinging node: " + this.getServerName(), e);
            return false;
        } finally {
            // Disconnecting in finally releases the connection whether the ping succeeded, failed
            // or threw.
            if (urlCon != null) {
                urlCon.disconnect();
            }
        }
    }

    @SuppressWarnings("resource")
    private Object invokeRemoteCommand(IServer server, String commandName,  Map<String, ?> properties)
            throws Exception {
        Object result;
        IContext context = ContextFactory.acquireContext(true);
        if (context == null) {
            return null;
        }
        ICommandManager cm = (ICommandManager)PortalSystem.getCommandProvider();
        ICommand command = cm.getCommand(context, commandName);
        if(command == null) {
            throw new IllegalStateException("command is not deployed: " + commandName);
        }
        ICommandBean commandBean = command.createBean(context,
                new HashMap<String,Object>(properties));
        try {
            // do not print stack traces
            context.setAttribute("suppressStackTrace", Boolean.TRUE, IContext.SCOPE_REQUEST);

            result = cm.invokeRemoteCommand(context, command, commandBean, server.getStartupVersion());
            return result;
        } catch ( com.talrero.portal.bizPolicy.BizException origException ) {
            // Only a connection failure qualifies for the retry; a command that reached the node
            // and failed is rethrown as is.
            if (origException.getTargetException() == null || !(origException.getTargetException().getCause() instanceof ConnectException)) {
                throw origException;
            }
            try {
                result = cm.invokeRemoteCommand(context, command, commandBean, server);
            } catch (Exception e) {
                throw new ContentProviderException(origException);
            }
        } finally {
            context.removeAttribute("suppressStackTrace", IContext.SCOPE_REQUEST);
        }

        return result;
    }

    @Override
    public void init(IComponentData componentData, String phase) throws InitializationException {
        super.init(componentData, phase);

        try {

            // A null config means the node was defined only through properties, not through an XML
            // element.
            xmlConfig = componentData.getConfig() != null;
            final Map<String, Object> m_properties = componentData.getProperties();

            if (xmlConfig) {
                // import properties
                NodeIterator it = XMLUtil.selectNodeIterator(componentData.getConfig(), XPATH_PROPERTIES_LIST);
                Node node;

                // Each Properties element's name selects the listener and every other attribute
                // becomes "portal.<name>.<attribute>". Example: name="http" host="h1" port="8585"
                // gives portal.http.host=h1 and portal.http.port=8585, which getHttpHost and
                // getHttpPort read.
                for (node = it.nextNode(); node != null; node = it.nextNode()) {
                    Map<String, String> listenerProperties = XMLUtil.getMapFromElementAttributes((Element) node);
                    String name = listenerProperties.get("name");
                    listenerProperties.remove("name");

                    for (String key : listenerProperties.keySet()) {
                        m_properties.put("portal." + name + '.' + key, listenerProperties.get(key));
                    }
                }

                // import roles
                it = XMLUtil.selectNodeIterator(componentData.getConfig(), XPATH_ROLE_LIST);

                for (node = it.nextNode(); node != null; node = it.nextNode()) {
                    // Per DOM rules a Role element without a name attribute adds an empty string
                    // as a role.
                    String roleName = ((Element) node).getAttribute("name");
                    m_roleNames.add(roleName);
                }
            } else {
                // import roles
                String roles = (String) m_properties.get("roles");
                // Without XML the roles come from the "roles" property string, parsed by
                // ListTools.stringToList.
                m_roleNames.addAll(ListTools.stringToList(roles));
            }

            boolean isCurrentClusterNode = isCurrentClusterNode();
            // Maintenance state is local, so maintenance.xml is read only when this object is the
            // node the JVM runs as.
            if (isCurrentClusterNode) {
                processMaintenanceXml();
            }

            if (StringTools.notEmpty((String) m_properties.get("nodeType"))) {
                // The value must match an enum constant name exactly; valueOf throws
                // IllegalArgumentException otherwise, which the PortalException catch below does
                // not handle.
                type = IServer.ServerType.valueOf((String) m_properties.get("nodeType"));
            }

            // All is in place
            dirty = false;
        } catch (PortalException e) {
            throw new InitializationException(e, 2);
        }

        // The snapshot is taken once, and only for a non-empty phase; a later init keeps the first
        // snapshot.
        if (!"".equals(phase) && startupVersion == null) {
            startupVersion = this.createServerVersion();
        }
    }

    /**
     * A parseable maintenance.xml with a root element means maintenance mode is on; an
     * isTemporary="true" attribute and the root's text, the reason, add the other two properties.
     * The data volume file wins over the config location when it exists. An unparseable or empty
     * file is deleted so it does not affect later starts, and an IOException on open is only
     * logged and treated as no file.
     */
    private void processMaintenanceXml() throws PortalException {
        InputStream inputStream = null;

        try {
            if (MAINTENANCE_XML_PATH != null && Files.exists(MAINTENANCE_XML_PATH)) {
                inputStream = Files.newInputStream(MAINTENANCE_XML_PATH);
            } else {
                inputStream = FileUtil.getStreamLocatorFactory().getLocationStream("config:/" + MAINTENANCE_XML);
            }
        } catch (IOException e) {
            logger.warn("Failed to read config:/" + MAINTENANCE_XML + " file", e);
        }

        if (inputStream != null) {
            Document doc;

            try {
                doc = XMLUtil.loadDocumentFromInputStream(inputStream);
            } catch (Exception e) {
                logger.warn("Invalid config:/" + MAINTENANCE_XML + " file", e);
                deleteMaintenanceXml();
                return;
            }

            if (doc == null || doc.getDocumentElement() == null) {
                deleteMaintenanceXml();
                return;
            }

            getComponentData().getProperties().put("isMaintenanceMode", String.valueOf(true));

            if (logger.isTraceEnabled()) {
                logger.trace("(init) Is Maintenance Mode: " + true);
            }

            boolean isTemporary = "true".equals(doc.getDocumentElement().getAttribute("isTemporary"));

            if (isTemporary) {
                if (logger.isTraceEnabled()) {
                    logger.trace("(init) Is Maintenance Mode Temporary: " + isTemporary);
                }

                getComponentData().getProperties().put("isMaintenanceTemporary", String.valueOf(isTemporary));
            }

            String reason = XMLUtil.getNodeText(doc.getDocumentElement());

            if (StringTools.notEmpty(reason)) {
                if (logger.isTraceEnabled()) {
                    logger.trace("(init) Maintenance Mode Reason: " + reason);
                }

                getComponentData().getProperties().put("maintenanceReason", reason);
            }
        } else {
            if (logger.isTraceEnabled()) {
                logger.trace("(init) Is Maintenance Mode: " + false);
            }
        }
    }

    protected boolean isCurrentClusterNode() {
        // The node's identity is the system property portal.node.name, "default" when unset,
        // compared with this component's name.
        return this.getServerName().equals(System.getProperty("portal.node.name", "default"));
    }

    /**
     * @return Returns the startupVersion.
     */
    @Override
    public IServer getStartupVersion() {
        // Before init has built a snapshot, the live object stands in for it.
        return startupVersion != null ? startupVersion : this;
    }

    /**
     * Builds an anonymous Server over its own property map that holds frozen copies of the name,
     * listener settings and roles; its mutators do nothing or return false and its
     * getStartupVersion returns itself.
     */
    private IServer createServerVersion() {
        final Map<String, Object> properties = new HashMap<String, Object>();
        IServer server = new Server() {

            @Override
            public Map<String, Object> getProperties() throws PortalException {
                return properties;
            }

            @Override
            public String getServerName() {
                return (String) properties.get("name");
            }

            /**
                     * @see com.talrero.portal.system.cluster.IServer#getAssignedRoles()
                     */
            @Override
            public String[] getAssignedRoles() {
                return ListTools.stringToList(
                    (String) getProperty("roles")).toArray(new String[0]);
            }

            /**
                     * @see com.talrero.portal.system.cluster.IServer#setAssignedRoles(String[])
                     */
            @Override
            public void setAssignedRoles(String[] assignedRoles) throws PortalException {
            }

            /**
                     * @see com.talrero.portal.system.cluster.IServer#getStartupVersion()
                     */
            @Override
            public IServer getStartupVersion() {
                return this;
            }

            /**
                     * @see com.talrero.portal.system.cluster.IServer#addRole(String)
                     */
            @Override
            public boolean addRole(String roleName) throws PortalException {
                // startup server versions is no longer in cluster.
                return false;
            }

            /**
                     * @see com.talrero.portal.system.cluster.IServer#removeRole(String)
                     */
            @Override
            public boolean removeRole(String roleName) throws PortalException {
                // startup server versions is no longer in cluster.
                return false;
            }

            /**
                     * @see com.talrero.portal.system.cluster.IServer#setServerName(String)
                     */
            @Override
            public void setServerName(String serverName) throws PortalException {
                // not implemented
            }

            /**
                     * @see com.talrero.portal.system.cluster.IServer#shutdown()
                     */
            @Override
            public void shutdown() {
                // not implemented
            }

        };

        // The keys match what the inherited getters read through getProperty and getProperties, so
        // getHttpHost, getHttpPort and the rest work on the snapshot unchanged.
        properties.put("name", getServerName());
        properties.put("portal.http.host", getHttpHost());
        properties.put("portal.http.port", String.valueOf(getHttpPort()));
        properties.put("portal.https.host", getHttpsHost());
        properties.put("portal.https.port", String.valueOf(getHttpsPort()));
        properties.put("roles", ListTools.collectionToString(m_roleNames));

        return server;
    }

    /**
     * @return Returns the HTTPListener host.
     */
    @Override
    public String getHttpHost() {
        return (String) getProperty("portal.http.host");
    }

    /**
     * @return Returns the HTTPListener port.
     */
    @Override
    public int getHttpPort() {
        // Returns 0 when the property is missing or not a number.
        return StringTools.parseIntDef((String) getProperty("portal.http.port"), 0);
    }

    /**
     * @return Returns the HTTPSListener host.
     */
    @Override
    public String getHttpsHost() {
        return (String) getProperty("portal.https.host");
    }

    /**
     * @return Returns the HTTPSListener port.
     */
    @Override
    public int getHttpsPort() {
        return StringTools.parseIntDef((String) getProperty("portal.https.port"), 0);
    }

    /**
     * @see com.talrero.portal.system.cluster.IServer#setMaintenanceMode(boolean)
     */
    @Override
    public void setMaintenanceMode(boolean isMaintenanceMode) throws PortalException {
        // Turning the mode on this way stores no reason and marks it temporary.
        setMaintenanceMode(isMaintenanceMode, null, true);
    }

    /**
     * @see com.talrero.portal.system.cluster.IServer#setMaintenanceMode(boolean, String, boolean)
     */
    @Override
    public void setMaintenanceMode(boolean isMaintenanceMode, String reason, boolean isTemporary) throws PortalException {
        // e.g. portal library or portal library utilities are running outside full portal context
        if (System.getProperty("com.talrero.library.mode") != null) {
            return;
        }

        // Only the current node's maintenance state is held and persisted here, so changes for
        // other nodes are refused.
        if (!isCurrentClusterNode()) {
            throw new UnsupportedOperationException("Changing the maintenance mode is only allowed for the current cluster node");
        }

        if (reason != null) {
            // Trimming first means " x " and "x" count as the same reason in the comparison below.
            reason = reason.trim();
        }

        // Locking on this keeps the diff, the property updates and the file write of concurrent
        // calls from interleaving.
        synchronized (this) {
            // this diffMap contains the changed values so that they can broadcasted to cluster
            DifferenceMap diffMap = new DifferenceMap();

            // Only real changes enter the diff; an empty diff skips the property update, the file
            // and the event. Example: switching from off to on with reason "Upgrade" and
            // isTemporary true records isMaintenanceMode, isMaintenanceTemporary and
            // maintenanceReason.
            if (!EqualsUtil.areEqual(this.isMaintenanceMode(), isMaintenanceMode)) {
                diffMap.put("isMaintenanceMode", this.isMaintenanceMode(), isMaintenanceMode);
            }

            if (!EqualsUtil.areEqual(this.isMaintenanceTemporary(), isTemporary)) {
                diffMap.put("isMaintenanceTemporary", this.isMaintenanceTemporary(), isTemporary);
            }

            if (isMaintenanceMode) {
                if (!EqualsUtil.areEqual(this.getMaintenanceReason(), reason)) {
                    diffMap.put("maintenanceReason", this.getMaintenanceReason(), reason);
                }
            } // do not save any reason otherwise
            else {
                // Turning the mode off always drops a stored reason, whatever reason was passed.
                if (this.getMaintenanceReason() != null) {
                    diffMap.put("maintenanceReason", this.getMaintenanceReason(), null);
                }
            }

            if (!diffMap.isEmpty()) {
                try {
                    // The property map is updated before the file so the getters report the new
                    // state at once.
                    getComponentData().getProperties().put("isMaintenanceMode", String.valueOf(isMaintenanceMode));
                    if (isMaintenanceMode) {
                        getComponentData().getProperties().put("maintenanceReason", reason);
                        getComponentData().getProperties().put("isMaintenanceTemporary", String.valueOf(isTemporary));

                        Document document = XMLUtil.newDocument();
                        Element maintenanceElement = document.createElement("maintenance");
                        document.appendChild(maintenanceElement);
                        if (isTemporary) {
                            maintenanceElement.setAttribute("isTemporary", "true");
                        }

                        // An empty reason is written to the file as "Not Specified", while the
                        // property keeps the reason as passed.
                        reason = StringTools.notEmpty(reason) ? reason : "Not Specified";
                        Text reasonText = document.createTextNode(reason);
                        maintenanceElement.appendChild(reasonText);

                        String docStr = XMLUtil.toString(document);

                        if (StringTools.notEmpty(docStr)) {
                            Writer writer = null;
                            try {
                                if (DATA_VOLUME != null) {
                                    // On the data volume the bytes use the platform default
                                    // charset; the config location below writes with
                                    // StringTools.SYSTEM_ENCODING.
                                    Files.write(MAINTENANCE_XML_PATH, docStr.getBytes());
                                } else {
                                    writer = new OutputStreamWriter(FileUtil.getPersistentStream("config:/" + MAINTENANCE_XML), StringTools.SYSTEM_ENCODING);
                                    writer.write(docStr);
                                }
                            } finally {
                                // A writer exists only on the config-location path, and it is
                                // flushed and closed there even if writing failed.
                                if (writer != null) {
                                    writer.flush();
                                    writer.close();
                                }
                            }
                        }

                        this.logger.debug("Writing maintenance.xml: " + docStr + "\r\n isTemporary: " + isTemporary + "\r\n reason: " + reason);
                    } else {
                        getComponentData().getProperties().remove("maintenanceReason");
                        getComponentData().getProperties().remove("isMaintenanceTemporary");

                        // Removal covers both the config: location and a file written to the
                        // data volume.
                        deleteMaintenanceXml();
                    }

                    if (this.logger.isInfoEnabled()) {
                        this.logger.info(String.format("Updated Maintenance Mode (serverName: %s): \r\n%s", this.getServerName(), diffMap.toString()));
                    }

                    // Other nodes learn the changed values from this event, which is raised only
                    // after the local state was updated.
                    new ClusterSystemEvent(diffMap).raise();
                } catch (IOException e) {
                    // The IOException is only logged; by then the property map already holds the
                    // new state.
                    this.logger.error("Error setting maintenane mode", e);
                }
            }
        }
    }

    /**
     * Both possible locations are cleared, and any failure is logged rather than thrown, so
     * callers go on either way.
     */
    private void deleteMaintenanceXml() {
        try {
            String realLocation = FileUtil.getRealLocation("config:/" + MAINTENANCE_XML);

            if (StringTools.notEmpty(realLocation)) {
                logger.debug("Removing " + MAINTENANCE_XML);
                FileUtil.removeFile(realLocation);
            }

            if (MAINTENANCE_XML_PATH != null) {
                Files.deleteIfExists(MAINTENANCE_XML_PATH);
            }
        } catch (Exception e) {
            logger.error("Failed to remove " + MAINTENANCE_XML, e);
        }
    }

    @Override
    public boolean isMaintenanceMode() {
        // Nodes other than the current one always report no maintenance, no reason and not
        // temporary.
        if (!isCurrentClusterNode()) {
            return false;
        }

        return "true".equals(getProperty("isMaintenanceMode"));
    }

    /**
     * @see com.talrero.portal.system.cluster.IServer#getMaintenanceReason()
     */
    public String getMaintenanceReason() {
        if (!isCurrentClusterNode()) {
            return null;
        }

        return (String) getProperty("maintenanceReason");
    }

    /**
     * @see com.talrero.portal.system.cluster.IServer#isMaintenanceTemporary()
     */
    @Override
    public boolean isMaintenanceTemporary() {
        if (!isCurrentClusterNode()) {
            return false;
        }

        // A leftover isMaintenanceTemporary property counts only while maintenance mode is on.
        if (!isMaintenanceMode()) {
            return false;
        }

        return "true".equals(getProperty("isMaintenanceTemporary"));
    }

    /**
     * PortalException from the property map is logged and turned into null, so callers see a
     * missing property.
     */
    public Object getProperty(String name) {
        try {
            return (String) getProperties().get(name);
        } catch (PortalException pe) {
            logger.error("Eror while getting property:" + name, pe);
            return null;
        }
    }

    /**
     * @see com.talrero.portal.system.cluster.IServer#getServerName()
     */
    @Override
    public String getServerName() {
        return getComponentName();
    }

    /**
     * @see com.talrero.portal.system.cluster.IServer#getClusterProvider()
     */
    @Override
    public ClusterProvider getClusterProvider() {
        return (ClusterProvider) getComponentProvider();
    }

    /**
     * @see com.talrero.portal.system.cluster.IServer#setServerName(String)
     */
    public void setServerName(String serverName) throws PortalException {
        // A pending change is recorded only for a non-null, different name, but the name property
        // and XML attribute are written in every case, null included.
        if (serverName != null && !serverName.equals(getServerName())) {
            getClusterProvider().pendingPropertyChanges.put(new DifferenceEntry(
                    this.getServerName() + "." + "serverName",
                    this.getServerName(), serverName));
        }

        getComponentData().getProperties().put("name", serverName);

        if (xmlConfig) {
            getComponentData().getConfig().setAttribute("name", serverName);
        }
    }

    /**
     * @see com.talrero.portal.system.cluster.IServer#hasRole(String)
     */
    @Override
    public boolean hasRole(String roleName) {
        return m_roleNames.contains(roleName);
    }

    /**
     * @see com.talrero.portal.system.cluster.IServer#addRole(String)
     */
    @Override
    public boolean addRole(String roleName) throws PortalException {
        // The old role string is taken from a copy before the set changes, giving the pending
        // entry both values.
        String oldRoles = ListTools.collectionToString(new ArrayList<String>(m_roleNames));

        boolean added = m_roleNames.add(roleName);

        String newRoles = ListTools.collectionToString(m_roleNames);
        // The "roles" property is rewritten even when the role was already present.
        getComponentData().getProperties().put("roles", newRoles);

        // A pending change, the XML Role element and the dirty flag follow only an actual
        // addition.
        if (added) {
            getClusterProvider().pendingPropertyChanges.put(new DifferenceEntry(
                    this.getServerName() + "." + "roles",
                    oldRoles, newRoles));

            if (xmlConfig) {
                Element configElem = getComponentData().getConfig();
                Element roleElem = configElem.getOwnerDocument().createElement(ROLE_ELEMENT);
                roleElem.setAttribute(ROLE_NAME_ATTR, roleName);
                configElem.appendChild(roleElem);

                dirty = true;
            }
        }

        return added;
    }

    /**
     * @see com.talrero.portal.system.cluster.IServer#removeRole(String)
     */
    @Override
    public boolean removeRole(String roleName) throws PortalException {
        // Same steps as addRole, but removes the role and, in the XML case, only the first Role
        // element with that name.
        String oldRoles = ListTools.collectionToString(new ArrayList<String>(m_roleNames));

        boolean removed = m_roleNames.remove(roleName);

        String newRoles = ListTools.collectionToString(m_roleNames);
        getComponentData().getProperties().put("roles", newRoles);

        if (removed) {
            getClusterProvider().pendingPropertyChanges.put(new DifferenceEntry(
                    this.getServerName() + "." + "roles",
                    oldRoles, newRoles));

            if (xmlConfig) {
                Element configElem = getComponentData().getConfig();

                NodeIterator it = XMLUtil.selectNodeIterator(configElem,
                        XPATH_ROLE_LIST);
                Node node;
                for (node = it.nextNode(); node != null; node = it
                        .nextNode()) {
                    String name = ((Element) node).getAttribute(ROLE_NAME_ATTR);
                    if (roleName.equals(name)) {
                        node.getParentNode().removeChild(node);
                        break;
                    }
                }

                dirty = true;
            }
        }

        return removed;
    }

    /**
     * @see com.talrero.portal.system.cluster.IServer#getAssignedRoles()
     */
    @Override
    public String[] getAssignedRoles() {
        return m_roleNames.toArray(new String[m_roleNames.size()]);
    }

    /**
     * @see com.talrero.portal.system.cluster.IServer#setAssignedRoles(String[])
     */
    public void setAssignedRoles(String[] assignedRoles) throws PortalException {
        // addRole returns false without a pending entry for roles already held, and only old roles
        // missing from the new set are removed. Example: roles {a, b} and assigned [b, c] lead to
        // addRole(c) and removeRole(a).
        Set<String> oldRoles = new HashSet<String>(m_roleNames);
        Set<String> newRoles = new HashSet<String>(Arrays.asList(assignedRoles));

        // Add new roles
        for (String roleName : newRoles) {
            addRole(roleName);
        }
        // Remove obsolete roles
        for (String roleName : oldRoles) {
            if (!newRoles.contains(roleName)) {
                removeRole(roleName);
            }
        }
    }

    /**
     * Gets the element for the named listener.
     *
     * @param listenerName to get the listener properties element for.
     * @return a name property element, never <code>null</code>
     * @throws PortalException
     */
    private Element getListenerElement(String listenerName) throws PortalException {
        // Finds the Properties element whose name matches the listener, creating one under the
        // config element when none exists.
        String xpath = XPATH_PROPERTIES_LIST + "[@name='" + listenerName + "']";
        Element elem = (Element) XMLUtil.selectSingleNode(
                getComponentData().getConfig(), xpath);

        if (elem == null) {
            elem = (Element) XMLUtil.createElement(
                    getComponentData().getConfig(), XPATH_PROPERTIES_LIST);
            elem.setAttribute("name", listenerName);
        }

        return elem;
    }

    private void setListenerProperty(String listenerName, String property,
            String value) throws PortalException {
        // Properties are keyed "portal.<listener>.<property>", e.g. setHttpPort(8080) stores
        // portal.http.port="8080".
        String oldValue = (String) getComponentData().getProperties().get("portal." + listenerName + '.' + property);

        // The pending change is recorded only for a non-null value that differs, but the property
        // is written and the dirty flag set on every call.
        if ((value != null) && !value.equals(oldValue)) {
            getClusterProvider().pendingPropertyChanges.put(new DifferenceEntry(
                    this.getServerName() + "." + listenerName + '.' + property,
                    oldValue, value));
        }

        getComponentData().getProperties().put(
                "portal." + listenerName + '.' + property, value);

        if (xmlConfig) {
            getListenerElement(listenerName).setAttribute(property, value);
        }

        dirty = true;
    }

    /**
     * @see com.talrero.portal.system.cluster.IServer#setHttpHost(String)
     */
    @Override
    public void setHttpHost(String host) throws PortalException {
        setListenerProperty("http", "host", host);
    }

    /**
     * @see com.talrero.portal.system.cluster.IServer#setHttpPort(int)
     */
    public void setHttpPort(int port) throws PortalException {
        setListenerProperty("http", "port", String.valueOf(port));
    }

    /**
     * @see com.talrero.portal.system.cluster.IServer#setHttpsHost(String)
     */
    @Override
    public void setHttpsHost(String host) throws PortalException {
        setListenerProperty("https", "host", host);
    }

    /**
     * @see com.talrero.portal.system.cluster.IServer#setHttpsPort(int)
     */
    public void setHttpsPort(int port) throws PortalException {
        setListenerProperty("https", "port", String.valueOf(port));
    }

    public void setServerType(IServer.ServerType type) {
        this.type = type;
    }

    public Map<String, Object> getProperties() throws PortalException {
        // Before component data exists, an empty immutable map is returned so getProperty finds
        // nothing instead of failing.
        if (getComponentData() != null) {
            return getComponentData().getProperties();
        }

        return Collections.emptyMap();
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        try {
            // With properties present this prints name, roles and the property map; otherwise it
            // falls back to the base component's text.
            if (getComponentData() != null && getComponentData().getProperties() != null) {
                sb.append(getComponentName()).append(" ");
                sb.append(m_roleNames).append(" ");
                try {
                    sb.append(getComponentData().getProperties());
                } catch (PortalException e1) {
                    // ignored
                }
            } else {
                    sb.append(super.toString());
            }
        } catch (Exception e) {
            logger.error("Unable to get ComponentName", e);
        }
            return sb.toString();
    }

    @Override
    public Collection<IClusterRole> getRoles() {
        // Each role name becomes a lightweight view with no servers, properties or URI;
        // isServerInRole is true only for this node's own name.
        List<IClusterRole> roles = new ArrayList<IClusterRole>();

        for (String roleName : m_roleNames) {
            final String name = roleName;
            roles.add(new IClusterRole() {
                @Override
                public String getName() {
                    return name;
                }
                @Override
                public Collection<IServer> getServers() {
                    return Collections.EMPTY_LIST;
                }

                public boolean isServerInRole(String serverName) {
                    return Server.this.getComponentName().equals(serverName);
                }

                public Map<String, Object> getProperties() throws PortalException {
                    return new HashMap<String, Object>();
                }

                public Object getProperty(String name) throws PortalException {
                    return null;
                }

                public Collection<String> getPropertyNames() throws PortalException {
                    return Collections.emptyList();
                }

                public IURI getURI() throws PortalException {
                    return null;
                }
            });
        }
        return roles;
    }

    public Collection<IClusterRole> getRoles(String segmentName) {
        // The segment name is ignored; a node reports the same roles in every segment.
        return getRoles();
    }

    public Collection<ISegment> getSegments() {
        // Segments come from the cluster provider that owns this component.
        return ((IClusterProvider)getComponentProvider()).getSegments();
    }

    public ISegment getPrimarySegment() {
        return ((IClusterProvider)getComponentProvider()).getSegment();
    }

    @Override
    public ServerType getType() {
        return type;
    }
}
