/*
 * Maintains this node's view of the cluster configuration, which is held as an XML document
 * (config:/cluster.xml by default): the servers, the cluster id, the front-end URL and secure
 * port, the JNDI provider URL and the root context path. init loads the document, indexes each
 * enabled server component into a name-to-server map, and reads the cluster-wide attributes. It
 * can also register the local node from cluster.node.properties under a cluster lock, validate the
 * result and check that the local http and https ports are free. Setters edit the in-memory DOM
 * and queue DifferenceEntry records; persistConfigFile writes the DOM back and then raises those
 * records as a ClusterSystemEvent, which other nodes handle in onSynchronousEvent. Several values
 * are also published as system properties (cluster id, JMS client id, RNAME) for use outside this
 * provider.
 */
package com.talrero.portal.system.cluster.impl;

import com.zallador.mws.osgi.MWSServiceHelper;
import com.talrero.caf.common.ListTools;
import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.event.system.IClusterSystemEvent;
import com.talrero.portal.event.system.impl.ClusterSystemEvent;
import com.talrero.portal.service.meta2.impl.MetaContext;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.impl.ThingID;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.IInitializableComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterPartitionProvider;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.portal.system.cluster.IClusterRole;
import com.talrero.portal.system.cluster.IPartition;
import com.talrero.portal.system.cluster.ISegment;
import com.talrero.portal.system.cluster.IServer;
import com.talrero.portal.system.impl.BaseProvider;
import com.talrero.portal.system.impl.BuildVersion;
import com.talrero.portal.system.impl.InitComponentData;
import com.talrero.portal.system.impl.SimpleComponentData;
import com.talrero.portal.system.init.IPhase;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.lock.IClusterLock;
import com.talrero.portal.system.lock.IClusterLockingService;
import com.talrero.portal.system.lock.impl.ClusterLockingService;
import com.talrero.rtl.event.DeliveryService;
import com.talrero.rtl.event.ecs.ECS;
import com.talrero.rtl.event.ecs.IEventContainerSupport;
import com.talrero.rtl.msg.jms.JMSProvider;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.PathUtil;
import com.talrero.rtl.util.obj.DifferenceEntry;
import com.talrero.rtl.util.obj.DifferenceMap;
import com.talrero.rtl.util.runtime.RuntimeUtil;
import com.talrero.rtl.util.xml.XMLUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.BindException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Random;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@Component(
		service = {
				IClusterProvider.class,
				IComponentProvider.class
		},
		property = {
				"name:String=cluster",
				"configFile:String=config:/cluster.xml"
		},
		immediate = true)
public class ClusterProvider extends BaseProvider
		implements IClusterProvider, IClusterSystemEvent.ISynchronousListener {
	
	// Per-instance logger; its category is the runtime class, so subclasses log under their own
	// name.
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	
	// Node description read by registerLocalClusterNode; a sibling file with a ".bak" suffix is
	// tried when this one is absent, and isClusterNodeInitialization reports whether this one can
	// be found.
	private static final String CLUSTER_NODE_PROPERTIES = "config:/cluster.node.properties";
	// Classpath copy of the node description, used only in the TE library mode when neither the
	// file nor its .bak copy exists.
	private static final String IS_CLUSTER_NODE_PROPERTIES = "class:/mws-config/cluster.node.properties";
	
	private static final String CLUSTER_ID_XML_KEY = "clusterId";
	// System property that initCluster fills with the cluster id so code outside this provider can
	// read it.
	public static final String CLUSTER_ID_PROP_KEY = "com.zallador.clusteclusterId";
	
	// System property naming the local node; lookups fall back to DEFAULT_SERVER_NAME or to the
	// name in the node properties file.
	public static final String SERVER_NAME_KEY = "portal.node.name";
	public static final String DEFAULT_SERVER_NAME = "default";
	
	public static final String CLUSTER_ENABLED_ATTR = "clusterEnabled"; 
	public static final String JNDI_PROVIDER_URL = "jndiProviderUrl";
	public static final String MWS_ROOT_CONTEXT = "contextPath";
	
	public static final String CLUSTER_TAG = "Cluster";
	public static final String SERVERS_CATEGORY = "servers";
	public static final String SEGMENTS_CATEGORY = "segments";
	
	// Selects every enabled Component in any Category of the cluster document;
	// getComponentQueryString hands it to the base provider.
	public static final String CLUSTER_QUERY = "/Cluster/Category/Component[@enabled='true']";
			
	private static final String XPATH_SEGMENTS_CATEGORY = "/Cluster/Category[@name='segments']";
	private static final String XPATH_SERVERS_CATEGORY = "/Cluster/Category[@name='servers']";	
	// Format pattern taking a server name, used to find that node's entry in the servers category.
	private static final String CLUSTER_NODE_QUERY = "/Cluster/Category[@name='servers']/Component[@name='%s']"; 
	
	// Written as the https port of new servers when none is given; the port checks in init skip
	// any port of zero or less.
	private static final String DISABLED_PORT = "0"; 
	private static final String DEF_HTTP_PORT = "8585";
	private static final String LOCALHOST = "localhost";
	
	// Entry for the node this JVM runs as; null until validateConfiguration or the non-OSGi path
	// of init looks it up by name.
	private IServer m_server = null;
	// Servers keyed by component name; getServer, getServers and the rebuild in
	// reloadClusterServers synchronize on this map.
	private Map<String, IServer> m_servers = new HashMap<String, IServer>(); 
	private String m_jndiProviderUrl = null;
	
	private String m_clusterId;
	private IClusterPartitionProvider m_clusterPartitionProvider = null;
	
	private static final String FRONTENDURL_ATTR = "frontEndUrl";
	private static final String FRONTENDSECUREPORT_ATTR = "frontEndSecurePort";
	private static final String DEPLOYMENT_SYMMETRICAL_ATTR = "deploymentSymmetrical";
	public static final String FRONTENDURL_PROPERTY = IClusterProvider.class.getName() + "." + FRONTENDURL_ATTR;
	public static final String FRONTENDSECUREPORT_PROPERTY = IClusterProvider.class.getName() + "." + FRONTENDSECUREPORT_ATTR;
	public static final String DEPLOYMENT_SYMMETRICAL_PROPERTY = IClusterProvider.class.getName() + "." + DEPLOYMENT_SYMMETRICAL_ATTR;
	public static final String NODES_PROPERTY = IClusterProvider.class.getName() + ".nodes";
	
	private URL m_frontEndUrl;
	private URL frontEndSecureUrl;
	// -1 means no secure port; validateConfiguration and registerLocalClusterNode fill it from a
	// server's https port while it is still unset.
	private int frontEndSecurePort = -1;
	private String localHostCanonicalHostName;
	private boolean deploymentSymmetrical = false;
	private boolean useDBJms = false;
	
	// Changes made by the setters since the last write; persistConfigFile raises them as one
	// ClusterSystemEvent and then clears them.
	DifferenceMap pendingPropertyChanges = new DifferenceMap();
	
	// Old segment model kept for the deprecated segment API; when both m_segment and m_segments
	// are non-null at the start of the migration check in init, migrateConfig runs.
	@Deprecated
	private ISegment m_segment = null;
	@Deprecated
	private Map<String, ISegment> m_segments = null;
	private boolean subscribed = false;
	private String m_rootContextPath = "";

	// Outcome of the last registerLocalClusterNode call made from init; true only when this node
	// was newly added to the document then.
	boolean hasRegisteredLocalNode = false;
	// Containerization recorded in the document's "container" attribute; init refuses to start
	// when it differs from PortalSystem.isContainer().
	private boolean container;

	// Dynamic, optional reference: while an event system is bound the provider sits in the static
	// synchronous listener list, so cluster changes from other nodes reach onSynchronousEvent; a
	// null argument removes it instead.
	@Reference(
           policy = ReferencePolicy.DYNAMIC,
           cardinality = ReferenceCardinality.OPTIONAL
	)
	protected void bindEventSystem(IEventContainerSupport eventSystem) {
		if(logger.isTraceEnabled())
			logger.trace("Bound IEventContainerSupport");
		// Bind event listener
		if (eventSystem == null) {
			IClusterSystemEvent.SynchronousListeners.remove(this);
		} else {
			IClusterSystemEvent.SynchronousListeners.add(this);
		}
	}

	// Leaves the listener list when the event system goes away, so no further events reach this
	// instance.
	protected void unbindEventSystem(IEventContainerSupport eventSystem) {
		IClusterSystemEvent.SynchronousListeners.remove(this);
	}
	
	// As a mandatory reference this makes declarative services activate the component only once a
	// locking service is present; the instance is not kept, and registerLocalClusterNode obtains
	// one itself.
	@Reference
	protected void bindClusterLockingService(IClusterLockingService lockingservice) {
		if(logger.isTraceEnabled())
			logger.trace("Bound IClusterLockingService");
	}

	@Override
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException {
		super.activate(config, true, false);
	}
	
	@Override
	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}
	
	// Re-reads the JNDI provider URL straight from the configured file, not from the in-memory
	// document, and republishes it through the RNAME system property. Returns true when the value
	// is unchanged or was updated, false when the attribute is null, the file path is empty or
	// loading fails; neither the document nor the file is modified.
	public boolean reloadJNDIProviderURL() {
		try {
			String configFile = getComponentData().getConfigFile();
			if(StringTools.notEmpty(configFile)) {
				Element configInfo = XMLUtil.loadDocument(configFile).getDocumentElement();
				String newProvUrl = configInfo.getAttribute(JNDI_PROVIDER_URL);
				if(newProvUrl != null){
					if(newProvUrl.equals(m_jndiProviderUrl)){
						logger.warn("UM reload invoked, but URL is the same");
						return true;
					}
					m_jndiProviderUrl = newProvUrl;
					updateJNDIProviderURL();
					return true;
				}
				else{
					logger.error("Failed to reload UM. UM url is null");
					return false;
				}
			}
		} catch (Exception e) {
			logger.error("Failed to reload UM URL", e);
			return false;
		}
		logger.error("Failed to reload UM URL.Path to cluster.xml is empty.");
		return false;
	}

	// Supplies the component elements: when a config file is set it is reloaded and becomes the
	// component data's config, so later edits and persistConfigFile work on that fresh document;
	// otherwise the config already held is queried.
	@Override
	protected Collection getRegistryBasedComponentCollection() throws InitializationException, PortalException {
		Element configInfo = null;
		IComponentData componentData = getComponentData();
		String configFile = componentData.getConfigFile();
		if(!StringTools.isEmpty(configFile)) {
			configInfo = XMLUtil.loadDocument(configFile).getDocumentElement();
			getComponentData().setConfig(configInfo);
		} else {
			configInfo = getComponentData().getConfig();
		}

		NodeList nodeList = XMLUtil.selectNodeList(configInfo, getComponentQueryString());
		if (nodeList == null) {
			return new ArrayList();
		}
		List collection = new ArrayList();
		int length = nodeList.getLength();
		// Copies the DOM NodeList into a plain list; no matches give an empty collection, not
		// null.
		for (int index = 0; index < length; ++index) {
			collection.add(nodeList.item(index));
		}
		return collection;
	}

	// Rebuilds all cluster state for a phase. The server map, component map and partition provider
	// are reset first so super.init repopulates them from the document. The later steps depend on
	// their order: the host name must be resolved before initJMSClientID uses it, and the DB JMS
	// flag and JNDI URL must be read before initCluster decides whether to pass the cluster id to
	// DeliveryService.
	public void init(IComponentData data, String phase) throws InitializationException {
		m_servers.clear();
		super.m_components = null;
		m_clusterPartitionProvider = null;
		super.init(data, phase);
		
		// Initialize jndi, jms and cluster info using cluster.xml; failures here are only logged
		try {
			try {
				// Resolved here once and reused for the front-end URL, new node hosts, the JMS
				// client id and the JCR bind address.
				localHostCanonicalHostName = InetAddress.getLocalHost().getCanonicalHostName();
			} catch (UnknownHostException uhe) {
				logger.warn(uhe.getMessage()); 
				// Fall back to localhost when the local host name cannot be resolved
				localHostCanonicalHostName = LOCALHOST; 
			}
			initJMSClientID();
			m_jndiProviderUrl = data.getConfig().getAttribute(JNDI_PROVIDER_URL);
			loadDBJMSflag(data);
			initCluster(data);
			updateJNDIProviderURL();
			// True when cluster.node.properties can be found in the config location; handed on to
			// BuildVersion.
			boolean clusterNodeInitialization = isClusterNodeInitialization();
			BuildVersion.setClusterNodeInitialization( clusterNodeInitialization );
			m_rootContextPath = data.getConfig().getAttribute(MWS_ROOT_CONTEXT);
			// Ensures a leading slash, so an attribute of "portal" becomes "/portal"; an empty
			// value stays empty.
			if(m_rootContextPath.length() > 0 && m_rootContextPath.charAt(0) != '/') m_rootContextPath = "/" + m_rootContextPath;
		} catch (Exception e) {
			logger.warn(e.getMessage(), e);
		}

		// Reset on every init; only setDeploymentSymmetrical sets it again.
		deploymentSymmetrical = false;
		// Segment entries seen while loading components mean the document still uses the segment
		// layout, which is converted before roles or the front-end URL are used.
		boolean migration = m_segments != null && m_segment != null;
		
		// Example for the check below: a document first written by a containerized node stores
		// container="true", so a later non-containerized node fails here; a document without the
		// attribute counts as non-containerized.
		try {
			// A node's containerization must match the one recorded for the cluster
			if (container != PortalSystem.isContainer()) throw new Exception(String.format("Cannot register a %scontainerized MWS node in a %scontainerized MWS cluster",
					PortalSystem.isContainer() ? "" : "non-", container ? "" : "non-"));

			if (migration) {
				migrateConfig();
			} else {
				String furl = getComponentData().getConfig().getAttribute(FRONTENDURL_ATTR);
				furl = furl.replace(LOCALHOST, localHostCanonicalHostName);
				if (!StringTools.isEmpty(furl)) {
					m_frontEndUrl = new URL(furl);
					m_segment = new FakeSegment();
				}
				String fsp = getComponentData().getConfig().getAttribute(FRONTENDSECUREPORT_ATTR);
				// A missing or non-numeric attribute keeps the current value, which is -1 after a
				// fresh start or shutdown.
				frontEndSecurePort = StringTools.parseIntDef(fsp, frontEndSecurePort); 
			}
			
			// The local node is registered and validated only when the bootstrap flag is set
			String flag = System.getProperty("bootstrapFlag");
			// Registration and validation happen only when the bootstrapFlag system property is
			// set; its value is not examined.
			if (flag != null) {
				// Initializes the server
				if (RuntimeUtil.isInOsgiRuntime()) {
					hasRegisteredLocalNode = registerLocalClusterNode();
					validateConfiguration();
				} else {
					//For library mode, we want the same process as OSGi. 
					if (PortalSystem.isTELibrary()) {
						hasRegisteredLocalNode = registerLocalClusterNode();
						validateConfiguration();
					}
					// Outside OSGi the local server is found by name, DEFAULT_SERVER_NAME when the
					// property is unset; in the TE library mode this repeats the lookup
					// validateConfiguration made.
					String serverName = System.getProperty(SERVER_NAME_KEY, DEFAULT_SERVER_NAME);
					m_server = getServer(serverName);
				}
			}

			// Publishes the local server's properties as system properties so later initialization
			// phases see them; a property already set in the JVM keeps its value.
			if(m_server != null){
				// setup local servers properties so they are phased in
				Map properties = m_server.getComponentData().getProperties();
				Iterator it = properties.keySet().iterator();

				while( it.hasNext() ){
					String key = (String)it.next();
					String value = System.getProperty( key );

					if( value == null ){
						System.setProperty( key, (String)properties.get(key));
					}
				}
			}

		} catch (Exception e) {
			// Any failure in this block, such as a disabled node or a failed validation, stops
			// initialization as an InitializationException.
			throw new InitializationException(e, 2);
		}
		
		try {
			//Loading cluster partition provider using initial partitions config from cluster.xml
			loadClusterPartitionProvider(phase);
		} catch (Exception e) {
			throw new InitializationException(e, 2);
		}

		if (logger.isInfoEnabled() && m_server != null) {
			logger.info("Initializing server: {}", m_server.getComponentName());
		}
		
		/*
		 * JCR Remoting RMI uses the system property "mws.jcr.rmi.bind.address" to determine its server hostname.
		 * A value of "localhost" is replaced by the canonical host name.
		 */
		String jcrRmiHost = System.getProperty("mws.jcr.rmi.bind.address");
		// Only the literal value localhost is rewritten; any other value, including an unset
		// property, is left alone and only logged.
		if (LOCALHOST.equals(jcrRmiHost)) {
			System.setProperty("mws.jcr.rmi.bind.address", localHostCanonicalHostName);
			logger.info("Updated the hostname for the JCR Remoting to: {}", localHostCanonicalHostName);
		} else {
			logger.info("The hostname for the JCR Remoting is not specified, using defaults.");
		}

		//Check port availability only in the OSGi runtime and outside the "runtime" phase
		if (m_server != null && RuntimeUtil.isInOsgiRuntime() && !"runtime".equals(phase)) {
			// check http server availability
			int port = m_server.getHttpPort();
			// A port of zero or less means the protocol is disabled and is not probed; for example
			// http 8585 and https 0 give a single probe on 8585.
			String host = null;
			if(port > 0){
				host = m_server.getHttpHost();

				// isPortAvailable throws on a bind conflict itself; a false return from any other
				// I/O error is turned into the same message here.
				if(!isPortAvailable(host, port, "http")){
					throw new InitializationException(com.talrero.portal.resources.System.class, 
							"POP.005.0041", new Object[]{String.valueOf(port), host, "http", "Port already in use"}, 2);
				}
			}

			// check https server availability
			port = m_server.getHttpsPort();
			if(port > 0){
				host = m_server.getHttpsHost();

				if(!isPortAvailable(host, port, "https")){
					throw new InitializationException(com.talrero.portal.resources.System.class, 
							"POP.005.0041", new Object[]{String.valueOf(port), host, "https", "Port already in use"}, 2);
				}
			}
		}
	}

	// An absent value or anything other than "true" in any case gives false; if reading throws,
	// the previous value is kept and the error logged.
	private void loadDBJMSflag(IComponentData data) {
		try{
			useDBJms = Boolean.parseBoolean(data.getConfig().getAttribute("useDbJms"));
		}catch (Exception e) {
			logger.warn("Unable to load DB JMS flag, defaulting to false", e);
		}
	}

	// Keeps a preset com.talrero.jms.clientId; otherwise builds one from the canonical host name
	// and a random non-negative long, such as hostA.mws.library.123 in OSGi or
	// hostA.mws.node.node1.123 elsewhere, with node1 taken from portal.node.name. The value is
	// written back as a system property either way, so later reads in this JVM reuse it.
	private void initJMSClientID(){
		String jmsClientID = System.getProperty("com.talrero.jms.clientId");
		if(StringTools.isEmpty(jmsClientID)){
			jmsClientID = String.valueOf((long)(Math.random() * Long.MAX_VALUE));
			if(RuntimeUtil.isInOsgiRuntime()){
				jmsClientID = localHostCanonicalHostName + ".mws.library." + jmsClientID;
			}
			else{
				jmsClientID = localHostCanonicalHostName + ".mws.node." + System.getProperty(SERVER_NAME_KEY, DEFAULT_SERVER_NAME) + "." + jmsClientID; 
			}
		}
		System.setProperty("com.talrero.jms.clientId", jmsClientID);
		logger.info("JMS ClientID: " + jmsClientID);
	}
	
	// Reads the cluster id; on a first start it creates a random int id, stores it together with
	// the current containerization in the document and persists it, so every later node reads the
	// same id and container flag. The id always goes to a system property, and to DeliveryService
	// only when a JNDI URL is set and DB JMS is off.
	private void initCluster(IComponentData data) throws PortalException{
		String containerKey = "container";
		Element cfg = data.getConfig();
		m_clusterId = cfg.getAttribute(CLUSTER_ID_XML_KEY);
		if (StringTools.isEmpty(m_clusterId)) {
			Random rand = new Random();
			m_clusterId = String.valueOf(rand.nextInt());
			cfg.setAttribute(CLUSTER_ID_XML_KEY, m_clusterId);
			cfg.setAttribute(containerKey, Boolean.toString(PortalSystem.isContainer()));
			persistConfigFile(true);
		}
		System.setProperty(CLUSTER_ID_PROP_KEY, m_clusterId);
		
		if(StringTools.notEmpty(m_jndiProviderUrl) && !isUseDBJMS()){
			DeliveryService.setClusterId(m_clusterId);
		}

		// Read after the first-start branch so a freshly written attribute is seen; a null
		// attribute maps to false.
		container = Optional.ofNullable(cfg.getAttribute(containerKey))
				.map(Boolean::parseBoolean)
				.orElse(false);
	}
	
	// Mirrors the JNDI URL into the RNAME system property; a null URL clears it, and isClustered
	// then no longer counts it.
	private void updateJNDIProviderURL(){
		if (m_jndiProviderUrl == null) {
			System.clearProperty("RNAME");
		} else {
			System.setProperty("RNAME", m_jndiProviderUrl);
		}
	}
	
	// Probes a port by binding a ServerSocket with backlog 1, on the resolved host when one is
	// given or on all local addresses otherwise. BindException is an IOException, so its catch
	// comes first and turns a conflict into an InitializationException with port, host, protocol
	// and message; other I/O errors, such as an unknown host, return false. The socket is closed
	// in every case so the probe leaves the port free.
	protected boolean isPortAvailable(String host, int port, String type) throws InitializationException{
		ServerSocket ss = null;
		try{
			InetAddress localAddr = null;
			if(StringTools.notEmpty(host)) localAddr = InetAddress.getByName(host);
			if(localAddr != null){
				ss = new ServerSocket(port, 1, localAddr);
			}
			else ss = new ServerSocket(port, 1);

			ss.setReuseAddress(true);
			return true;
		}catch(BindException be){
			throw new InitializationException(be,
					com.talrero.portal.resources.System.class, 
					"POP.005.0041", new Object[]{String.valueOf(port), host, type, be.getMessage()}, 2);
		} catch(IOException e){
			return false;
		} finally{
			if(ss != null){
				try{ ss.close(); }catch(IOException e){}
			}
		}
	}
	
	// Drops everything init and registration built, so a later init starts from the document
	// alone; the base provider's state is cleared last.
	public void shutdown() {
		m_server = null;
		m_servers.clear();
		m_clusterPartitionProvider = null;
		m_frontEndUrl = null;
		frontEndSecureUrl = null;
		frontEndSecurePort = -1;
		localHostCanonicalHostName = null;
		deploymentSymmetrical = false;
		pendingPropertyChanges.clear();
		m_segment = null;
		m_segments = null;
		subscribed = false;
		m_jndiProviderUrl = null;
		super.shutdown();
	}

	// Handles cluster changes raised by other nodes; local events are skipped because this node
	// already applied them. Entries carry the new value, a URL for the front end and an Integer
	// for the secure port. A nodes entry carries no values and only signals that the server list
	// changed, so the list is rebuilt; a failure there is logged, not thrown.
	public void onSynchronousEvent(IClusterSystemEvent ev) {
		if (ev.isLocalEvent() || ev.getUpdatedProperties() == null) return;
		deploymentSymmetrical = false;
		DifferenceEntry differenceEntry = ev.getUpdatedProperties().get(FRONTENDURL_PROPERTY);
		if (differenceEntry != null) {
			URL newFrontEndUrl = (URL) differenceEntry.getNewValue();
			m_frontEndUrl = newFrontEndUrl;
		}
		differenceEntry = ev.getUpdatedProperties().get(FRONTENDSECUREPORT_PROPERTY);
		if (differenceEntry != null) {
			Integer newFrontEndSecurePort = (Integer) differenceEntry.getNewValue();
			frontEndSecurePort = newFrontEndSecurePort;
		}

		differenceEntry = ev.getUpdatedProperties().get(NODES_PROPERTY);
		if( differenceEntry != null ){
			try {
				reloadClusterServers();
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
		}
	}
	
	public void reloadClusterServers() throws PortalException {
		reloadClusterServers(true);
	}	
	
	// Rebuilds the component and server maps from the current document in the runtime phase while
	// holding the server map lock, so getServers and getServer never see a half-built map.
	// registerLocalClusterNode passes false so it does not call itself again.
	public void reloadClusterServers(boolean shouldRegister) throws PortalException{
		synchronized( m_servers ){
			m_components.clear();
			m_servers.clear();
			initComponents("runtime");
			if(shouldRegister){
				try {
					registerLocalClusterNode();
				} catch (Exception e) {
					throw new PortalException(e);
				}
			}
		}
	}
	
	// An unresolvable location yields null, which counts as no file.
	private boolean isClusterNodeInitialization() throws IOException{
        String realLocation = FileUtil.getRealLocation(CLUSTER_NODE_PROPERTIES);
        if(realLocation == null){
            return false;
        }
        else {
            return new File(realLocation).exists();
        }        
	}
	
	// Adds this node to the document if it is not there yet and returns true only in that case.
	// The name comes from portal.node.name or the node properties file; a known but disabled node
	// stops startup with a PortalException. A new entry is written under a cluster-wide lock after
	// reloading the document, so nodes starting together see each other's entries. Afterwards the
	// entry's hosts are forced to local addresses, and having no entry for the name at that point
	// is an error.
	private boolean registerLocalClusterNode() throws Exception {
		if (PortalSystem.isLibraryMode() && !PortalSystem.isTELibrary()) {
			//For Task Engine, however, we want to treat library mode the same as OSGi mode.
			return false;
		}
		
		boolean alreadyRegistered = false;
		String serverName = System.getProperty(SERVER_NAME_KEY, "");

		File clusterNodePropertiesFile = null;
		Properties clusterNodeProperties = null;
		String clusterNodePropertiesLocation = null;
		boolean isBackupClusterNodePropertiesFile = false;

		//First checking if the cluster.node.properties file exists
		clusterNodePropertiesLocation = getConfigFilePath(CLUSTER_NODE_PROPERTIES);
		if (StringTools.notEmpty(clusterNodePropertiesLocation)) {
			clusterNodePropertiesFile= new File(clusterNodePropertiesLocation);
		}
		//If no this file, then trying backup file
		if (clusterNodePropertiesFile == null || !clusterNodePropertiesFile.exists()) {
			clusterNodePropertiesLocation = getConfigFilePath(CLUSTER_NODE_PROPERTIES + ".bak");
			if (!StringTools.isEmpty(clusterNodePropertiesLocation)) {
				clusterNodePropertiesFile = new File(clusterNodePropertiesLocation);
				//If have backup file, we do not need to re-save it.
				if (clusterNodePropertiesFile.exists()) {
					isBackupClusterNodePropertiesFile = true;
				} else if (PortalSystem.isTELibrary()) {
					//If it does not exists, read it from the class path
					clusterNodeProperties = FileUtil.loadPropertiesFile(IS_CLUSTER_NODE_PROPERTIES);
					clusterNodeProperties.setProperty("name", serverName);
				}
			}
		}
				
		//If the node name is not provided it will need to be loaded from cluster.node.properties file
		if ((StringTools.isEmpty(serverName) || PortalSystem.isTELibrary()) && clusterNodePropertiesFile != null) { 
			if (clusterNodePropertiesFile.exists()) {
				clusterNodeProperties = FileUtil.loadPropertiesFile(clusterNodePropertiesLocation);
			}
			
			if (clusterNodeProperties != null) { 
				serverName = clusterNodeProperties.getProperty("name");
				if (PortalSystem.isTELibrary()) {
					System.setProperty(SERVER_NAME_KEY, serverName);
				}
			}
		}
		
		// If this node is already registered, then we don't need to perform any registration logic
		IComponentData componentData = getComponentData(); 
		// When the document already has an entry for the name, no new entry is written; its
		// enabled attribute must be "true" in any case or startup stops.
		if (componentData != null && StringTools.notEmpty(serverName)) {
			String serverQuery = String.format(CLUSTER_NODE_QUERY, serverName);
			Element serverElement = XMLUtil.selectElement(getComponentData().getConfig(), serverQuery);
			if (serverElement != null) {
				alreadyRegistered = true;

				boolean nodeEnabled = "true".equalsIgnoreCase(serverElement.getAttribute("enabled"));
				if (nodeEnabled == false) {
					String nodeType = serverElement.getAttribute("nodeType");
					if (nodeType == null) {
						// Default to 'MWS' when the node type is missing
						nodeType = "MWS";
					}
					logger.warn("You cannot start the " + serverName + " node because it is disabled in the cluster.xml file.");
					// The extra hint is logged only for nodes of type IS.
					if("IS".equals(nodeType)) {
						logger.warn("To disable Task Engine, set the 'task.library.mode.enable' system property to false in the custom_wrapper.conf file of the hosting Integration Server instance.");
					}
					
					throw new PortalException(com.talrero.portal.resources.System.class, "POP.005.0042", new Object[] { serverName });
				}
			}
		}
				
		//If none of the cluster node entries exist in cluster.xml, it will be populated from cluster.node.properties file
		if (!alreadyRegistered && clusterNodeProperties == null && clusterNodePropertiesFile != null && clusterNodePropertiesFile.exists()) {
			clusterNodeProperties = FileUtil.loadPropertiesFile(clusterNodePropertiesLocation);
						
			IServer.ServerType nodeType = PortalSystem.isTELibrary() ? IServer.ServerType.IS : IServer.ServerType.MWS;
			clusterNodeProperties.setProperty("nodeType", nodeType.name());
		}

		boolean result = false;
		// Nothing is registered when no properties were found or the file holds none.
		if (!alreadyRegistered && clusterNodeProperties != null && !clusterNodeProperties.isEmpty()) {
			IClusterLockingService lockingService;
			
			// Library mode creates its own locking service; in OSGi the registered service is
			// used.
			if (PortalSystem.isLibraryMode()) {
				lockingService = new ClusterLockingService();
			} else {
				lockingService = MWSServiceHelper.lookupOSGIService(IClusterLockingService.class);
			}
			
			IClusterLock clusterLock = null;
			try {
				// The lock id is built from "cluster.xml".hashCode(), which Java computes
				// identically in every JVM, so all nodes contend for the same lock.
				IThingID lockId = new ThingID(new MetaContext(), Integer.valueOf("cluster.xml".hashCode()), 0, 0);
				clusterLock = lockingService.acquireLock(lockId, 
						IClusterLockingService.LOCK_MAX_TIME, IClusterLockingService.LOCK_MAX_WAIT_TIME);

				if (clusterLock != null) {
					logger.info("Obtained cluster installer lock for server: " + serverName);
				}

				//Reloading cluster providers in memory data(in memory copy of cluster.xml).
				//This is necessary to ensure for multi VM setups that the nodes can see one another's configuration,
				//so that a node does not miss entries written by another node that started just before it.
				reloadClusterServers(false);
				
				// New entries always advertise this host's canonical name, whatever the node file
				// says.
				clusterNodeProperties.put("portal.http.host", localHostCanonicalHostName);
				clusterNodeProperties.put("portal.https.host", localHostCanonicalHostName);

				// In the TE library mode the http port comes from the watt.server.port system
				// property and the node type is forced to IS.
				if (PortalSystem.isTELibrary()) {
					clusterNodeProperties.put("portal.http.port", System.getProperty("watt.server.port"));
					//Forcefully override to the IS
					clusterNodeProperties.setProperty("nodeType", IServer.ServerType.IS.name());	
				}
				
								
				IInitializableComponentData initializableComponentData = InitComponentData.newInstance((Object) clusterNodeProperties);
				IServer server = (IServer) registerComponent(initializableComponentData, false);
				
				//If it's the first node, update the clusters frontEndUrl with 'this' servers http URL.
				if ((m_frontEndUrl.getHost().equals(localHostCanonicalHostName))
						&& (getComponents().size() == 1)) {
					URL url = new URL(m_frontEndUrl.getProtocol(), server.getHttpHost(), server.getHttpPort(), m_frontEndUrl.getFile());
					_setFrontEndUrl(url);					
				} else if (getComponents().size() > 1) {
					BuildVersion.setClusterSubsequentNodeInitialization( true );
				}

				// When the cluster has no secure port yet (attribute missing, not a number, or
				// zero or less), this server's https port becomes it if positive.
				String fsp = getComponentData().getConfig().getAttribute(FRONTENDSECUREPORT_ATTR);
				int securePort = StringTools.parseIntDef(fsp, 0);
				if(securePort <= 0) {
					int httpsPort = server.getHttpsPort();
					if (httpsPort > 0) {
						setFrontEndSecurePort(httpsPort);
					}
				}

				// A JNDI URL in the node file replaces the cluster's; setJNDIProviderURL also
				// writes the file itself.
				if (clusterNodeProperties.getProperty(JNDI_PROVIDER_URL) != null) { 
					setJNDIProviderURL(clusterNodeProperties.getProperty(JNDI_PROVIDER_URL));
				}
				
				// Written while the lock is still held, so the next node to get the lock reloads a
				// document that includes this entry.
				persistConfigFile(true);
				result = true;
			} finally {
				// Release failures are only logged so they do not hide the registration result or
				// an exception already in flight.
				if (clusterLock != null) {
					try {
						if (logger.isDebugEnabled()) {
							logger.debug("Releasing cluster install lock for server: " + serverName);
						}
						lockingService.releaseLock(clusterLock);
					} catch (PortalException e) {
						logger.warn(e.getMessage(), e);
					}
				}
			}
		}
		
		//If no .bak file, make a .bak file after all the clustering processing.
		//If it's TE, the data of cluster.node.properties come from IS, we need to rebuild cluster.node.properties
		if (clusterNodePropertiesFile != null && !isBackupClusterNodePropertiesFile) {
			if (!PortalSystem.isTELibrary()) {
				//Keep a .bak copy of the node properties file
				if (clusterNodePropertiesFile.exists()) {
					FileUtil.copyFile(clusterNodePropertiesLocation, clusterNodePropertiesLocation + ".bak", true);
				}
			} else {
				FileUtil.savePropertiesFile(clusterNodePropertiesLocation, clusterNodeProperties);
			}
		}

		// check if any host is not a local hostname
		boolean changed = false;
		// Runs for new and existing entries alike: the named server must exist now, and hosts that
		// do not resolve to this machine are replaced by the canonical host name and saved.
		IServer server = getServer(serverName);
		if(server == null)
			throw new PortalException(com.talrero.portal.resources.System.class, "POP.005.0042", new Object[]{serverName});

		String httpHost = server.getHttpHost();
		if(!isLocalIpAddress(httpHost)){
			logger.warn("The hostname ({}) for the 'http' protocol was not a local address.  Changed it to: {}", httpHost, localHostCanonicalHostName);
			server.setHttpHost(localHostCanonicalHostName);
			changed = true;
		}
		
		String httpsHost = server.getHttpsHost();
		if(!isLocalIpAddress(httpsHost)){
			logger.warn("The hostname ({}) for the 'https' protocol was not a local address.  Changed it to: {}", httpsHost, localHostCanonicalHostName);
			server.setHttpsHost(localHostCanonicalHostName);
			changed = true;
		}
		
		if(changed){
			persistConfigFile(true);
		}
		
		return result;
	}

	// Outside the TE library mode the location is resolved as given; in that mode the protocol
	// prefix is removed and the path resolved under "config" through FileUtil.getRealLocationAtIS.
	private String getConfigFilePath(String location) throws IOException {
		if (!PortalSystem.isTELibrary()) {			
			return FileUtil.getRealLocation(location);
		}

		String strippedLocation = PathUtil.ensureNoProtocolInPath(location);
		return FileUtil.getRealLocationAtIS("config", strippedLocation);
	}
		
	static boolean isLocalIpAddress(String host){
		boolean isLocalAddress = false;

		if(StringTools.notEmpty(host)){
			try{
				InetAddress addr = InetAddress.getByName(host);
				if(addr.isAnyLocalAddress() || addr.isLoopbackAddress()){
					isLocalAddress = true;
				}
				else{
					isLocalAddress = NetworkInterface.getByInetAddress(addr) != null;
				}
			}catch(Throwable t){
				isLocalAddress = false;
			}
		}

		return isLocalAddress;
	}

	// Segment object for the deprecated segment API when the document has no segments: it holds no
	// configuration, reports DEFAULT_SERVER_NAME, and answers front-end and server questions by
	// delegating to the enclosing provider's current values, so it follows later changes to them.
	@Deprecated
	private class FakeSegment implements ISegment {
		private static final long serialVersionUID = 1921142115362594514L;

		public FakeSegment() {
		}

		public IComponentData getComponentData() {
			return null;
		}

		public String getComponentName() {
			return DEFAULT_SERVER_NAME;
		}

		public IComponentProvider getComponentProvider() {
			return ClusterProvider.this;
		}

		public IURI getURI() {
			return null;
		}

		public void init(IComponentData data, String phase) throws InitializationException {
		}

		public boolean isInitialized(int phase) {
			return true;
		}

		public void setComponentData(IComponentData componentData) {
		}

		public void setComponentProvider(IComponentProvider componentProvider) {
		}

		public void shutdown() {
		}

		public String getCookieDomain() {
			return "/";
		}

		public String getFrontEndContextSegment() {
			return ClusterProvider.this.getContextPath();
		}

		public String getFrontEndNamespaceSegment() {
			return "";
		}

		/**
		 * Uses the provider's getFrontEndUrl, so a partition's front-end URL takes precedence when
		 * one applies.
		 */
		public String getFrontEndUrl() {
			return ClusterProvider.this.getFrontEndUrl().toString();
		}

		public String getFrontEndUrlPath() {
			return ClusterProvider.this.getContextPath();
		}

		public String getFrontEndUrlServer() {
			return ClusterProvider.this.getFrontEndUrl().getProtocol() + "://" + ClusterProvider.this.getFrontEndUrl().getAuthority();
		}

		public Map<String, Object> getProperties() throws PortalException {
			return Collections.emptyMap();
		}

		public Object getProperty(String name) throws PortalException {
			return null;
		}

		public Collection<String> getPropertyNames() throws PortalException {
			return Collections.emptyList();
		}

		/**
		 * Collects roles from every server into a new list; a role held by two servers appears
		 * twice.
		 */
		public Collection<IClusterRole> getRoles() {
			List<IClusterRole> roles = new ArrayList<IClusterRole>();
			for (IServer server : getServers()) {
				roles.addAll(server.getRoles());
			}
			return roles;
		}

		public IServer getServer(String name) {
			return ClusterProvider.this.getServer(name);
		}

		public Collection<IServer> getServers() {
			return ClusterProvider.this.getServers();
		}

		public String getWebServerUrl() {
			return getFrontEndUrl();
		}

		public String getWebServerUrlPath() {
			return getFrontEndUrlPath();
		}

		public String getWebServerUrlServer() {
			return getFrontEndUrlServer();
		}

		/**
		 * True as soon as any server of the cluster has the role.
		 */
		public boolean hasRole(String roleName) {
			for (IServer server : getServers()) {
				if (server.hasRole(roleName))
					return true;
			}
			return false;
		}

		public boolean isCoreSegment() {
			return false;
		}
	}
	
	// Converts the segment layout: each role a segment lists is added to the servers it names,
	// then every server's master role becomes autodeploy and the frontEnd, agentRouting and jsp
	// roles are dropped. The front-end URL is taken from the segment initComponent picked, the
	// segments category is removed from the document, and the result is written with a backup.
	private void migrateConfig() throws Exception {
		for (ISegment segment : m_segments.values()) {
			for (IClusterRole role : segment.getRoles()) {
				for (IServer server : role.getServers()) {
					getServer(server.getComponentName()).addRole(role.getName());
				}
			}
			for (IServer server : getServers()) {
				if (server.removeRole("master")) {
					server.addRole("autodeploy");
				}
				server.removeRole("frontEnd");
				server.removeRole("agentRouting");
				server.removeRole("jsp");
			}
		}
		String furl = m_segment.getFrontEndUrl();
		_setFrontEndUrl(new URL(furl));

		Element segmentsCategory = XMLUtil.selectElement(getComponentData().getConfig(), XPATH_SEGMENTS_CATEGORY);
		if (segmentsCategory != null) {
			segmentsCategory.getParentNode().removeChild(segmentsCategory);
		}
		persistConfigFile(true);
		logger.info("Cluster configuration has been succesfully upgraded to 7.1.1 format");
	}
	
	// Checks the loaded cluster before use: a front-end URL must exist, at least one server must
	// be configured, and each server needs an http or https port above zero. It also fills derived
	// values: an unset secure port is taken from the first server in map iteration order with an
	// https port, and the local server is looked up by name, failing when absent.
	public void validateConfiguration() throws PortalException {
		if (getFrontEndUrl() == null) {
			throw new PortalException(com.talrero.portal.resources.System.class, "POP.005.0007");
		}
		if (getServers().size() == 0) {
			throw new PortalException(com.talrero.portal.resources.System.class, "POP.005.0026");
		}
		for (IServer server : getServers()) {
			if (server.getHttpPort() <= 0 && server.getHttpsPort() <= 0) {
				throw new PortalException(com.talrero.portal.resources.System.class, "POP.005.0028", new Object[] { server.getServerName() });
			}
			if(server.getHttpsPort() > 0 && frontEndSecurePort <= 0){
				frontEndSecurePort = server.getHttpsPort();
			}
		}

		//Dealing with the front end secure url
		if(frontEndSecurePort > 0) {
			try {
				frontEndSecureUrl = new URL("https", m_frontEndUrl.getHost(), frontEndSecurePort, "");
			} catch (MalformedURLException e) {
				throw new PortalException(e);
			}
		}
		
		// Set up the local server instance
		String serverName = System.getProperty(SERVER_NAME_KEY, DEFAULT_SERVER_NAME);
		m_server = getServer(serverName);
		if (m_server == null) {
			throw new PortalException(com.talrero.portal.resources.System.class, "POP.005.0006", new Object[] { serverName });
		}
		
	}

	// Writes the whole in-memory document to the config file in the system encoding, after copying
	// the current file to a .bak sibling when asked. Queued changes are raised as one
	// ClusterSystemEvent only after the write, so receivers that reload see the new content; the
	// queue is cleared even without an event system, and those changes are then not sent. I/O
	// errors become PortalException.
	public void persistConfigFile(boolean makeBackup) throws PortalException {
		String configLocation = getComponentData().getConfigFile();
		Element rootElem = getComponentData().getConfig();
		try {
			// Backup configLocation file
			if (makeBackup) {
				InputStream inputStream = FileUtil.getInputStream(configLocation);
				OutputStream outputStream = FileUtil.getPersistentStream(configLocation + ".bak");
				FileUtil.copyStream(inputStream, outputStream);
				inputStream.close();
				outputStream.close();
			}

			Writer writer = new OutputStreamWriter(FileUtil.getPersistentStream(configLocation),
					StringTools.SYSTEM_ENCODING);
			writer.write(XMLUtil.toString(rootElem));
			writer.flush();
			writer.close();
			// Raising the event after cluster is already persisted so all changes are propagated.
			if (!pendingPropertyChanges.isEmpty()) {
				if (ECS.getECS() != null) {
					new ClusterSystemEvent(pendingPropertyChanges).raise();
				}
				pendingPropertyChanges.clear();
			}
		} catch (UnsupportedEncodingException e) {
			throw new PortalException(e);
		} catch (IOException e) {
			throw new PortalException(e);
		}
	}
	
	/**
	 * @see com.talrero.portal.system.cluster.IClusterProvider#getFrontEndUrl()
	 */
	public URL getFrontEndUrl() {
		// A failing partition lookup is logged and the cluster URL used instead.
		URL frontEndUrl = null;
		//The current partition's front end URL takes precedence over the cluster's
		IPartition partition = getPartition();
		if(partition != null) {
			try {
				frontEndUrl = partition.getFrontEndURL();
			} catch (Exception exception) {
				frontEndUrl = m_frontEndUrl;
				logger.warn(exception.getMessage(), exception);
			}
		}
		if (frontEndUrl == null) {
			frontEndUrl = m_frontEndUrl;
		}
		return frontEndUrl;
	}

	// Cluster-wide value without the partition override.
	public URL getClusterFrontEndUrl() {
		return m_frontEndUrl;
	}

	// Updates the field and the frontEndUrl attribute without queuing a change event, so other
	// nodes are not told; callers persist when needed. Does nothing in the TE library mode or when
	// the URL text is unchanged; a null URL stores an empty attribute.
	private void _setFrontEndUrl(URL frontEndUrl) throws PortalException {
		if (PortalSystem.isTELibrary()) {
			return;
		}
		if ((frontEndUrl != null) && (m_frontEndUrl != null) && (frontEndUrl.toString().equals(m_frontEndUrl.toString()))) {
			return;
		}
		m_frontEndUrl = frontEndUrl;
		getComponentData().getConfig().setAttribute(FRONTENDURL_ATTR, frontEndUrl != null? frontEndUrl.toString() : "");
	}

	/**
	 * Records the front end URL change for the cluster event; does nothing in Task Engine library mode.
	 * @param frontEndUrl
	 * @throws PortalException
	 */
	public void setFrontEndUrl(URL frontEndUrl) throws PortalException {
		if (PortalSystem.isTELibrary()) {
			return;
		}
		if ((frontEndUrl != null) && (m_frontEndUrl != null) &&(frontEndUrl.toString().equals(m_frontEndUrl.toString()))) {
			return;
		}
		// Queues old and new URL so the next persistConfigFile tells other nodes; the file itself
		// is not written here.
		pendingPropertyChanges.put(new DifferenceEntry(FRONTENDURL_PROPERTY, m_frontEndUrl, frontEndUrl));
		_setFrontEndUrl(frontEndUrl);
	}

	public int getFrontEndSecurePort(){
		return frontEndSecurePort;
	}
	
	// Updates the attribute and queues the change only when the port differs; nothing reaches disk
	// until persistConfigFile.
	public void setFrontEndSecurePort(int port) throws PortalException {
		if(port == frontEndSecurePort)
			return;
		
		getComponentData().getConfig().setAttribute(FRONTENDSECUREPORT_ATTR, String.valueOf(port));
		pendingPropertyChanges.put(new DifferenceEntry(FRONTENDSECUREPORT_PROPERTY, Integer.valueOf(frontEndSecurePort), Integer.valueOf(port)));
		frontEndSecurePort = port;
	}

	public URL getFrontEndSecureUrl(){
		return frontEndSecureUrl;
	}
	
	// Indexes each loaded component. If it was read from a different DOM document than the
	// provider's config, the provider switches to that document's root so later edits land in the
	// tree persistConfigFile writes. Servers are stored as server_<name> and also in m_servers.
	// Every segment goes into m_segments, but only the first one not named primary stays in the
	// component map, as segment_<name>; the others are removed from it.
	protected IComponent initComponent(IComponentData componentData, String phase) throws PortalException, InitializationException {
		if (getComponentData().getConfig().getOwnerDocument() != componentData.getConfig().getOwnerDocument()) {
			getComponentData().setConfig(componentData.getConfig().getOwnerDocument().getDocumentElement());
		}
		IComponent component = super.initComponent(componentData, phase);

		String key = component.getComponentName();
		m_components.remove(key);
		if (component instanceof ISegment) { // add backward compatibility segments API
			if (m_segments == null) m_segments = new HashMap<String, ISegment>();
			ISegment segment = (ISegment) component;
			m_segments.put(key, segment);
			if ("primary".equals(key)) return component;
			if (m_segment != null) return component;
			m_segment = segment;
			key = "segment_" + key;
		} else if(component instanceof IServer) {
			m_servers.put(key, (IServer)component);
			key = "server_" + key;
		}
		m_components.put(key, component);
		
		return component;
	}
	
	// Creates a new partition provider on every call, replacing the previous one, and initializes
	// it from ClusterPartitionProvider.getDocumentElement().
	protected void loadClusterPartitionProvider(String phase) throws Exception {
		m_clusterPartitionProvider = new ClusterPartitionProvider();
		m_clusterPartitionProvider.setComponentProvider(this);
		
		IComponentData componentData = createComponentData(InitComponentData.newInstance(ClusterPartitionProvider.getDocumentElement()));
		m_clusterPartitionProvider.init(componentData, phase);
	}
	
	public void reloadClusterPartitionProvider() throws Exception{
		// Reloads partitions in the runtime phase.
		loadClusterPartitionProvider("runtime");
	}
	
	public synchronized void recreateJNDIConnection() throws InitializationException {
		// Restarts the JMS component when none exists yet, when its endpoint does not match the
		// JNDI URL, or always for DB JMS. The component is found as the OSGi service named JMS or
		// in the DataPhaseOne phase. Remote delivery is stopped and the component shut down before
		// DeliveryService gets the cluster id for remote delivery or null for local, and only then
		// is the component re-initialized with its own data.
		if (JMSProvider.getJMSProvider() == null
				|| !StringTools.equals(JMSProvider.getJMSProvider().getEndpointAddress(), getJNDIProviderURL(), true)
				// For database JMS, we should always create the JMS connection
				|| isUseDBJMS()) {
            IComponent component = null;
			if (RuntimeUtil.isInOsgiRuntime()) {
				component = MWSServiceHelper.lookupOSGIService(IComponent.class, "(name=JMS)", 0);
			} else {
				IPhase phase = PortalSystem.getPhaseProvider().getPhase("DataPhaseOne");
				component = (IComponent) phase.getInitializable("JMS");
			}
			if (component == null) {
				throw InitializationException.reuseOrWrap(new IllegalStateException("The JMSPhaseProvider could not be located"));
			}
			// reset config & recreate JNDI connection
			// DELIVERY SERVICE
			DeliveryService.getInstance().stopRemoteDelivery(); // stop remote delivery
			component.shutdown();

			if (StringTools.notEmpty(getJNDIProviderURL()) && !isUseDBJMS()){
				DeliveryService.setClusterId(getClusterId()); // set clusterId for remote delivery
			}
			else{
				DeliveryService.setClusterId(null); // set clusterId for local delivery
			}	
			// re-init jms component with new url
			component.init(component.getComponentData(), null);
		}
	}
	
	public IClusterPartitionProvider getClusterPartitionProvider() {
		return m_clusterPartitionProvider;
	}

	public String getComponentQueryString() {
		return CLUSTER_QUERY;
	}

	/**
	 * @see com.talrero.portal.system.cluster.IClusterProvider#getSegment()
	 */
	@Deprecated
	public ISegment getSegment() {
		return m_segment;
	}

	/**
	 * @see com.talrero.portal.system.cluster.IClusterProvider#isServerInRole(java.lang.String)
	 */
	public boolean isServerInRole(String role) {
		// subscribed is set once the provider reports phase 0 as initialized; the answer depends
		// only on the local server and is false before it is known.
		if (!subscribed) {
			if (isInitialized(0))
				subscribed = true;
		}
		if (m_server != null) {
			return m_server.hasRole(role);
		}
		return false;
	}
	
	/**
	 * @see com.talrero.portal.system.cluster.IClusterProvider#getServer()
	 */
	public IServer getServer() {
		return m_server;
	}
	
	/**
	 * @see com.talrero.portal.system.cluster.IClusterProvider#getSegments()
	 */
	@Deprecated
	public Collection<ISegment> getSegments() {
		return Collections.singleton(m_segment);
	}
	
	/**
	 * @see com.talrero.portal.system.cluster.IClusterProvider#getServers()
	 */
	public List<IServer> getServers() {
		// Returns a snapshot copied under the lock; later map changes do not affect it and it
		// cannot be modified.
		synchronized(m_servers)
		{
			return Collections.unmodifiableList(new ArrayList<IServer>(m_servers.values()));
		}
	}
	
	/**
	 * @see com.talrero.portal.system.cluster.IClusterProvider#getServer(java.lang.String)
	 */
	public IServer getServer(String serverName) {
		synchronized(m_servers)
		{
			return m_servers.get(serverName);
		}
	}
	
	/**
	 * @see com.talrero.portal.system.cluster.IClusterProvider#getPartitions()
	 */
	public List<IPartition> getPartitions() {
		// Relies on init having loaded the partition provider; getPartition(String) below
		// tolerates a missing one.
		return m_clusterPartitionProvider.getPartitions();
	}
	
	public IPartition getPartition(String serverName) {
		IPartition partition = null;
		if(m_clusterPartitionProvider != null) {
			partition = m_clusterPartitionProvider.getPartitionWithServerName(serverName);			
		}
		return partition;
	}
	
	/**
	 * @see com.talrero.portal.system.cluster.IClusterProvider#getPartition()
	 */
	public IPartition getPartition() {
		// Null until the local server is known, or when no partition contains it.
		IPartition partition = null;
		if(m_server != null) {
			partition = getPartition(m_server.getServerName());  
		}
		return partition;
	}
	
	public IPartition getLastPartition() {
		return m_clusterPartitionProvider.getLastPartition();
	}
	
	// Reads a registration property and falls back to the default when it is absent; the value is
	// cast to String.
	private String getPropertyValue(IInitializableComponentData initializableComponentData, String name, String defValue) {
		Object value = (String)initializableComponentData.getProperties().get(name);
		if (value == null) {
			value = defValue;
		}

		return value.toString();
	}

	// Builds the XML entry for a new server. A missing name is rejected, and a known name returns
	// the existing data without touching the document. The new Component element gets enabled
	// (default true), name, nodeType and the Server class, then http and https Properties children
	// and one Role child per entry of the roles list. Defaults are http on localhost:8585 and
	// https on localhost with port 0.
	protected IComponentData registerNewComponentData(IInitializableComponentData icd)
			throws InitializationException, PortalException {
		String name = getPropertyValue(icd, "name", "");
		String nodeType = getPropertyValue(icd, "nodeType", "");
		if (StringTools.isEmpty(name)) {	
			throw new InitializationException(com.talrero.portal.resources.System.class,
					"POP.005.0029", (Object[])null, 1);
		}
		IComponent component = getComponent(name);
		if (component != null) {
			return component.getComponentData();
		}
		Element serversElem = XMLUtil.selectElement(getComponentData().getConfig(), XPATH_SERVERS_CATEGORY);
		Element serverElem = (Element)XMLUtil.createElement(serversElem, "Component");
		serverElem.setAttribute("enabled", getPropertyValue(icd, "enabled", "true"));
		serverElem.setAttribute("name", name);
		
		serverElem.setAttribute("nodeType", nodeType);
		serverElem.setAttribute("class", Server.class.getName());
		Element propElem = (Element)XMLUtil.createElement(serverElem, "Properties");
		propElem.setAttribute("name", "http");
		propElem.setAttribute("host", getPropertyValue(icd, "portal.http.host", LOCALHOST));
		propElem.setAttribute("port", getPropertyValue(icd, "portal.http.port", DEF_HTTP_PORT));

		propElem = (Element)XMLUtil.createElement(serverElem, "Properties");
		propElem.setAttribute("name", "https");
		propElem.setAttribute("host", getPropertyValue(icd, "portal.https.host", LOCALHOST));
		propElem.setAttribute("port", getPropertyValue(icd, "portal.https.port", DISABLED_PORT));

		String roles = getPropertyValue(icd, "roles", "");
		for (Object r : ListTools.stringToList(roles)) {
			String roleName = r.toString();
			Element roleElem = (Element)XMLUtil.createElement(serverElem, "Role");
			roleElem.setAttribute("name", roleName);
		}

		return new SimpleComponentData(serverElem, this);
	}
	
	// After the base provider removes the component, the server leaves the map and its element
	// leaves the servers category; nothing is written to disk here.
	protected IComponentData _unregisterComponent(IComponentData componentData) throws PortalException {
		componentData = super._unregisterComponent(componentData);
		String name = (String)componentData.getProperties().get("name");
		m_servers.remove(name);
		
		Element docElem = getComponentData().getConfig();
		String xpath = XPATH_SERVERS_CATEGORY + "/Component[@name='"+name+"']";
		Element serverElem = (Element)XMLUtil.selectSingleNode(docElem, xpath);
		XMLUtil.removeElement(serverElem);
		return componentData;
	}
	
	// Builds an unregistered server template for callers to fill in: empty name, this host on 8585
	// for http, https port 0, roles taskengine and notification. It is neither in the map nor in
	// the document until passed to addServer.
	public IServer createServer() {
		IServer server = new Server();
		Map<String, String> properties = new HashMap<String, String>();
		properties.put("name", "");
		properties.put("portal.http.host", localHostCanonicalHostName);
		properties.put("portal.http.port", DEF_HTTP_PORT);
		properties.put("portal.https.host", localHostCanonicalHostName);
		properties.put("portal.https.port", DISABLED_PORT);
		properties.put("roles", "taskengine,notification");
		try {
			server.init(new SimpleComponentData(properties, this), "");
		} catch (InitializationException exception) {
		}
		server.setComponentProvider(this);
		server.getComponentData().setComponent(server);
		return server;
	}
	
	public void addServer(IServer sourceServer) throws PortalException {
		// Registers a server built from the source server's properties; the queued nodes entry
		// carries no values and only tells other nodes to reload their server lists once
		// persistConfigFile raises it.
		Map<String, Object> properties = sourceServer.getComponentData().getProperties();
		IInitializableComponentData initComponentData = InitComponentData.newInstance(properties);
		IServer server = (IServer)registerComponent(initComponentData, true);
		pendingPropertyChanges.put(new DifferenceEntry(NODES_PROPERTY, null,null));
	}
	
	public void removeServer(IServer server) throws PortalException {
		// Only servers that have component data and are known by name are removed.
		if(server != null && server.getComponentData() != null && m_servers.get(server.getServerName()) != null)
		{
			unregisterComponent(server.getComponentData(), true);
			pendingPropertyChanges.put(new DifferenceEntry(NODES_PROPERTY, null,null));
		}
	}
	
	public boolean isClustered() {
		// Clustered when DB JMS is used, more than one server is configured, or RNAME holds a
		// non-empty JNDI URL; a single server with RNAME set still counts.
		return useDBJms || getServers().size() > 1 ||  StringTools.notEmpty(System.getProperty("RNAME"));
	}
	
	public boolean isDeploymentSymmetrical() {
		return false;
	}
	
	public void setClustered(boolean enabled) {
	}
	
	public void setDeploymentSymmetrical(boolean symmetrical) throws PortalException {
		// Queues the old and new flag and updates the attribute only on a change; the next
		// persistConfigFile writes it.
		if (deploymentSymmetrical == symmetrical) return;
		pendingPropertyChanges.put(new DifferenceEntry(DEPLOYMENT_SYMMETRICAL_PROPERTY, Boolean.valueOf(deploymentSymmetrical), Boolean.valueOf(symmetrical)));
		deploymentSymmetrical = symmetrical;
		getComponentData().getConfig().setAttribute(DEPLOYMENT_SYMMETRICAL_ATTR, String.valueOf(symmetrical));
	}
	
	/**
	 * @see com.talrero.portal.system.cluster.IClusterProvider#getSegment(java.lang.String)
	 */
	@Deprecated
	public ISegment getSegment(String segmentName) {
		return m_segment;
	}
	
	protected void initSubscriptions() { /* do nothing */ }

	public void setJNDIProviderURL(String jndiProviderUrl) {
		// Queues the change, updates or removes the attribute, writes the file (raising the queued
		// changes), then updates RNAME. Errors are logged, not thrown, so callers get no failure
		// signal.
		try {
			pendingPropertyChanges.put(new DifferenceEntry(JNDI_PROVIDER_URL, m_jndiProviderUrl, jndiProviderUrl));
			m_jndiProviderUrl = jndiProviderUrl;
			if (jndiProviderUrl == null) {
				getComponentData().getConfig().removeAttribute(JNDI_PROVIDER_URL);
			} else {
				getComponentData().getConfig().setAttribute(JNDI_PROVIDER_URL, m_jndiProviderUrl);
			}
			persistConfigFile(true);
			
			updateJNDIProviderURL();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	public String getJNDIProviderURL() {
		return m_jndiProviderUrl;
	}

	public String getContextPath() {
		return m_rootContextPath;
	}

	public void setContextPath(String rootContext) {
		// Normalizes to a leading slash, so portal becomes /portal, and returns early when
		// unchanged. A null path stores an empty value and removes the attribute; any change is
		// queued and written at once.
		try {
			if(rootContext != null && !rootContext.isEmpty() && rootContext.charAt(0) != '/')
				rootContext = "/" + rootContext;
			if(rootContext != null && rootContext.equals(m_rootContextPath))
				return;
			pendingPropertyChanges.put(new DifferenceEntry(MWS_ROOT_CONTEXT, m_rootContextPath, rootContext));
			m_rootContextPath = rootContext != null ? rootContext : "";
			if(rootContext != null && rootContext != ""){
				getComponentData().getConfig().setAttribute(MWS_ROOT_CONTEXT, rootContext);
			} else {
				getComponentData().getConfig().removeAttribute(MWS_ROOT_CONTEXT);
			}
			persistConfigFile(true);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	public boolean isCurrentServer(IServer server) {
		// Compares by name with the local server, which must already be known when a non-null
		// server is passed.
		if (server==null) {
			return false;
		}
		return getServer().getServerName().equals(server.getServerName()); 
	}

	public String getClusterId(){
		return m_clusterId;
	}

	public boolean isUseDBJMS() {
		return useDBJms;
	}

	public boolean isJMSConnected(){
		// False when no JMS provider exists yet.
		return (JMSProvider.getJMSProvider() != null && JMSProvider.getJMSProvider().isConnected());
	}

	public void setUseDBJms(boolean useDBJms) {
		// Changes only the field; the useDbJms attribute in the document is left as it is.
		this.useDBJms = useDBJms;
	}
}
