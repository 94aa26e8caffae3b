/*
 * Configures and runs a version service over the meta storage of one datasource. Configuration
 * arrives either as an XML element or as a property map, and both routes reduce to one worker
 * initialize that records the service name, auth mode, content service and datasource, builds the
 * service URI and makes sure seven relation types exist in the meta context. After that, callers
 * open DCVersionSession objects with their own or the stored system credentials, and resolve
 * version URIs through a system session. The service thing ID and the version root folder are
 * looked up on first use and cached in fields, while the meta context and content service are
 * fetched again on every call from the portal's component providers.
 */
package com.talrero.portal.service.version.impl.dcvs;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.resources.Service;
import com.talrero.portal.service.content.IContentManager;
import com.talrero.portal.service.content.IContentService;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.IRelationService;
import com.talrero.portal.service.meta2.IServiceThingService;
import com.talrero.portal.service.meta2.IThingService;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.query.IThingContainerQuery;
import com.talrero.portal.service.meta2.storage.IFolder;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.version.IVersion;
import com.talrero.portal.service.version.IVersionService;
import com.talrero.portal.service.version.IVersionSession;
import com.talrero.portal.service.version.IVersionURI;
import com.talrero.portal.service.version.VersionException;
import com.talrero.portal.service.version.impl.VersionURI;
import com.talrero.portal.system.BaseComponent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.xml.XMLUtil;

import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.w3c.dom.Element;

/*
 * <P>
 * Version service component backed by the meta storage of a datasource.
 */
public class DCVersionService extends BaseComponent implements IVersionService
{
    private Logger logger = LoggingUtils.getLogger("version", this.getClass());

	//------------------------------------------------------------------
	//Relations
	//------------------------------------------------------------------
	/**
	 * sandbox branch information 
	 */
	protected static final String BRANCH_SANDBOX_NAME	= "sandbox";
	/**
	 * snapshot branch information
	 */
	protected static final String BRANCH_SNAPSHOT_NAME	= "snapshot";
	/**
	 * Used both to build m_serviceUri and to prefix URIs in acquireURI.
	 */
	protected static final String FORWARD_SLASH = "/";

	/**
	 * agent->resource 1->many
	 */
	protected int RELATION_SANDBOX_RESOURCE = -1;
	/**
	 * agent->resource 1->many
	 */
	protected int RELATION_SNAPSHOT_RESOURCE = -1;
	/**
	 * resource->sandbox 1->many
	 */
	protected int RELATION_RESOURCE_SANDBOXVERSION = -1;
	/**
	 * resource->latestversion 1->1
	 */
	protected int RELATION_RESOURCE_LASTESTVERSION = -1;
	/**
	 * resource->allversion 1->many
	 */
	protected int RELATION_RESOURCE_ALLVERSION = -1;
	/**
	 * folder->resource
	 */
	protected int RELATION_FOLDER_RESOURCE = -1;
	/**
	 * sync_resource
	 */
	protected int RELATION_SYNC_RESOURCE = -1;

	/**
	 * root folder for version service
	 */
	protected IThingID VERSION_ROOT_FOLDER_ID = null;

	//------------------------------------------------------------------
	//Consts
	//------------------------------------------------------------------
	protected static final String RELATION_SANDBOX_RESOURCE_NAME			= "sandbox_resources";
	protected static final String RELATION_SNAPSHOT_RESOURCE_NAME			= "snapshot_resources";
	protected static final String RELATION_RESOURCE_SANDBOXVERSION_NAME		= "resources_sandboxversion";
	protected static final String RELATION_RESOURCE_LASTESTVERSION_NAME		= "resources_latestversion";
	protected static final String RELATION_RESOURCE_ALLVERSION_NAME			= "resources_allversion";
	protected static final String RELATION_FOLDER_RESOURCE_NAME				= "folder_resource";
	protected static final String RELATION_SYNC_RESOURCE_NAME				= "sync_resource";
	/**
	 * Name of the child of the meta root folder that getVersionRootFolderID searches for.
	 */
	protected static final String VERSION_ROOT_FOLDER_NAME					= "DCVS Branches";
	/** 
	 * URI alias of the folder under which version service entries
	 * are created
	 **/
	protected static final String VERSION_SERVICES_ROOT						= "folder.version.service";	
	
	
	//------ xml-related stuff
	//node names
	protected static final String SERVER_NODE					= "SERVER";
	protected static final String SERVERAUTH_NODE				= "SERVERAUTHTYPE";
	protected static final String SERVERUSER_NODE				= "SYSTEMUSER";
	protected static final String SERVERPASSWORD_NODE			= "SYSTEMPASSWORD";
	protected static final String CONTENT_SERVICE_NODE			= "CONTENTSERVICE";
	//values
	protected static final String SYSTEM_AUTH_VALUE				= "system";
	/**
	 * Compared case-insensitively with the configured auth type; only this value turns system
	 * sessions off.
	 */
	protected static final String USER_AUTH_VALUE				= "user";
	//attributes
	protected static final String XMLA_NAME						= "name";
	//-----------
	
	//configuration
	protected static final String XPATH_SERVERAUTHTYPE			= "SERVERAUTHTYPE";
	/**
	 * These XPath expressions are evaluated against the config element in initialize(Element).
	 */
	protected static final String XPATH_CONTENTSERVICE			= "CONTENTSERVICE";
	protected static final String XPATH_DATASOURCE				= "DATASOURCE";
	
	//Fields
	/**
	 * Name of the service
	 */
	protected String	m_name				= null;
	/**
	 * This is name of content service which should be used for content retrieval/storage
	 */
	protected String	m_contentServiceName = null;
	/**
	 * Name of the datasource
	 */
	protected String	m_datasourceName	= null;
	/**
	 * System user auth
	 */
	protected boolean	m_isSystemAuthAllowed = true;
	/**
	 * user id passed to sessions opened without explicit credentials
	 */
	private String		m_systemUser		= null;
	/**
	 * password passed to sessions opened without explicit credentials
	 */
	private String		m_systemPassword 	= null;
	
	/**
	 * instance of version root folder for the version service
	 */
	protected IFolder	m_versionRootFolder;
	
	/**
	 * service thing id
	 */
	protected IThingID	m_serviceId = null;
	
	/**
	 * main version session
	 */ 
	protected IVersionSession m_versionSession = null;
	
	/**
	 * service internal uri (/version/...)
	 */
	protected String m_serviceUri = null;
	
	/**
	 * constructor
	 */
	public DCVersionService()
	{
		super();
	}
	
	@Override
    @Activate
	protected void activate(Map<String, Object> config) throws InitializationException
	{
		// Only delegates to the base component; the version-specific settings are read in init,
		// not here.
		super.activate(config);
	}

    @Override
    @Deactivate
    protected void deactivate() {
      super.deactivate();
    }
    
	/**
	 * initialize component
	 */
	public void init(IComponentData data, String phase) throws InitializationException
	{
		// The base component is initialised first; any exception from the logging or the config
		// handling below is wrapped in a new InitializationException, including one already of
		// that type.
		super.init(data, phase);
		try
		{
		    if(logger.isDebugEnabled()) {
		        logger.debug(
		                "DCVersionService.init() : " + "\n" +
		                "\tconfig file -> "           + data.getConfigFile() + "\n" +
		                "\tcomponent class name -> " + data.getComponentClassName() + "\n" +
		                "\tconfig xml -> "           + XMLUtil.toString(data.getConfig()));
		    }
		    
			Element configElement = data.getConfig();
			// An XML config element takes precedence; the property map is used only when the
			// component data has no element.
			if(configElement != null) {
				initialize(configElement);
			} else {
				initialize(data.getProperties());
			}
		}
		catch(Exception ex)
		{
			throw new InitializationException(ex);
		}
	}
	
	/**
	 * initialize component from a property map
	 */
	protected void initialize(Map<String, Object> config) throws InitializationException
    {
        // MapUtils.getString gives null for absent keys, and the worker accepts nulls: a null auth
        // type keeps system sessions enabled and a null datasource selects the default meta
        // context.
        String sName             = MapUtils.getString(config, "name");
        String sServerAuthType   = MapUtils.getString(config, "serverauthtype");
        String sContentServiceName = MapUtils.getString(config, "contentservice");
        String sDatasourceName   = MapUtils.getString(config, "datasource");

        if(logger.isDebugEnabled()) {
            logger.debug(
                    "DCVersionService.initialize() :" + "\n" + 
                    "\tversion service name -> " + sName + "\n" + 
                    "\tauthorization type -> " + sServerAuthType + "\n" + 
                    "\tcontent service name -> " + sContentServiceName + "\n" + 
                    "\tdatasource name -> " + sDatasourceName);
        }
        
        initialize(sName, sServerAuthType, sContentServiceName, sDatasourceName);
    }

    /**
	 * initialize component
	 */
	protected void initialize(Element configElement) throws InitializationException
	{
		// By DOM rules a missing name attribute yields an empty string here, whereas the map route
		// yields null for a missing name.
		String sName = configElement.getAttribute(XMLA_NAME);
		String sServerAuthType = XMLUtil.getNodeTextByXPath(configElement, XPATH_SERVERAUTHTYPE);
		String sContentServiceName = XMLUtil.getNodeTextByXPath(configElement, XPATH_CONTENTSERVICE);
		String sDatasourceName = XMLUtil.getNodeTextByXPath(configElement, XPATH_DATASOURCE);

		if(logger.isDebugEnabled()) {
		    logger.debug(
		            "DCVersionService.initialize() :" + "\n" + 
		            "\tversion service name -> " + sName + "\n" + 
		            "\tauthorization type -> " + sServerAuthType + "\n" + 
		            "\tcontent service name -> " + sContentServiceName + "\n" + 
		            "\tdatasource name -> " + sDatasourceName);
		}
		
		initialize(sName, sServerAuthType, sContentServiceName, sDatasourceName);
	}
	
	/**
	 * This is a worker method.
	 * Initializes internal fields from passed values
	 */
	protected void initialize(String sName, String sServerAuthType, String sContentServiceName, String sDatasourceName) throws InitializationException
	{
		// Fields are assigned before the meta context lookup because getMetaContext reads
		// m_datasourceName and m_name; assigning them afterwards would make it fall back to the
		// default context.
		m_name = sName;
		//'user' auth type disables 'system' authentication completely.
		if(USER_AUTH_VALUE.equalsIgnoreCase(sServerAuthType))
		{
			// Nothing sets the flag back to true, so a later initialize call with another auth
			// type leaves system sessions off.
			m_isSystemAuthAllowed = false;
		}
		
		m_datasourceName = sDatasourceName;
		m_contentServiceName = sContentServiceName;
		// E.g. a name of "main" yields "/version/main", and a null name yields "/version/null".
		m_serviceUri = FORWARD_SLASH + "version" + FORWARD_SLASH + m_name;
        IMetaContext metaContext = getMetaContext();

        if(metaContext == null)
        {
            // Initialisation fails when no meta context is found for the configured datasource,
            // with the service name as the message argument.
            throw new InitializationException(Service.class, "POP.004.0022", new Object[] { sName }, 2);
        }
        
        IRelationService relationService = metaContext.getRelationService();
        // Each relation type ID is fetched or registered in turn and replaces its -1 default; a
        // failure on any one aborts initialisation and leaves the later ones at -1.
        RELATION_SANDBOX_RESOURCE = registerRelType(relationService, RELATION_SANDBOX_RESOURCE_NAME);
        RELATION_SNAPSHOT_RESOURCE = registerRelType(relationService, RELATION_SNAPSHOT_RESOURCE_NAME);
        RELATION_RESOURCE_SANDBOXVERSION = registerRelType(relationService, RELATION_RESOURCE_SANDBOXVERSION_NAME);
        RELATION_RESOURCE_LASTESTVERSION = registerRelType(relationService, RELATION_RESOURCE_LASTESTVERSION_NAME);
        RELATION_RESOURCE_ALLVERSION = registerRelType(relationService, RELATION_RESOURCE_ALLVERSION_NAME);
        RELATION_FOLDER_RESOURCE = registerRelType(relationService, RELATION_FOLDER_RESOURCE_NAME);
        RELATION_SYNC_RESOURCE = registerRelType(relationService, RELATION_SYNC_RESOURCE_NAME);
        
        if(logger.isInfoEnabled()) {
            logger.info(
                    "DCVersionService.initialize() : " + "DCVS has been successfully initialized :" + "\n" +
                    "\tversion service name -> "           + sName);
        }
	}
	
	/**
	 * look up the version root folder and return its thingID
	 */
	public IThingID getVersionRootFolderID() throws MetaException
	{
		// Cached after the first successful lookup; until then every call queries the meta storage
		// again.
		if(m_versionRootFolder == null)
		{
		    IMetaContext metaContext = this.getMetaContext();
		    IThingService thingService = metaContext.getThingService();
	        IThingContainerQuery thingContainerQuery = metaContext.getQueryService().getContainerQuery();

	        IThingID rootFolderId = thingService.getRootFolderID();

            if(logger.isDebugEnabled()) {
                logger.debug(
                        "DCVersionService.initialize() :\n\r" +
                        "rootFolderId.toString() -> "         + rootFolderId.toString() + "\n\r" +
                        "m_metaContext.getURI().toString() -> " + metaContext.getURI().toString() + "\n\r" +
                        "thingService.getMetaContext().getURI().toString() -> " + thingService.getMetaContext().getURI().toString());
            }
            
			// 5 is the folder thing type
			IThingIDList childs = thingContainerQuery.getChildrenByName(rootFolderId, VERSION_ROOT_FOLDER_NAME, 5, 0, 0, -1);

			// If several children share the name, only the first is used; VERSION_ROOT_FOLDER_ID
			// is set alongside the cached folder.
			if(childs != null)
			{
				if(childs.size() > 0)
				{
					VERSION_ROOT_FOLDER_ID = childs.getThingID(0);
					m_versionRootFolder = (IFolder)VERSION_ROOT_FOLDER_ID.getThing();
                    
                    if(logger.isInfoEnabled()) {
                        logger.info(
                                "DCVersionService.initialize() : " + "existing root folder for DCVS has been found :" + "\n" +
                                "\tversion service name -> "           + m_name + "\n" +
                                "\tversion root folder uri -> "           + VERSION_ROOT_FOLDER_ID.toString() 
                                );
                    }
				}
			}
		}

		// When no folder named VERSION_ROOT_FOLDER_NAME exists, m_versionRootFolder stays null and
		// a MetaException reports the missing folder.
		if(m_versionRootFolder == null)
		{
			throw new MetaException("The version root folder \"" + VERSION_ROOT_FOLDER_NAME + "\" could not be found");
		}
		return m_versionRootFolder.getThingID();
	}
	
	public boolean allowSystemSession() throws VersionException
	{
		// Set only by initialize: true unless the configured auth type was "user", in any letter
		// case.
		return m_isSystemAuthAllowed;
	}
	
	/**
	 * Create a session for the given user credentials
	 */
	public IVersionSession getSession(String userId, String password) throws VersionException
	{
		// Opens a new session on every call using the datasource's meta context; nothing here
		// caches or closes sessions.
		return new DCVersionSession(userId, password, this, getMetaContext());
	}

	/**
	 * Same as the two-argument form, but on a meta context the caller supplies.
	 */
	public IVersionSession getSession(String userId, String password, IMetaContext mc) throws VersionException
	{
		return new DCVersionSession(userId, password, this, mc);
	}

	public IVersionSession getSession() throws VersionException
	{
		// Uses the stored system credentials without checking allowSystemSession; that flag is
		// checked in lookup.
		return new DCVersionSession(m_systemUser, m_systemPassword, this, getMetaContext());
	}

	/**
	 * Create a system session on the given meta context
	 */
	public IVersionSession getSession(IMetaContext mc) throws VersionException
	{
		return new DCVersionSession(m_systemUser, m_systemPassword, this, mc);
	}	
	
	/**
	 * obtain service ID within the context of current metacontext 
	 */
	public IThingID getServiceID() throws VersionException
	{
		// The first call finds or creates the service thing through acquireServiceID, which fills
		// m_serviceId; later calls return the cached ID.
		if(m_serviceId == null)
		{
			try
			{
				acquireServiceID(m_name);
			}
			catch(InitializationException ex)
			{
				throw new VersionException(ex);
			}
		}
		return m_serviceId;
	}
	
	/**
	 * create a version URI by the given uri
	 */
	public IVersionURI acquireURI( String sUri ) {
		sUri = StringTools.ensureLeading( sUri, FORWARD_SLASH );
		sUri = StringTools.ensureLeading( sUri, m_serviceUri );
		
		VersionURI verUri = new VersionURI();
		verUri.setURI( sUri );

		try {
			// lookup serves only as a check and its result is discarded. A VersionException turns
			// the answer into null, but lookup returns null without throwing when system sessions
			// are off, and in that case the URI is returned unchecked.
			lookup(verUri);
		}
		catch(VersionException ve) {
			verUri = null;
		}		
		
		return verUri;
	}    
	
	/**
	 * get an IVersion for this URI
	 */
	public IVersion lookup(IURI uri) throws VersionException
	{
		// A null URI, a URI that is not a version URI, and a service without system sessions all
		// give null rather than an exception.
		if (uri == null)
		{
			return null;
		}
		
		if(!(uri instanceof IVersionURI))
		{
			return null;
		}						

		if(!allowSystemSession())
		{
			return null;
		}

		// Lookups run through a fresh system session, whatever the caller's own
		// credentials, and only when system sessions are allowed.
		return getSession().getVersionById(((IVersionURI)uri).getVersionId()); 
	}

	/**
	 * get the meta context for the configured datasource
	 */
	private IMetaContext getMetaContext()
	{
		// Resolved on every call; nothing is cached here.
		IMetaManager metaManager = PortalSystem.getComponentProvider(IMetaManager.class);
        IMetaContext metaContext = null;
        if(StringTools.isEmpty(m_datasourceName))
        {
            // A null or empty datasource name selects the meta manager's default context.
            metaContext = metaManager.getDefaultContext();
            
            if (logger.isInfoEnabled())
            {
                logger.info("DCVersionService.acquireMetaContext() : " + "datasource name is empty, used default meta context :" + "\n" +
                        "\tversion service name -> " + m_name + "\n" + 
                        "\tmeta context uri -> " + metaContext.getURI().toString());
            }
        }
        else
        {
            // The result may be null, which initialize turns into an InitializationException.
            metaContext = metaManager.getMetaContext(m_datasourceName);
        }
		
		return metaContext;
	}

	/**
	 * get the content service instance
	 */
	IContentService getContentService()
	{
		// Returns null instead of throwing when the default service cannot be obtained or the
		// configured name yields no URI; each of those cases logs a warning, so callers must
		// handle null.
		IContentManager contentManager = PortalSystem.getComponentProvider(IContentManager.class);
		IContentService contentService = null;
		
		if(StringTools.isEmpty(m_contentServiceName))
		{
			try
			{
				contentService = (IContentService)contentManager.getDefaultComponent();
			}
			catch (PortalException ex)
			{
				logger.warn("DCVersionService.acquireContentService() : " + "could not get default content service : version service -> " + m_name);
			}
		}
		else
		{
			IURI uri = contentManager.acquireURI(m_contentServiceName);
			
			if(uri != null)
			{
				contentService = contentManager.acquireService(uri);
			}
			else
			{
				logger.warn("DCVersionService.acquireContentService() : could not acquire content service listed in configuration :"  + "\n" +
						"\tVERSION SERVICE WILL TRY TO RECOVER LATER" + "\n" +
						"\tversion service -> "         + m_name + "\n" + 
						"\tcontent service -> "         + m_contentServiceName
						);
			}			
		}
		
		return contentService;
	}
	
	/**
	 * try to acquire service ID for passed service name.
	 * If service entry is not present in DB, we should create it.
	 * We rely here on fact, that uri for version services folder is already in place
	 */
	protected void acquireServiceID(String sServiceName) throws InitializationException
	{
		try
		{
            IMetaContext metaContext = this.getMetaContext();
            IServiceThingService serviceThingService = metaContext.getServiceThingService();

			// An existing "version" service entry with this name is looked up first, so repeated
			// calls reuse the same stored entry instead of creating another.
			IThingID versionServiceId = serviceThingService.getServiceByName("version", sServiceName);
			if(versionServiceId == null)
			{
			    // The alias names the folder under which new version service entries are created;
			    // a null result fails with POP.004.0023.
			    IThingID versionRootFolderId = (IThingID)PortalSystem.getPortalSystem().acquireURI(VERSION_SERVICES_ROOT);
				if(!(versionRootFolderId instanceof IThingID))
				{
					throw new InitializationException(Service.class, "POP.004.0023", null, 2);
				}
                IThingID adminId = metaContext.getUserService().getAdminUserID();
				// The new entry is created with the admin user's ID.
				versionServiceId = serviceThingService.createService("version", sServiceName, versionRootFolderId , adminId);
			}
			// A null from either the lookup or createService ends in POP.004.0024 with the service
			// name as the argument.
			if(versionServiceId == null)
			{
				throw new InitializationException(Service.class, "POP.004.0024", new Object[] {sServiceName}, 2);
			}
			else
			{
				m_serviceId = versionServiceId;
			}
		}
		catch(PortalException ex)
		{
			// PortalException is wrapped so callers see InitializationException; getServiceID
			// wraps that once more in VersionException.
			throw new InitializationException(ex);
		}
	}
	
	/**
	 * get RelType ID. If relation type is not present in DB, we should add it
	 */
	protected int registerRelType(IRelationService relationService, String sTypeName) throws InitializationException
	{
		try
		{
			int nRelType = relationService.getRelType(sTypeName);
			// Zero or a negative ID means the type is not registered yet, so it is added; a
			// positive ID is reused, so repeated initialisation keeps the same IDs.
			if(nRelType <= 0)
			{
				nRelType = relationService.registerRelType(sTypeName);
			}
			return nRelType;
		}
		catch(MetaException ex)
		{
			throw new InitializationException(ex);
		}
	}	
}
