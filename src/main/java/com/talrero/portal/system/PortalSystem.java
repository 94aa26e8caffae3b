package com.talrero.portal.system;

import com.talrero.caf.common.ObjectUtil;
import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.dir.IDirSystemMechanics;
import com.talrero.portal.mech.sql.IConnectionManagerMechanics;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.mech.system.ISystemMechanics;
import com.talrero.portal.service.audit.IAuditManager;
import com.talrero.portal.service.bundle.IBundleManager;
import com.talrero.portal.service.cache.ICacheManager;
import com.talrero.portal.service.classmanager.IClassManager;
import com.talrero.portal.service.content.IContentManager;
import com.talrero.portal.service.dir.IDirService;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.IDirUser;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.global.IMessageInfo;
import com.talrero.portal.service.install.IInstallProvider;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.portlet.IPortletProvider;
import com.talrero.portal.service.sql.IConnectionInfo;
import com.talrero.portal.service.version.IVersionProvider;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.portal.system.init.IPhaseProvider;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.osgi.OsgiServiceComponentData;
import com.talrero.rtl.container.ContainerMetaInfo;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.rmi.dgc.VMID;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Portal server.
 */
public abstract class PortalSystem implements IURIResolver
{

	private static Logger logger = LoggerFactory.getLogger(PortalSystem.class);

	protected static final String PORTAL_PROPERTY = "portal.properties";
	protected static final String DEFAULT_PROPERTY = "config:/" + PORTAL_PROPERTY;
	protected final static String PERF_CAT_MANAGER = "Manager";

	public static final int UNINITIALIZED_STATE = -1;
	public static final int PRE_META_STATE = 0;
	public static final int BOOTSTRAP_STATE = 1;
	public static final int INITIALIZING_STATE = 2;
	public static final int READY_STATE = 3;
	public static final int SHUTDOWN_STATE = 4;

	public static final String PORTAL_SYSTEM_CLASS = "portal.system.class";
	private static final String DEFAULT_PORTAL_SYSTEM_CLASSNAME = "com.talrero.portal.system.impl.PortalSystemInit";
	/** The java.lang.Class of the IPhaseProvider to use. */
	public static final String PHASE_PROVIDER_CLASS = "portal.phaseProvider.class";

	/** Portal system property location */
	public static final String PERSISTENT_SYSTEM_PROPERTIES_KEY = "portal.systemProperties.config";
	public static final String PERSISTENT_SYSTEM_PROPERTIES_DEFAULT = "config:/" + "systemProperties.properties";

	public static final String TOPIC_ROOT = "topic.root";
	public static final String TOPIC_ADMIN = "topic.Admin";
	public static final String TOPIC_SYSTEM = "topic.System";
	public static final String TOPIC_HELP = "topic.help";
	public static final String FOLDER_ROOT = "folder.root";
	public static final String FOLDER_SYSTEM = "folder.system";
	public static final String FOLDER_HELP = "folder.help";
	public static final String FOLDER_XTYPES = "folder.xtypes";
	public static final String FOLDER_PORTLETS = "folder.xtypes.portlet";
	public static final String FOLDER_PORTLET_INSTANCES = "folder.portlets";
	public static final String FOLDER_TEMPLATES_MANAGEMENT = "folder.portlets.templates.management";
	public static final String FOLDER_USERS = "folder.users";
	public static final String FOLDER_XTYPE = "folder.xtype";
	public static final String FOLDER_THEMES = "folder.themes";
	public static final String FOLDER_SKINS = "folder.skins";
	public static final String FOLDER_DIRECTORY_SERVICE = "folder.directory.service";
	public static final String FOLDER_CONTENT_SERVICE = "folder.content.service";
	public static final String FOLDER_TEMPLATES = "folder.templates";
	public static final String FOLDER_PUBLIC = "folder.public";

	public static final String TEMPLATE_BASIC = "template.basic";
	public static final String TEMPLATE_EMPTY = "template.empty";
	public static final String TEMPLATE_THREE_COL = "template.threecol";
	public static final String TEMPLATE_USECORPGOV = "template.usecorpgov";


	public static final String USER_CURRENT = "user.current";
	public static final String USER_CURRENT_ROOT = "user.current.root";
	public static final String USER_CURRENT_HOME="user.current.home";
	public static final String USER_CURRENT_START_PAGE="user.current.start.page";
	public static final String USER_CURRENT_FAVORITES = "user.current.favorites";
	public static final String USER_CURRENT_SAVED_SEARCHES = "user.current.saved.searches";
	public static final String USER_CURRENT_PROFILE = "user.current.profile";

	public static final String CURRENT_RESOURCE = "current.resource";
	public static final String CURRENT_RESOURCE_TYPE = "current.resource.type";
	public static final String CURRENT_RESOURCE_PARENT = "current.resource.parent";
	public static final String CURRENT_RESOURCE_ANCESTOR = "current.resource.ancestor.";
	
	public static final String PORTLET_PERMISSIONS="portlet.permissions";
	public static final String PORTLET_DEFAULT_ADMIN_PAGE="portlet.defaultAdminPage";
	public static final String PORTLET_DEFAULT_PAGE="portlet.defaultPage";
	public static final String PORTLET_HEAD="portlet.head";
	public static final String PORTLET_DIRECTORY="portlet.directory";
	public static final String PORTLET_FOLDERVIEW="portlet.folderview";
	public static final String PORTLET_LEFTNAV="portlet.leftnav";
	public static final String PORTLET_LOCATIONS="portlet.locations";
	public static final String PORTLET_LOGOUT="portlet.logout";
	public static final String PORTLET_PROPERTIES="portlet.properties";
	public static final String PORTLET_PUBLISH="portlet.publish";
	public static final String PORTLET_TITLEBAR="portlet.titlebar";
	public static final String PORTLET_UNI_PICKER="portlet.unipicker";
	public static final String PORTLET_USER_PROFILE="portlet.userProfile";
	public static final String PORTLET_STREAMING_CONTENT_VIEWER="portlet.streamingContentViewer";
	public static final String PORTLET_ERROR_REPORT="portlet.errorReport";
	
	/** Flag for library that if Task Engine functionlity is used. */
	public static final String TASK_ENGINE_LIBRARY_MODE = "task.library.mode.enable";
	
	public static final String SERVER_HOME = System.getProperty("server.home");
	public static final String PORTAL_HOME = System.getProperty("portal.home");

	public static final String IN_MEMORY_INIT_MODE = System.getProperty("mws.inmemory.init");

	protected static PortalSystem m_portalSystem;
	protected static Map<String,IComponentProvider> m_componentProviders = new ConcurrentHashMap<String,IComponentProvider>(); 
	protected static Set<String> m_componentProviderNames = new HashSet<String>(); 

	protected List<IURIResolver> m_uriResolverList = new LinkedList<IURIResolver>();
	protected IURIResolver[] m_uriResolvers = new IURIResolver[0];
	protected IURIResolver[] m_uriResolverServices = new IURIResolver[0];
	protected IPhaseProvider m_phaseProvider;

	protected int m_state = BOOTSTRAP_STATE;

	/**
	 * Time the portal was started.
	 */
	public static long PORTAL_START_TIME;

	/**
	 * Cached value.
	 */
	protected static String m_VMID;
	private static ContainerMetaInfo containerInfo;

	/**
	 * Static initializer.
	 */
	static
	{
		try
		{
			containerInfo = new ContainerMetaInfo();
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Is Runnning in the Container (CAF Container Framework).
	 * 
	 * @return 'true' if this server is contained, 'false' otherwise
	 */
	public static boolean isContainer()
	{
		return getContainerConfig().isContainer();
	}

	public static ContainerMetaInfo getContainerConfig()
	{
		return containerInfo;
	}

	/**
	 * Returns the portal system in use.
	 */
	public static PortalSystem getPortalSystem()
	{
		return m_portalSystem;
	}

	/**
	 * Returns the component providers map in use.
	 */
	public static Map<String,IComponentProvider> getComponentProviders()
	{
		// Only explicitly named providers that are still in the map are returned; the map is a
		// copy, so later registrations do not show up in it.
		Map<String,IComponentProvider> result = new HashMap<String,IComponentProvider>();
		for(String name : m_componentProviderNames)
		{
			IComponentProvider p = m_componentProviders.get(name); 
			if(p != null)
				result.put(name, p);
		}
		
		return Collections.unmodifiableMap(result);
	}

	/**
	 * Returns the UriResolvers in use.
	 */
	public IURIResolver[] getUriResolvers()
	{
		return m_uriResolvers;
	}

	/**
	 * Return the requested component provider.
	 * 
	 * @return Missing component provider or IComponentProvider instance
	 */
	@Deprecated
	public static IComponentProvider getComponentProvider(String componentProvider)
	{
		return getComponentProvider(IComponentProvider.class, componentProvider);
	}

	public static <T extends IComponentProvider> T getComponentProvider(Class<T> componentProviderInterface)
	{
		return getComponentProvider(componentProviderInterface, null);
	}

	/**
	 * Return the requested component provider.
	 * 
	 * @return Missing component provider or IComponentProvider instance
	 */
	@SuppressWarnings("unchecked")
	public static <T extends IComponentProvider> T getComponentProvider(Class<T> componentProviderInterface, String name)
	{
		IComponentProvider result = null; 
		if( componentProviderInterface != null && m_portalSystem != null )
		{
			// If we were given a name, use the map.
			if (StringTools.isEmpty(name))
			{
				result = m_componentProviders.get(componentProviderInterface.getName());
			}
			else
			{
				result = m_componentProviders.get(name);
			}

			// If found
			if (result != null)
			{
				// Check if the API matches
				if (componentProviderInterface.isInstance(result))
				{
					return componentProviderInterface.cast(result);
				}
			}
			// If not found by a component name in map
			else
			{
				// If this is not required to have a component name, search any map entries
				if (StringTools.isEmpty(name) && PortalSystem.isReady())
				{
					logger.warn("Interface " + componentProviderInterface.getName() + " not registered in map, iterating");

					Collection<IComponentProvider> values= m_componentProviders.values();
					for(IComponentProvider provider : values)
					{
						// If matches desired interface
						if (componentProviderInterface.isInstance(provider))
							return componentProviderInterface.cast(provider);
					}
				}
			}
		}	

		return null;
	}

	/**
	 * Add a component provider to the system
	 * 
	 * @param name
	 *            The provider name
	 * @param cp
	 *            The component provider
	 */
	public static void addComponentProvider(String name, IComponentProvider cp)
	{
		// The provider is stored under its name before any checks, so a null name or null provider
		// is passed straight to ConcurrentHashMap, which rejects null keys and values with a
		// NullPointerException.
		m_componentProviders.put(name, cp);
		if (StringTools.notEmpty(name) && cp != null)
		{
			try
			{
				// Only names added here are reported by getComponentProviders and
				// getComponentProviderNames; interface-name keys added by addAsInterface are not
				// listed there.
				m_componentProviderNames.add(name);
				IComponentData componentData= cp.getComponentData();
				if(componentData instanceof OsgiServiceComponentData)
				{
					if (logger.isTraceEnabled())
						logger.trace("addComponentProvider for OSGI service: {} = {}", name , cp.getClass().getName());
					Map<String, Object> properties = componentData.getProperties();
					if(properties != null)
					{
						// For an OSGi service the registered object classes decide which interface
						// keys the provider is stored under, loaded through the provider's own
						// class loader.
						String[] objectClass = (String[])properties.get(org.osgi.framework.Constants.OBJECTCLASS);
						if(objectClass != null)
						{
							List<Class<?>> allInterfaces = new ArrayList<>();
							ClassLoader classLoader = cp.getClass().getClassLoader();
							for(String className : objectClass)
							{
								try
								{
									Class<?> loadClass = classLoader.loadClass(className);
									allInterfaces.add(loadClass);
								}
								catch(Exception ex)
								{
									// A class that cannot be loaded is skipped, so the remaining
									// object classes are still registered as interface keys.
									logger.warn("Could not load class "+className,ex);
								}
							}
							addAsInterface(name, allInterfaces, cp);
						}
						else
						{	
							List<Class<?>> allInterfaces = new ArrayList<>();
							allInterfaces.addAll(Arrays.asList(cp.getClass().getInterfaces()));
							if(cp.getClass().getSuperclass() != null)
								allInterfaces.addAll(Arrays.asList(cp.getClass().getSuperclass().getInterfaces()));
							addAsInterface(name, allInterfaces, cp);
						}
					}
				}
				else
				{
					if (logger.isTraceEnabled())
						logger.trace("addComponentProvider that is not an OSGi service: {} = {}", name, cp.getClass().getName());
					List<Class<?>> allInterfaces = new ArrayList<>();
					allInterfaces.addAll(Arrays.asList(cp.getClass().getInterfaces()));
					if(cp.getClass().getSuperclass() != null)
						allInterfaces.addAll(Arrays.asList(cp.getClass().getSuperclass().getInterfaces()));
					addAsInterface(name, allInterfaces, cp);
				}
			}
			catch(Exception e)
			{
				logger.error(e.getMessage(), e);
			}
		}
	}

	private static void addAsInterface(String name, List<Class<?>> interfaces, IComponentProvider cp)
	{
		if(interfaces != null)
		{
			for(Class<?> candidateClass : interfaces)
			{
				// The base interface itself is skipped so that no single provider claims the
				// generic IComponentProvider key.
				if(IComponentProvider.class.equals(candidateClass))
					continue;
				if(IComponentProvider.class.isAssignableFrom(candidateClass))
					m_componentProviders.put(candidateClass.getName(), cp);
			}
		}
	}

	/** Remove the IComponentProvider matching the name, and any other entries with the same instance. */
	public static void removeComponentProvider(String name)
	{
		// Removing by name also triggers removal by instance, so the interface-name keys that
		// point at the same provider are cleared as well.
		IComponentProvider cp = m_componentProviders.remove(name);
		
		m_componentProviderNames.remove(name);
		
		if(cp !=null)
			removeComponentProvider(cp);
		
	}
	
	/** Remove any instances of this object from the component provider map. */
	public static void removeComponentProvider(IComponentProvider provider)
	{ 
		// Each remove call on the values view drops one matching entry, so the loop repeats until
		// no key maps to this provider.
		while(m_componentProviders.values().remove(provider))
		{}
		
		if(provider != null)
		{
			String name = provider.getComponentName();
			m_componentProviderNames.remove(name);
		}
		
		System.out.println("");
	}
	
	/**
	 * Return the Directory Provider to the caller.
	 * 
	 * @return IDirSystemProvider
	 */
	@Deprecated
	public static IComponentProvider getDirectoryProvider()
	{
		return getComponentProvider(IDirSystem.class, "directory");
	}

	/**
	 * Return the Meta Provider to the caller.
	 * 
	 * @return MetaProvider
	 */
	@Deprecated
	public static IComponentProvider getMetaProvider()
	{
		return getComponentProvider(IMetaManager.class,"meta");
	}

	/**
	 * Return the Mechanics Provider to the caller.
	 * 
	 * @return MechanicsProvider
	 */
	@Deprecated
	public static IComponentProvider getMechanicsProvider()
	{
		return getComponentProvider(IMechanicsManager.class,"mechanics");
	}

	/**
	 * Return the Command Provider to the caller.
	 * 
	 * @return BasicCommand
	 */
	@Deprecated
	public static IComponentProvider getCommandProvider()
	{
		return getComponentProvider(ICommandManager.class,"command");
	}

	/**
	 * Return the Business Policy Provider to the caller.
	 * 
	 * @return BasicBizPolicy
	 */
	@Deprecated
	public static IComponentProvider getBizPolicyProvider()
	{
		return getComponentProvider(IBizPolicyManager.class,"bizPolicy");
	}

	/**
	 * Return the Content Provider to the caller.
	 * 
	 * @return ContentProvider
	 */
	@Deprecated
	public static IComponentProvider getContentProvider()
	{
		return getComponentProvider(IContentManager.class,"content");
	}

	/**
	 * Return the Cache Provider to the caller.
	 * 
	 * @return CacheProvider
	 */
	@Deprecated
	public static IComponentProvider getCacheProvider()
	{
		return getComponentProvider(ICacheManager.class, "cache");
	}

	/**
	 * Return the Install Provider to the caller.
	 * 
	 * @return InstallProvider
	 */
	@Deprecated
	public static IComponentProvider getInstallProvider()
	{
		return getComponentProvider(IInstallProvider.class, "install");
	}

	/**
	 * Return the Portlet Provider to the caller.
	 * 
	 * @return PortletProvider
	 */
	@Deprecated
	public static IComponentProvider getPortletProvider()
	{
		return getComponentProvider(IPortletProvider.class, "portlet");
	}

	/**
	 * Return the Class Manager.
	 * 
	 * @return Class Manager
	 */
	@Deprecated
	public static IComponentProvider getClassManager()
	{
		return getComponentProvider(IClassManager.class,"classManager");
	}

	@Deprecated
	public static IComponentProvider getAuditManager()
	{
		return getComponentProvider(IAuditManager.class, "auditManager");
	}

	@Deprecated
	public static IComponentProvider getBundleManager()
	{
		return getComponentProvider(IBundleManager.class,"bundleManager");
	}

	/**
	 * Return the Task Provider to the caller.
	 * 
	 * @return TaskProvider
	 */
	@Deprecated
	public static IComponentProvider getTaskProvider()
	{
		//TODO: Find a more direct way
		return getComponentProvider(IComponentProvider.class, "task");
	}

	/** @return The WebAppProvider. */
	@Deprecated
	public static IComponentProvider getWebAppProvider()
	{
		return getComponentProvider(IComponentProvider.class, "webApp");
	}

	@Deprecated
	public static IComponentProvider getWebServiceProvider()
	{
		throw new UnsupportedOperationException();
	}

	@Deprecated
	public static IComponentProvider getAppServerProvider()
	{
		throw new UnsupportedOperationException();
	}


	@Deprecated
	public static IComponentProvider getClusterProvider()
	{
		return getComponentProvider(IClusterProvider.class, "cluster");
	}

	@Deprecated
	public static IComponentProvider getVersionProvider()
	{
		return getComponentProvider(IVersionProvider.class,"version");
	}


	@Deprecated
	public static IComponentProvider getContextProvider()
	{
		return getComponentProvider(IContextProvider.class,"context");
	}

	@Deprecated
	public static IComponentProvider getGlobalProvider()
	{
		return getComponentProvider(IGlobalProvider.class,"global");
	}

	/**
	 * Gets the Noodle ranking component.
	 * 
	 * @return Noodle provider component.
	 */
	@Deprecated
	public static IComponentProvider getNoodleProvider()
	{
		return getComponentProvider(IComponentProvider.class, "noodle");
	}

	/**
	 * Gets the BCGadget scheduling component.
	 * 
	 * @return BCGadget provider component.
	 */
	@Deprecated
	public static IComponentProvider getBCGadgetProvider()
	{
		return getComponentProvider(IComponentProvider.class, "BCGadget");
	}

	public static IPhaseProvider getPhaseProvider()
	{
		return getComponentProvider(IPhaseProvider.class, "phase");
	}

	/**
	 * Convenience method for localizing a message.
	 * 
	 * @param resourceBundle
	 *            the resource bundle class
	 * @param messageKey
	 *            the message key
	 * @param args
	 *            the message parameters
	 * @param includeMessageKeyPrefix
	 *            if true, include the message key prefix to the message
	 * @return the localized message
	 */
	public static String localizeMessage(Class<? extends ResourceBundle> resourceBundle, String messageKey, Object[] args, boolean includeMessageKeyPrefix)
	{
		IMessageInfo messageInfo = getComponentProvider(IGlobalProvider.class).getMessageInfo(resourceBundle, messageKey, args);
		return messageInfo.getLocalizedMessage(includeMessageKeyPrefix);
	}

	/**
	 * Return the current System State.
	 * 
	 * @return System State
	 */
	public static int getState()
	{
		// Before doStartup has created the instance the state is reported as UNINITIALIZED_STATE;
		// after that it starts at BOOTSTRAP_STATE.
		return m_portalSystem == null ? UNINITIALIZED_STATE : m_portalSystem.m_state;
	}

	/**
	 * Set the system state.
	 * 
	 * @param state
	 *            System State
	 */
	public static void setState(int state)
	{
		if (m_portalSystem != null)
		{
			m_portalSystem.m_state = state;
			
			// Trace the known component provider names once ready
			if (state == READY_STATE && logger.isTraceEnabled())
			{
				logger.trace("Ready - the known component provider names are: {}", StringTools.toString(m_componentProviderNames));
			}
		}
	}

	/**
	 * Lookup a java object from a URI. This will delegate the actual lookup to the
	 * component provider specified in the URI. For example, if the URI is
	 * "mechanics:/basic", the call will be delegated to the "mechanics" component
	 * provider.
	 * <p/>
	 * Caution: Java objects stored in META are stored together with other things like the
	 * IPropertyBag. We want to avoid storing extraneous things like that as the container
	 * classes need to access the code stored in this Java object. To do that, the
	 * container would have to know a lot about META, and we wanted to avoid that. It is best
	 * not to store extraneous items in the same Java container object. If need to store more
	 * together, then some type of dictionary has to be used to store and manage them.
	 * 
	 * @param objectURI
	 *            the URI of the java object
	 * @return
	 */
	public Object lookup(IURI objectURI) throws PortalException
	{
		if (objectURI == null)
		{
			return null;
		}
		Object lookupObject = null;
		// get the name of the component provider
		String serviceName = objectURI.getServiceName();
		// The first URI segment selects the provider; if that fails, a lowercase retry lets
		// mixed-case service names reach providers registered in lowercase.
		IComponentProvider provider = getComponentProvider(IComponentProvider.class,serviceName);
		//handle "old" URIs
		if(provider==null)
			provider = getComponentProvider(IComponentProvider.class,serviceName.toLowerCase());
		if (provider != null)
		{
			lookupObject = provider.lookup(objectURI);
		}

		return lookupObject;
	}
	
	 /**
     * For URIs pointing to Java objects used by the system, check to see if the object really exists. This method delegates to the 
     * corresponding component provider to do the job. For example, if an URI is specified like
     * ntlm:/Basic, then the method call will be delegated to the Ntlm component provider.
     *  
     * @param objectURI
     * @return true if the java object really exists, otherwise false 
     */
    public boolean exists(IURI objectURI) throws PortalException
    {
    	if (objectURI == null)
        {
            return false;
        }
    	
    	boolean result = false;
    	// get the name of the component provider
        String serviceName = objectURI.getServiceName();
        IComponentProvider provider = getComponentProvider(IComponentProvider.class,serviceName);
        //handle "old" URIs
		if (provider == null)
			provider = getComponentProvider(IComponentProvider.class,serviceName.toLowerCase());
		if (provider != null)
		{
			result = provider.exists(objectURI);
		}
		
		return result;
    }
    
    

	/**
	 * @see com.talrero.portal.system.IURIResolver#acquireURI(java.lang.String)
	 */
	private Map<String, Object> perfTokenMap = new HashMap<String, Object>();
    @Override
    public IURI acquireURI(String uri) throws PortalException
    {
    	// The context path is stripped first so that resolvers and the service name see paths
    	// without the web application prefix.
    	uri = fixMWSURI(uri);
        IURI resolvedURI = null;
        // Resolvers added by addURIResolver are asked first, newest first, then the shared
        // resolver services, and only then the provider named by the first segment; the first
        // non-null result wins.
        for( int index = 0; index < m_uriResolvers.length; index++ )
        {
        	resolvedURI = m_uriResolvers[index].acquireURI(uri);
        	if( resolvedURI != null )
        	{
        		return resolvedURI;
        	}
        }     
        
        // try shared resolvers before service by default
        for( int index = 0; index < m_uriResolverServices.length; index++ )
        {
        	resolvedURI = m_uriResolverServices[index].acquireURI(uri);
        	if( resolvedURI != null )
        	{
        		return resolvedURI;
        	}
        }     

        // service name is the first string
        String serviceName = null;
        if (StringTools.notEmpty(uri))
    	{
        	// For "mechanics:/basic" the first token split on '/' is "mechanics:", which becomes
        	// the service name.
        	StringTokenizer tokenizer = new StringTokenizer(uri,"/");
        	if (tokenizer.hasMoreTokens())
    			serviceName = tokenizer.nextToken();
    	}

        // get the service provider and do passthrough
        IURIResolver resolver =  StringTools.isEmpty(serviceName) ? null : getComponentProvider(IComponentProvider.class,serviceName);
        if( resolver == null )
            return null;

        // performance tracing
        Object perfToken = perfTokenMap.get(serviceName);
        if (perfToken == null)
        {
        	perfToken = actionInit(PERF_CAT_MANAGER, "resolvers/"+serviceName);
            perfTokenMap.put(serviceName, perfToken);
        }
        actionStart(perfToken);
        try
        {
        	return resolver.acquireURI(uri);
        }
        finally
        {
            actionEnd(perfToken);
        }
    }
    
    @Override
    public IURI acquireURI(String uri, boolean lookup) throws PortalException
    {
    	uri = fixMWSURI(uri);
    	IURI resolvedURI = null;
        for( int index = 0; index < m_uriResolvers.length; index++ )
        {
        	// This loop calls the one-argument acquireURI, so the lookup flag only reaches the
        	// resolver services and the service provider.
        	resolvedURI = m_uriResolvers[index].acquireURI(uri);
        	if( resolvedURI != null )
        	{
        		return resolvedURI;
        	}
        }     
        
        // try shared resolvers before service by default
        for( int index = 0; index < m_uriResolverServices.length; index++ )
        {
        	resolvedURI = m_uriResolverServices[index].acquireURI(uri, lookup);
        	if( resolvedURI != null )
        	{
        		return resolvedURI;
        	}
        }     

        // service name is the first string
        String serviceName = null;
        if (StringTools.notEmpty(uri))
    	{
        	StringTokenizer tokenizer = new StringTokenizer(uri,"/");
        	if (tokenizer.hasMoreTokens())
    			serviceName = tokenizer.nextToken();
    	}

        IURIResolver resolver =  StringTools.isEmpty(serviceName) ? null : getComponentProvider(IComponentProvider.class,serviceName);
        if( resolver == null )
            return null;

        // performance tracing
        Object perfToken = perfTokenMap.get(serviceName);
        if (perfToken == null)
        {
        	perfToken = actionInit(PERF_CAT_MANAGER, "resolvers/"+serviceName);
            perfTokenMap.put(serviceName, perfToken);
        }
        actionStart(perfToken);
        try
        {
        	return resolver.acquireURI(uri, lookup);
        }
        finally
        {
            actionEnd(perfToken);
        }
    }

	protected abstract Object actionInit(String category, String name);

	protected abstract void actionStart(Object perfToken);

	protected abstract void actionEnd(Object perfToken);

	/**
	 * Resolves a URI, or a path rooted at '/' or at an alias, to an active thing id.
	 */
	public IURI resolveURIByPath(String value) throws PortalException {
		// A value that already resolves to a thing id is returned as is; otherwise it is walked
		// segment by segment as a path.
		IURI resolved = acquireURI(value);
		if (resolved instanceof IThingID) {
			return resolved;
		}
		IThingID parentId = null;
		if (value == null || value.length() <= 0) {
			return null; 
		}	
		List<?> segments = StringTools.getDelimitedList(value, "/");
		// A leading '/' starts the walk at the root folder, and any other first segment is
		// resolved as an alias; in both cases the walk continues from the second segment.
		if (value.charAt(0) == '/') {
			IMetaManager meta = getComponentProvider(IMetaManager.class);
			parentId = meta.getDefaultContext().getThingService().getRootFolderID();
		} else {
			String alias = (String)segments.get(0);
			IURI uri = acquireURI(alias);
			if (!(uri instanceof IThingID)) {
				return null;
			}
			parentId = (IThingID)uri;
		}
		// The walk stops with null as soon as a thing is missing or its state is not 1, including
		// the starting folder.
		if (parentId == null || parentId.getThing().getState() != 1) {
			return null;
		}
		IMechanicsManager mm = getComponentProvider(IMechanicsManager.class);
		for(int i = 1; i < segments.size(); ++i) 
		{			
			IBasicMechanics bm = (IBasicMechanics)mm.getMechanics(parentId);
			if(bm.isContainer(parentId))
			{
				IContainerMechanics cm = (IContainerMechanics)bm;
				String segment = (String)segments.get(i);				
				parentId = cm.getPrimaryChild(parentId, segment);				
			}
			else
				parentId = null;
			if(parentId == null || parentId.getThing().getState() != 1) {
				return null;
			}				
		}
		return parentId;
	}


	public void addURIResolver(IURIResolver newUriResolver)
	{
		// Add to top
		m_uriResolverList.add(0, newUriResolver);
		m_uriResolvers = new IURIResolver[m_uriResolverList.size()];
		m_uriResolvers = m_uriResolverList.toArray(m_uriResolvers);
	}

	public void removeURIResolver(IURIResolver newUriResolver)
	{
		m_uriResolverList.remove(newUriResolver);
		m_uriResolvers = new IURIResolver[m_uriResolverList.size()];
		m_uriResolvers = m_uriResolverList.toArray(m_uriResolvers);
	}

	public void setURIResolverServices (IURIResolver[] uriResolvers)
	{
		// The array is stored as given and used as is; a null array would make acquireURI fail on
		// its length check.
		m_uriResolverServices = uriResolvers;
	}

	/**
	 * Main method for the portal.
	 * 
	 * @param args
	 *            Command line arguments
	 */
	public static void main(String args[]) throws Exception
	{
		doStartup(null);
	}

	/**
	 * Start the portal or embedded portal.
	 * 
	 * @param phaseProvider
	 *            IPhaseProvider to use, or null to create one
	 */
	public static void doStartup(IPhaseProvider phaseProvider) throws Exception
	{
		// Only one portal system may exist per VM; a second startup fails until shutdown clears
		// the instance.
		if (m_portalSystem != null)
			throw new PortalRuntimeException(com.talrero.portal.resources.System.class, "POP.005.0002");
		
		PORTAL_START_TIME = java.lang.System.currentTimeMillis();

		try
		{
			// Create the PortalSystem as specified
			Class<?> clazz = getPortalSystemClass();
			// The instance is assigned before init so that static lookups made during
			// initialization already see a system and its state.
			m_portalSystem = (PortalSystem)clazz.newInstance();

			// Now initialize the system
			String configLoc = getSystemProperty(PORTAL_PROPERTY, DEFAULT_PROPERTY);
			if (StringTools.isEmpty(configLoc))
			{
				configLoc = DEFAULT_PROPERTY;
			}
			m_portalSystem.init(configLoc, phaseProvider);
			
			// Register as directly accesible
			if (Boolean.getBoolean("com.talrero.init.mode"))
			{
				logger.debug("Skipping connection to self, going to shutdown after init.");
			}
			else
			{
				if (!isLibraryMode())
				{
					m_portalSystem.registerAsService();					
					initGuestUser();
				}	
			}
		}
		catch (Exception e)
		{
			// In library mode the partial system is shut down and cleared so the caller can try
			// doStartup again; otherwise the process exits with status 1.
			if (isLibraryMode())
			{
				// For library users, this just propagates the exception to the caller to make sure that this issue is handled
				m_portalSystem.shutdown();
				m_portalSystem = null;
				logger.error(e.getMessage(), e);
				throw e;
			}
			else
			{
				logger.error(e.getMessage(), e);
				java.lang.System.exit(1);
			} 
		}
		
	}
	
	public static void initGuestUser()
	{
		try
		{
			IMechanicsManager oMechanicsManager = PortalSystem.getComponentProvider(IMechanicsManager.class);
			IDirSystemMechanics oDirectoryMechanics = (IDirSystemMechanics) oMechanicsManager.getMechanics("directorysystem");
			// Any failure, such as a missing guest alias, is only logged at debug level and does
			// not stop startup.
			IDirUser oUser = (IDirUser) oDirectoryMechanics.lookupPrincipalByAlias("dir.guest.user");
			IDirSystem oDirSystem = getComponentProvider(IDirSystem.class);
			IDirService oDirService = oDirSystem.getDirectoryServiceFromThingID(oUser.getDirectoryServiceThingID());
			oDirService.getDirPrincipalProvider().initializePrincipal(oUser.getURI());
			logger.debug("Initialized default system user GUEST.");
		}
		catch(Exception e)
		{
			logger.debug(e.getMessage(), e);
		}
	}
	
	protected abstract void registerAsService();

	/**
	 * Initialize the portal system subsystems.
	 * 
	 * Do not perform any actions in this method, they are more suitable for {@link #m_phaseProvider}
	 * 
	 * @param configLocation
	 *            the location of the configuration file
	 * @param phaseProvider IPhaseProvider to use, or null to initialize one
	 * @exception InitializationException
	 */
	protected void init(String configLocation, IPhaseProvider phaseProvider) throws InitializationException
	{
		if (phaseProvider == null)
		{
			String phaseManager = getSystemProperty(PHASE_PROVIDER_CLASS, "com.talrero.portal.system.init.impl.PartitionPhaseProvider");
			try
			{
				Class<?> clazz = ObjectUtil.getClass(phaseManager);
				m_phaseProvider = (IPhaseProvider)clazz.newInstance();
			}
			catch (ClassNotFoundException | InstantiationException | IllegalAccessException e)
			{
				throw new InitializationException(e);
			}
		}
		else
		{
			m_phaseProvider = phaseProvider;
		}

		// The phase provider is registered under "phase" before its phases run, so
		// getPhaseProvider works during initialization.
		m_componentProviders.put("phase",m_phaseProvider);

		// Only a self-created phase provider is pre-initialized here
		if (phaseProvider == null)
			m_phaseProvider.preInit(configLocation);

		m_phaseProvider.initializePhases(configLocation);
	}

	/**
	 * Shutdown the portal system.
	 */
	public void shutdown()
	{
		if (m_portalSystem == null)
			return;

		logger.info("Shutting down...");
		if (m_phaseProvider != null)
		{
			m_phaseProvider.shutdown();
		}

		m_phaseProvider = null;
		// The global provider survives shutdown in library mode, so localizeMessage keeps working
		// after the system is torn down.
		IComponentProvider globalProvider = m_componentProviders.get("global");
		m_componentProviders.clear();
		m_componentProviderNames.clear();
		if(isLibraryMode() && globalProvider != null){
			m_componentProviders.put("global", globalProvider);
			m_componentProviders.put(IGlobalProvider.class.getName(), globalProvider);
			m_componentProviderNames.add("global");
		}
		// Clearing the instance lets doStartup run again, and getState reports UNINITIALIZED_STATE
		// from here on.
		m_portalSystem = null;

		logger.info("Shutdown complete.");
	}

	/**
	 * Get a system property
	 */
	public static String getSystemProperty(String propertyName, String defaultValue)
	{
		String value = java.lang.System.getProperty(propertyName);
		// An empty property value counts as unset and gives the default.
		if (StringTools.isEmpty(value))
			return defaultValue;

		return value;
	}

	/**
	 * Set a system property, and then permanently on the portal system.
	 */
	public static void setSystemProperty(String key, String value) throws IOException
	{
		// The old value defaults to an empty string so the property event always carries a
		// non-null old value.
		String oldValue = java.lang.System.getProperty(key, "");

		java.lang.System.setProperty(key, value);
		// This throws a NullPointerException if no portal system is running; the property has
		// already been set in the JVM by then.
		getPortalSystem().persistSystemProperty(key, value);

		// Fire an event
		try
		{
			IMechanicsManager mm = getComponentProvider(IMechanicsManager.class);
			ISystemMechanics systemMech = (ISystemMechanics) mm.getMechanics("system");
			systemMech.fireSystemPropertyEvent(key, oldValue, value);
		}
		catch (PortalException e)
		{
			throw new IOException(e);
		}
	}

	/** Save the provided system property (used internally) */
	protected abstract void persistSystemProperty(String key, String value) throws IOException;

	/**
	 * Return true if in Dev Mode meaning full debugging output and error messages.
	 * 
	 * @return true if dev or debug mode, otherwise false for Prod mode
	 */
	public static boolean inDevMode()
	{
		String propertyValue = java.lang.System.getProperty("framework.dev.mode");
		return StringTools.parseBooleanDef(propertyValue, false);
	}

	/**
	 * Return true if webM server is used is in Preview mode.
	 * 
	 * @return true webMServer is used is in Preview mode
	 */
	public static boolean inPreviewServerMode()
	{
		try
		{
			IMechanicsManager mm = getComponentProvider(IMechanicsManager.class);
			IConnectionManagerMechanics mech = (IConnectionManagerMechanics)mm.getMechanics("connectionmanager");
			IConnectionInfo connInfo = mech.getConnectionInfo("");
			return "derby".equals(connInfo.getServerType());
		}
		catch(PortalException e)
		{
			logger.error(e.getMessage(), e);
		}
		return false;
	}

	public static String getVMID()
	{
		// The VMID is created once and reused; the unsynchronized check means concurrent first
		// calls can each create one, and the last one stored is kept.
		if (m_VMID == null)
		{
			VMID id = new VMID();
			m_VMID = id.toString();
		}

		return m_VMID;
	}

	public static void waitUntilReady(final Runnable runnable)
	{
		new Thread("MWS Wait Until Ready")
		{
			@Override
			public void run()
			{
				// Polls every 100 ms on its own thread; interrupts are ignored, so the thread only
				// ends once the system is ready and the runnable has run.
				while( !PortalSystem.isReady() )
				{
					try
					{
						sleep(100);
					}
					catch( InterruptedException e )
					{
						continue;
					}
				}
				
				runnable.run();
			}
		}.start();
	}

	public static boolean isReady()
	{
		return getState() == PortalSystem.READY_STATE;
	}
	
	/**
	 * Remove the MWS context path from path and return.
	 */
	public static String fixMWSURI(String uri)
	{
		try
		{
			// If no cluster provider is registered yet, the exception is swallowed and the URI
			// comes back unchanged; an empty context path (root) also leaves it alone.
			String contextPath = getContextPath();
			// skip the ROOT (empty) context path
			if (contextPath != null && !contextPath.isEmpty() && uri.startsWith(contextPath))
			{
				uri = uri.substring(contextPath.length());
			}
		}
		catch(Exception e)
		{
			// ignored; the uri is returned unchanged
		}

		return uri;
	}

	/**
	 * If the specified URI starts with '/' but not with the context path,
	 * then add the context path in.
	 * 
	 * E.g. /MWS_directoryservice/u:MWS_admin will be returned as +context_path+/MWS_directoryservice/u:MWS_admin.
	 * 
	 * @param uri URI to perform change on if necessary
	 * @return The <code>uri</code> with the context path prefixed or the <code>uri</code> as given
	 */
	public static String fixClientSideURI(String uri)
	{
		try
		{
			String contextPath = getContextPath();
			// With context path "/portal", "/folder.root" becomes "/portal/folder.root"; relative
			// URIs and those that already carry the prefix are left as they are.
			if (contextPath != null && !contextPath.isEmpty() && !uri.startsWith(contextPath) && uri.startsWith("/"))
			{
				uri = contextPath + uri;
			}
		}
		catch (Exception e)
		{
			// ignored; the uri is returned unchanged
		}

		return uri;
	}
	
	public static String getContextPath()
	{
		IClusterProvider clusterProvider = getComponentProvider(IClusterProvider.class);
		return clusterProvider.getContextPath();
	}
	
	/**
	 * Get the correct portal system to use.
	 */
	private static Class<?> getPortalSystemClass() throws ClassNotFoundException
	{
		try
		{
			// Initialize the portal system configured.
			String wantedClass = getSystemProperty(PORTAL_SYSTEM_CLASS, DEFAULT_PORTAL_SYSTEM_CLASSNAME);
			Class<?> clazz = ObjectUtil.getClass(wantedClass);
			
			// An abstract class or a class that is not a PortalSystem falls back to the default
			// class, so newInstance always gets a concrete subclass.
			if (!PortalSystem.class.isAssignableFrom(clazz) || Modifier.isAbstract(clazz.getModifiers()))
			{
				logger.warn("Requested portal system class " + wantedClass + " is cannot be used, using default");
			}
			else
			{
				return clazz;
			}
		}
		catch (ClassNotFoundException ex)
		{
			logger.warn("Could not find requested portal system class, using default");
		}
		
		return ObjectUtil.getClass(DEFAULT_PORTAL_SYSTEM_CLASSNAME);
	}

	public static Set<String> getComponentProviderNames() {
		return Collections.unmodifiableSet(m_componentProviderNames);
	}
	
	/**
	 * Returns flag stating if mws is running in library mode
	 */
	public static Boolean isLibraryMode()
	{
		// Only the exact lowercase value "true" enables library mode, while the task engine flag
		// below ignores case.
		return "true".equals(System.getProperty("com.talrero.library.mode"));
	}	
	
	/** @return 'true' if mws is running in Task Engine library mode; 'false' otherwise. */
	public static boolean isTELibrary()
	{
		boolean bLibMode = isLibraryMode();
		boolean bTELib = "true".equalsIgnoreCase(System.getProperty( TASK_ENGINE_LIBRARY_MODE ));
		
		return bLibMode && bTELib;
	}
}
