package com.talrero.portal.system.cluster.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.system.BaseComponent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.cluster.IPartition;
import com.talrero.portal.system.cluster.IServer;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.xml.XMLUtil;

import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class represents Partition container as per config.
 * It describes complete settings about partition configuration
 * and provides interfaces to expose partition information like
 * portlets, applications assigned to the partition.
 */
public class Partition
        extends BaseComponent
        implements IPartition
{
    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Constant represents default partition name
     */
    public static final String DEFAULT_PARTITION_NAME = "default";

       /**
        * Constant represents frontEnd url attribute name.
        */
    public static final String PARTITION_FRONT_END_URL_ATTRIBUTE = "frontEndUrl";
    
       /**
        * Constant represents component (server) tag name
        */
    public static final String SERVER_TAG = "Component";
    
    /**
    *    Constant represents attribute 'name'.
    */
    public static final String SERVER_NAME_ATTRIBUTE = "name";
    
    /**
     * Member representing the full query used to find the server settings.
     */
    public static final String SERVER_QUERY =
    "/ClusterPartitions/Partition/" + SERVER_TAG;

    /**
     * Cluster front end url
     */
    private URL clusterFrontEndUrl = null;
    
    /**
     * Members representing servers related to this Partition
     */
    private Map<String,IServer> m_servers = new HashMap<String,IServer>();

    /**
     * Filled by loadPartitionPortletsInfo: each key is a portlet key, or its part before the last
     * "___"; the value is null for a key without "___", otherwise a map from the rest of the key
     * to its portlet value. Stays null if no portlet file was loaded.
     */
    Map<String, Map<String, String>> partitionApplications = null;
    private String partitionPortletFile = null;
    /**
     * Filled from the partition portlet file with case-insensitive keys; null means no file was
     * loaded, so every portlet falls back to enabledByDefault.
     */
    Map<String, String> partitionPortlets = null;
    /**
     * Stored inverted from the phase attribute "initFileComponentsEnabled": a true attribute makes
     * this false.
     */
    private boolean enabledByDefault = true;

    public String getPartitionName()
    {
        String partitionName = this.getComponentName();
        // Spaces are removed so the name can match the partition name attribute in the cluster
        // config and build a phase file name; "My Part" becomes "MyPart".
        partitionName = partitionName.replace(" ", "");
        return partitionName;
    }
    
    /**
     * @return Portlet container front end url associated with this partition.
     */
    @Override
    public URL getFrontEndURL() throws Exception
    {
        URL frontEndURL = null;
        // A partition-level frontEndUrl overrides the cluster-wide one; a malformed value throws
        // MalformedURLException to the caller.
        String frontEndURLString = (String)this.getProperty(PARTITION_FRONT_END_URL_ATTRIBUTE);
        if(frontEndURLString == null)
        {
            frontEndURL = this.clusterFrontEndUrl;
        }
        else
        {
            frontEndURL = new URL(frontEndURLString);
        }
        return frontEndURL;
    }

    /**
     * @return Defaluted ClusterProvider front end url.
     */
    public URL getClusterFrontEndURL()
    {
        return this.clusterFrontEndUrl;
    }
    
    /**
     * @param clusterFrontEndUrl Defaluted ClusterProvider front end url.
     */
    public void setClusterFrontEndURL(URL clusterFrontEndUrl)
    {
        this.clusterFrontEndUrl = clusterFrontEndUrl;
    }
    
    
    /**
     * @see IPartition#addServer(IServer)
     */
    @Override
    public void addServer(IServer server)
    {
        // The first server registered under a name is kept; a later server with the same name is
        // ignored. init, by contrast, overwrites by name.
        boolean containsServer = m_servers.containsKey(
                                                server.getServerName());
        if(!containsServer)
        {
            this.m_servers.put(server.getServerName(),
                            server);
        }
    }

    /**
     * Returns the server of this partition with the given name, or null.
     */
    public IServer getServer(String serverName)
    {
        return m_servers.get(serverName);
    }


    /**
     * Returns all servers of this partition.
     */
    public Collection<IServer> getServers()
    {
        // This is a live view of the internal map, not a copy.
        return m_servers.values();
    }

    /**
     * @see IPartition#containsServer(String)
     */
    @Override
    public boolean containsServer(String serverName)
    {
        return this.m_servers.containsKey(serverName);
    }

    /**
     * Returns the number of servers of this partition.
     */
    public int getNumberServers()
    {
        return m_servers.size();
    }

    /**
     * Returns whether portlets are enabled unless listed otherwise.
     */
    public boolean isEnabledByDefault()
    {
        return this.enabledByDefault;
    }

    /**
     * Sets whether portlets are enabled unless listed otherwise.
     */
    public void setEnabledByDefault(boolean enabled)
    {
        this.enabledByDefault = enabled;
    }

    /**
     * Returns the number of portlets listed in the partition portlet file.
     */
    public int getNumberManagedPortlets()
    {
        int managedPortlets = 0;
        if (partitionPortlets != null) {
            managedPortlets = partitionPortlets.size();
        }
        return managedPortlets;
    }

    /**
     * Returns whether the given portlet type is enabled in this partition.
     */
    public boolean isPortletEnabled(String portletTypeName)
    {
        // A portlet is enabled when it is "+", disabled when it is "-", and gets the opposite of
        // the default when it is listed with any other or an empty value. An unlisted portlet, or
        // no file at all, gets the default. With enabledByDefault true, "a=" disables a, "a=+"
        // enables it, and an absent "b" stays enabled.
        boolean isEnabled = this.enabledByDefault;
        boolean isPortletManaged = false;
        boolean isPortletValueSpecified = false;
        if (partitionPortlets != null)
        {
            if (partitionPortlets.containsKey(portletTypeName))
            {
                isPortletManaged = true;
                String portletValue = partitionPortlets.get(portletTypeName);

                if (StringTools.notEmpty(portletValue))
                {
                    isPortletValueSpecified = true;
                    if(portletValue.equals("+"))
                    {
                        isEnabled = true;
                    }
                    else if (portletValue.equals("-"))
                    {
                        isEnabled = false;
                    }
                    else
                    {
                        // An unknown value counts as listed without a value, so it inverts the
                        // default.
                        isPortletValueSpecified = false;
                    }
                }
            }
        }
        // Listing a portlet without "+" or "-" flips the default, so a plain list of names works
        // as an exception list.
        if (isPortletManaged && !isPortletValueSpecified) {
            isEnabled = !this.enabledByDefault;
        }
        return isEnabled;
    }

    /**
    * @see com.talrero.portal.system.IComponent#init
    */
    @Override
    public void init( IComponentData componentData,
                        String phase )
                throws InitializationException {
        // The base init runs first so that getComponentName, and with it getPartitionName, are set
        // before the partition name is matched below.
        super.init( componentData, phase );

        try
        {
            // Extract relevant information.
            Element configInfo = componentData.getConfig();
            NodeList nodeList = null;

            if (configInfo != null) {
                // Create the node list of server nodes using the information
                // in the config file.  This method should want to catch this
                // exception and throw an InitializationException.
                nodeList = XMLUtil.selectNodeList(configInfo,
                        getServerQueryString() );
            }

            // The query returns Component nodes of every partition, so each is checked for a
            // parent named "Partition" whose name equals this partition.
            if (nodeList != null) {
                int nodeListLength = nodeList.getLength();
                // Resolved once before the loop; a null provider throws inside the loop and is
                // wrapped below.
                ClusterProvider clusterProvider = getClusterProvider();
                // For each node in the node-list, inspect it for instances of
                // servers and add them to the internal map.
                for( int i=0; i<nodeListLength; i++ ) {
                    Node node = nodeList.item( i );
                    String nodeName = node.getNodeName();
                    // Only process Server nodes (Really Components).
                    if( nodeName.equals( SERVER_TAG ) )
                    {
                        Node partitionNode = node.getParentNode();
                        if (partitionNode != null && partitionNode.getNodeName().equals("Partition"))
                        {
                            Node partitionNameNode = partitionNode.getAttributes().getNamedItem("name");
                            // A Partition element without a name attribute throws
                            // NullPointerException here, which is wrapped as an
                            // InitializationException.
                            String name = partitionNameNode.getNodeValue();
                            // match partition parent node with this partition name
                            if (name.equals(this.getPartitionName()))
                            {
                                Node nameNode =
                                    node.getAttributes().getNamedItem(
                                            SERVER_NAME_ATTRIBUTE );
                                if( nameNode != null )
                                {
                                    String serverName = nameNode.getNodeValue();

                                    IServer server = clusterProvider.getServer(serverName);
                                    // Put unconditionally, so a duplicate server name keeps the
                                    // last entry and a server unknown to the provider may be
                                    // stored as whatever getServer returns.
                                    this.m_servers.put(serverName, server);
                                }
                            }
                        }

                    }
                }
            }

            // Load phase config file for partition
            loadPartitionPhaseInfo();
        }
        catch( Exception e )
        {
            // Any failure, including missing phase files or bad XML, aborts init with one wrapped
            // exception.
            throw new InitializationException(e, 2);
        }
    }

    /**
     * Call this method to load phase initialization file.
     * @throws Exception
     */
    protected void loadPartitionPhaseInfo() throws Exception {
        String partitionName = this.getPartitionName();
        // With an empty name nothing is loaded and all portlets keep the default.
        if (StringTools.notEmpty(partitionName))
        {
            String phaseProviderFile = null;
            // load default phase provider file
            if (partitionName.equals(DEFAULT_PARTITION_NAME)) {
                phaseProviderFile = "phaseProvider.xml";
            }
            // load partition based phase provider file
            else {
                // The "default" partition uses phaseProvider.xml; partition "east" reads
                // eastPhaseProvider.xml.
                phaseProviderFile = partitionName + "PhaseProvider.xml";
            }
            String phaseConfig = "config:/" + phaseProviderFile;
            Element configInfo =
                    XMLUtil.loadDocument(phaseConfig).getDocumentElement();
            if (configInfo != null) {
                String phaseInfoQuery = "/Phases/Phase[@name=\"CoreServices\"]/PhaseInfo[@name=\"portlet\"]";
                // Create the node list of phase info nodes using the information
                // in the config file.  This method should want to catch this
                // exception and throw an InitializationException.
                NodeList nodeList = XMLUtil.selectNodeList(configInfo, phaseInfoQuery);
                // Only the first matching PhaseInfo is used; further matches are ignored.
                if (nodeList.getLength() > 0) {
                    Node node = nodeList.item( 0 );
                    String nodeName = node.getNodeName();
                    // Only process PhaseInfo nodes.
                    if( nodeName.equals( "PhaseInfo" ) ) {
                        String phaseInfoAttrName = "initFile";
                        Node phaseInfoAttrNode =
                            node.getAttributes().getNamedItem(phaseInfoAttrName);
                        if( phaseInfoAttrNode != null )
                        {
                            partitionPortletFile = phaseInfoAttrNode.getNodeValue();

                            // The portlet file is read before the enablement flag is set;
                            // isPortletEnabled reads both at call time, so the order does not
                            // change its results.
                            loadPartitionPortletsInfo(partitionPortletFile);
                        }
                        phaseInfoAttrName = "initFileComponentsEnabled";
                        phaseInfoAttrNode =
                            node.getAttributes().getNamedItem(phaseInfoAttrName);
                        if( phaseInfoAttrNode != null )
                        {
                            this.enabledByDefault =
                                !Boolean.parseBoolean(phaseInfoAttrNode.getNodeValue());
                        }
                    }
                }
            }
        }
    }
    
    /**
     * @param partitionPortletFile
     * @throws Exception
     */
    protected void loadPartitionPortletsInfo(String partitionPortletFile) throws Exception {
        Properties props = new Properties();
        // The properties format decides the parsing: "#" comments, "=" or ":" separators, and the
        // last of duplicate keys wins before case folding.
        props.load(FileUtil.getInputStream(partitionPortletFile));

        // Keys are case-insensitive, so "MyPortlet" and "myportlet" are one entry; the map lookup
        // picks which original entry survives.
        partitionPortlets = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        for (String name : props.stringPropertyNames()) {
            partitionPortlets.put(name, props.getProperty(name));
        }

        partitionApplications =
            new TreeMap<String, Map<String, String>>(String.CASE_INSENSITIVE_ORDER);
        Set<String> keySet = partitionPortlets.keySet();
        for (Iterator<String> it = keySet.iterator(); it.hasNext();)
        {
            Object o = it.next();
            if (o instanceof String) {
                String key = (String)o;
                // The last "___" splits an application from its portlet: "app___sub___p" becomes
                // application "app___sub" and portlet "p".
                int index = key.lastIndexOf("___");

                // No subKeys
                if (index == -1) {
                    // A key without "___" registers an application with a null value unless a
                    // sub-map already exists; when the sub-map is created later for that name, the
                    // null is replaced.
                    if (!partitionApplications.containsKey(key)) {
                        partitionApplications.put(key, null);
                    }
                }
                else {
                    String partitinApplication = key.substring(0, index);
                    Object existingEntry = partitionApplications.get(partitinApplication);
                    Map<String, String> subEntry = null;
                    // Null covers both an absent key and one stored as null by a plain key, so a
                    // plain entry is replaced by a new sub-map.
                    if (existingEntry == null) {
                        subEntry =
                            new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
                        partitionApplications.put(partitinApplication, subEntry);
                    }
                    else if (existingEntry instanceof Map<?,?>) {
                        subEntry = partitionApplications.get(partitinApplication);
                    }
                    if (subEntry != null)
                    {
                        int subIndex = index + 3;
                        String subKey;
                        // A key ending in "___", such as "app___", creates an empty sub-map but
                        // adds no portlet.
                        if (subIndex < key.length()) {
                            subKey = key.substring(subIndex);
                        }
                        else {
                            continue;
                        }
                        // No duplicate portlet
                        if (!subEntry.containsKey(subKey)) {
                            subEntry.put(subKey, partitionPortlets.get(key));
                        }
                    }
                }
            }
        }
            
    }

    /**
     * Returns the component provider of this partition as a ClusterPartitionProvider.
     */
    public ClusterPartitionProvider getClusterPartitionProvider() {
        return (ClusterPartitionProvider)getComponentProvider();
    }
    
    /**
     * This utility method is used internally by this object's methods to
     * retrieve its ClusterProvider.
     * In most cases this will return a valid ClusterProvider.  If,
     * for some reason it was started up and configured outside of the
     * init/startup methods this may return null and cause problems.
     */
    public ClusterProvider getClusterProvider() {
        // Assumes a chain of providers: this partition's provider is a ClusterPartitionProvider
        // whose own provider is a ClusterProvider; otherwise a ClassCastException or
        // NullPointerException follows.
        return (ClusterProvider)getClusterPartitionProvider().
                    getComponentProvider();
    }
    
    /**
     * Call this method to get the string to query for the server information.
     */
    public String getServerQueryString() {
        return SERVER_QUERY;
    }
    
    /**
     * Returns the component properties, or an empty map if there is no component data.
     */
    public Map<String, Object> getProperties() throws PortalException {
        Map<String, Object> props = null;
        if (this.getComponentData() != null) {
            props = this.getComponentData().getProperties();
        } else {
            // Returns an immutable empty map when there is no component data, so callers must not
            // add to it.
            props = Collections.emptyMap();
        }
        return props;
    }
    
    /**
     * Convenience method for getting property value.
     *
     * @param name         property name to lookup the value for
     * @return property    property value
     */
    public Object getProperty(String name) {
        String prop = null;
        try {
            // A non-String property value throws ClassCastException here; it is not caught.
            prop = (String)getProperties().get(name);
        } catch (PortalException e) {
            logger.error(e.getMessage(), e);
            prop = null;
        }
        return prop;
    }
}
