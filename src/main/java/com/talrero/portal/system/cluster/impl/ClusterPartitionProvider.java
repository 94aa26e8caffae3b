package com.talrero.portal.system.cluster.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IInitializableComponentData;
import com.talrero.portal.system.cluster.IClusterPartitionProvider;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.portal.system.cluster.IPartition;
import com.talrero.portal.system.cluster.IServer;
import com.talrero.portal.system.impl.BaseProvider;
import com.talrero.portal.system.impl.SimpleComponentData;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.xml.XMLUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Provider of cluster partitions
 */
public class ClusterPartitionProvider extends BaseProvider implements IClusterPartitionProvider {
  /**
   * Default configuration
   */
  public static final String DEFAULT_CLUSTER_PARTITION_CONFIG = "config:/clusterPartitions.xml";
  /**
   * Constants
   */
  public static final String CLUSTER_PARTITIONS_TAG = "ClusterPartitions";
  /**
   * Constants
   */
  public static final String PARTITION_TAG = "Partition";
  /**
   * Constants
   */
  public static final String PARTITION_NAME_ATTRIBUTE = "name";
  /**
   * Constants
   */
  public static final String PARTITION_QUERY = "/" + CLUSTER_PARTITIONS_TAG + "/" + PARTITION_TAG;
  /**
   * The m_first partition name.
   */
  protected String m_firstPartitionName = null;
  /**
   * The m_last partition name.
   */
  protected String m_lastPartitionName = null;

  /**
   * Gets all partitions
   *
   * @return collection of {@link IPartition}
   */
  @Override
  public List<IPartition> getPartitions() {
    // Returns a snapshot copy, so later partition changes are not reflected and callers cannot
    // modify the registry.
    return Collections.unmodifiableList(new ArrayList<IPartition>((Collection) getComponents().values()));
  }

  /**
   * Gets partition by name
   *
   * @param partitionName partition name identifier
   * @return {@link IPartition} object
   */
  public IPartition getPartition(String partitionName) {
    return (IPartition) getComponent(partitionName);
  }

  /**
   * Gets the partition with server name.
   *
   * @param serverName
   * @return the partition with server name of type IPartition.
   */
  // [decision] if server does not belong to a partition, then a NULL is returned.
  @Override
  public IPartition getPartitionWithServerName(String serverName) {
    // Partitions are searched in registry order and the first match wins; a server in none yields
    // null.
    IPartition serverPartition = null;

    // Get list of partitions
    List<IPartition> partitions = getPartitions();

    // Look for the server
    for (IPartition partition : partitions) {
      if (partition.containsServer(serverName)) {
        serverPartition = partition;
        break;
      }
    }

    return serverPartition;
  }

  /**
   * Gets the first partition.
   *
   * @return the first partition
   */
  public IPartition getFirstPartition() {
    return getPartition(m_firstPartitionName);
  }

  /**
   * Gets the last partition.
   *
   * @return the last partition
   */
  @Override
  public IPartition getLastPartition() {
    return getPartition(m_lastPartitionName);
  }

  /**
   * Init.
   *
   * @param componentData the component data
   * @param phase the phase
   * @throws InitializationException the initialization exception
   */
  @Override
  public void init(IComponentData componentData, String phase) throws InitializationException {

    // Must run first: super.init builds the partition components that getLastPartition looks up
    // below.
    super.init(componentData, phase);
    NodeList nodeList;

    try {
      Element configInfo = componentData.getConfig();

      // Get the partition nodelist once only to find the first and last partition.
      nodeList = XMLUtil.selectNodeList(configInfo, getComponentQueryString());

      // Keep track of first partition
      m_firstPartitionName = getFirstPartitionName(nodeList);

      // Keep track of last partition
      m_lastPartitionName = getLastPartitionName(nodeList);

      // The last partition is essentially the remaining servers in the cluster list
      // that aren't already in the clusterPartitions.xml configuration.
      //
      // So make the last partition be everything in the cluster list without regard
      // to the whether or not the cluster is running.
      //
      IPartition lastPartition = getLastPartition();

      // With no Partition elements the last name is null and unlisted servers join no partition.
      if (lastPartition != null) {
        // Look up all existing servers in the cluster list, whether or not they
        // are running.  That's why we call getServers() vs. getActiveServers().
        IClusterProvider clusterProvider = this.getClusterProvider();

        List<IServer> servers = clusterProvider.getServers();

        for (IServer server : servers) {
          // If server in cluster list is NOT mentioned in the clusterPartitions.xml file,
          // then add it to the last partition.
          String serverName = server.getServerName();

          // Each call runs a fresh XPath query over the config, so this loop costs one query per
          // server.
          boolean isServerNameInPartitionsFile = isServerNameInConfig(serverName);

          if (!isServerNameInPartitionsFile) {
            lastPartition.addServer(server);
          }
        }
      }
    } catch (Exception exception) {
      throw new InitializationException(exception, 2);
    }
  }

  /**
   * Shutdown.
   */
  @Override
  public void shutdown() {
    m_firstPartitionName = null;
    m_lastPartitionName = null;
    super.shutdown();
  }

  /**
   * Inits the component.
   *
   * @param componentData the componentData
   * @param phase the phase
   * @return the component
   * @throws PortalException the portal exception
   * @throws InitializationException the initialization exception
   */
  @Override
  protected IComponent initComponent(IComponentData componentData, String phase)
      throws PortalException, InitializationException {
    // Points the provider config at the document root when a child comes from another document, so
    // the partition queries run from the root.
    if (getComponentData().getConfig().getOwnerDocument() != componentData.getConfig().getOwnerDocument()) {
      getComponentData().setConfig(componentData.getConfig().getOwnerDocument().getDocumentElement());
    }
    IComponent component = super.initComponent(componentData, phase);
    String key = component.getComponentName();
    // Removing first puts the key at the end of the insertion order if m_components keeps it; a
    // plain put would keep the old position.
    m_components.remove(key);
    m_components.put(key, component);
    // Tell the partition about it's cluster frontend, if it wants to know.
    if (component instanceof Partition) {
      ((Partition) component).setClusterFrontEndURL(getClusterProvider().getClusterFrontEndUrl());
    }
    return component;
  }

  /**
   * Creates the component data.
   *
   * @param initializableComponentData the initializable component data
   * @return the component data
   * @throws InitializationException the initialization exception
   */
  @Override
  protected IComponentData createComponentData(IInitializableComponentData initializableComponentData) throws InitializationException {
    IComponentData componentData = super.createComponentData(initializableComponentData);

    try {
      // Only Partition elements get the Partition class; other tags keep the class the base chose.
      if (initializableComponentData.getConfig().getTagName().equals(PARTITION_TAG)) {
        componentData.setComponentClassName(Partition.class.getName());
      }
    } catch (PortalException exception) {
      throw new InitializationException(exception, 2);
    }

    return componentData;
  }

  /**
   * Gets node collection based on configuration file
   *
   * @return collection of {@link Node} representing child components
   * @throws InitializationException
   * @throws PortalException
   */
  @Override
  protected Collection<Node> getRegistryBasedComponentCollection() throws InitializationException, PortalException {
    Collection<Node> collection = new ArrayList<Node>();
    IComponentData componentData = this.getComponentData();
    String configFile = componentData.getConfigFile();
    Element configInfo = null;
    if (StringTools.isEmpty(configFile)) {
      configInfo = componentData.getConfig();
    } else {
      // A configured file replaces the stored config so later isServerNameInConfig queries read
      // that file.
      configInfo = XMLUtil.loadDocument(configFile).getDocumentElement();
      componentData.setConfig(configInfo);
    }
    NodeList nodeList = XMLUtil.selectNodeList(configInfo, getComponentQueryString());
    if (nodeList != null) {
      int length = nodeList.getLength();
      for (int index = 0; index < length; index++) {
        Node node = nodeList.item(index);
        collection.add(node);
      }
    }
    return collection;
  }

  /**
   * Gets the cluster provider.
   *
   * @return the cluster provider
   */
  public ClusterProvider getClusterProvider() {
    return (ClusterProvider) getComponentProvider();
  }

  /**
   * Creates the partition.
   *
   * @return the partition
   */
  public IPartition createPartition() {
    IPartition partition = new Partition();
    Map<String, String> properties = new HashMap<>();
    properties.put(PARTITION_NAME_ATTRIBUTE, "");
    try {
      // The empty name gives an unnamed partition; an init failure is only printed and the
      // partition is still returned.
      partition.init(new SimpleComponentData(properties, this), "");
    } catch (InitializationException exception) {
      exception.printStackTrace();
    }

    partition.setComponentProvider(this);
    partition.getComponentData().setComponent(partition);

    return partition;
  }

  /**
   * Gets the component query string.
   *
   * @return the component query string
   */
  @Override
  public String getComponentQueryString() {
    return "/" + CLUSTER_PARTITIONS_TAG + "/" + PARTITION_TAG;
  }

  /**
   * Does not subscribe to any events.
   */
  @Override
  protected void initSubscriptions() {
  }

  /**
   * Checks if is server name in config.
   *
   * @param serverName the server name
   * @return true, if is server name in config
   * @throws Exception the exception
   */
  public boolean isServerNameInConfig(String serverName) throws Exception {
    boolean isInConfig = false;

    IComponentData componentData = this.getComponentData();
    Element configInfo = componentData.getConfig();
    if (configInfo != null) {
      // The server name is pasted into the XPath unescaped, so a name containing a double quote
      // breaks the query.
      String partitionWithServerQuery = "/" + CLUSTER_PARTITIONS_TAG + "/" + PARTITION_TAG + "[" + "Component" + "["
          + "@" + "name" + "=" + "\"" + serverName + "\"" + "]" + "]";

      NodeList nodeList = XMLUtil.selectNodeList(configInfo, partitionWithServerQuery);

      if (nodeList.getLength() > 0) {
        isInConfig = true;
      }
    }

    return isInConfig;
  }

  /**
   * Get the document element for the clusterpartitions.xml file.
   *
   * @return the document element containing the root node of the file
   */
  public static Element getDocumentElement() {
    return XMLUtil.loadDocument(DEFAULT_CLUSTER_PARTITION_CONFIG).getDocumentElement();
  }

  /**
   * Gets first partition name.
   *
   * @param nodeList given the list of partition tags #info (ONLY get names for Partitions, not Components)
   * @return name attribute of first partition node or {@code null}
   */
  protected static String getFirstPartitionName(NodeList nodeList) {

    String firstPartitionName = null;

    int length = nodeList.getLength();
    if (length > 0) { // make sure there are at least 1
      Node firstNode = nodeList.item(0);
      firstPartitionName = getPartitionNameAttribute(firstNode);
    }

    return firstPartitionName;
  }

  /**
   * Gets last partition name.
   *
   * @param nodeList given the list of partition tags #info (ONLY get names for Partitions, not Components)
   * @return name attribute of last partition node or {@code null}
   */
  protected static String getLastPartitionName(NodeList nodeList) {

    String lastPartitionName = null;

    int length = nodeList.getLength();
    if (length > 0) { // make sure there are at least 1
      Node lastNode = nodeList.item(length - 1);
      lastPartitionName = getPartitionNameAttribute(lastNode);
    }

    return lastPartitionName;
  }

  /**
   * Gets partition name attribute.
   *
   * @param partitionNode one partition node #info (ONLY for Partition node, Not COmponent)
   * @return name attribute of the partition node
   */
  protected static String getPartitionNameAttribute(Node partitionNode) {

    String name = null;

    if (partitionNode != null) {
      // Verify node name is of Partition node
      if (partitionNode.getNodeName().equals(PARTITION_TAG)) {
        Node attributeNode = partitionNode.getAttributes().getNamedItem(PARTITION_NAME_ATTRIBUTE);
        // A Partition without a name attribute yields null, which later lookups treat as no
        // partition.
        if (attributeNode != null) {
          name = attributeNode.getNodeValue();
        }
      }
    }

    return name;
  }

  /**
   * For the given server name, get the partition name.
   *
   * @param serverName
   * @return the partition with server name
   */
  public static String getPartitionNameWithServerName(String serverName) {

    String partitionName = null;

    if (StringTools.notEmpty(serverName)) {
      Element configInfo = getDocumentElement();

      // Return the Partition nodes which contain a Component having a name equal to the given value.
      String partitionWithServerQuery = "/" + CLUSTER_PARTITIONS_TAG + "/" + PARTITION_TAG + "[" + "Component" + "[" + "@"
          + "name" + "=" + "\"" + serverName + "\"" + "]" + "]";

      NodeList nodeList = XMLUtil.selectNodeList(configInfo, partitionWithServerQuery);

      // Do one of the following, depending on how many nodes were returned from the Partition/server query.
      if (nodeList.getLength() > 0) {
        // A server listed in several partitions belongs to the first one in document order.
        Node node = nodeList.item(0); // use first node only
        partitionName = getPartitionNameAttribute(node);

      } else { // Server is not in config file, so it's a recently added server (not discovered yet), return the last
               // Partition name if any
        nodeList = XMLUtil.selectNodeList(configInfo, "/" + CLUSTER_PARTITIONS_TAG + "/" + PARTITION_TAG);
        partitionName = getLastPartitionName(nodeList);
      }

      if (StringTools.notEmpty(partitionName)) {
        // Handle invalid format value like " mws".
        partitionName = partitionName.replace(" ", "");
      }
    }

    // Null for an empty server name or when the file has no Partition elements.
    return partitionName;
  }
}
