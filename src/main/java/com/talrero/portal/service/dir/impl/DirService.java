package com.talrero.portal.service.dir.impl;

import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.service.cache.ICacheManager;
import com.talrero.portal.service.cache.impl.GroupCache;
import com.talrero.portal.service.cache.impl.RoleCache;
import com.talrero.portal.service.dir.IDirCache;
import com.talrero.portal.service.dir.IDirConfig;
import com.talrero.portal.service.dir.IDirConstants;
import com.talrero.portal.service.dir.IDirPrincipalProvider;
import com.talrero.portal.service.dir.IDirQueryProvider;
import com.talrero.portal.service.dir.IDirService;
import com.talrero.portal.service.dir.IPrincipalAttributeProvider;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.portlet.IPortletBean;
import com.talrero.portal.service.portlet.IPortletProvider;
import com.talrero.portal.system.BaseComponent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;

/**
 * This is an abstract base class inherited by all directory services. More
 * specific directory service implementations extend this class.
 */
public abstract class DirService extends BaseComponent
		implements IDirService, IDirConstants, IPrincipalAttributeProvider
{
    private Logger logger = LoggingUtils.getLogger(getClass(), new String[]{"directory", "service"});
    
	/** This is a reference to the directory service model object. */
	protected IThingID m_dirServiceID;

	/** This is a reference to the directory configuration interface. */
	protected IDirConfig m_dirConfig;

	/** This is a reference to the directory query provider interface. */
	protected IDirQueryProvider m_dirQueryProvider;

	/** This is a reference the user/group/etc. provider interface. */
	protected IDirPrincipalProvider m_dirPrincipalProvider;

	/** This is a reference to the directory cache interface. */
	protected IDirCache m_dirCache;

	/**
	 * This method is called by init() to initialize service interfaces.
	 * Initialize m_dirConfig, m_dirQueryProvider, m_dirPrincipalProvider
	 * and m_dirCache here.
	 * @throws PortalException
	 * 
	 */
	protected abstract void onInitialize() throws PortalException;

	/**
	 * This method is called by shutdown() for whatever cleanup must occur.
	 */
	protected abstract void onShutdown();

	/**
	 * Creates a new instance of DirService. The parameter passed is the model
	 * object representing the directory service.
	 * 
	 * @param dirServiceID
	 *            is the model reference to the directory service
	 */
	protected DirService(IThingID dirServiceID)
	{
		m_dirServiceID = dirServiceID;
		// The service's own model ID also serves as the component URI.
		m_uri = m_dirServiceID;
	}

	/**
	 * @see com.talrero.portal.service.dir.IDirService#isSystemDirectory()
	 */
	public boolean isSystemDirectory()
	{
		return false;
	}

	/**
	 * @see com.talrero.portal.service.dir.IDirService#isLdapDirectory()
	 */
	public boolean isLdapDirectory()
	{
		return false;
	}

	/**
	 * @see com.talrero.portal.service.dir.IDirService#supportsNestedGroups()
	 */
	public boolean supportsNestedGroups()
	{
		return false;
	}

	/**
	 * @see com.talrero.portal.service.dir.IDirService#isEnabled()
	 */
	public boolean isEnabled()
	{
		return true;
	}

	/**
	 * @see com.talrero.portal.service.dir.IDirService#getURI()
	 */
	public IURI getURI()
	{
		return m_dirServiceID;
	}

	/**
	 * @see com.talrero.portal.system.IShutdown#shutdown()
	 */
	public void shutdown()
	{
		// Subclass cleanup runs first, while the interfaces are still set, so clearCache can still
		// reach the directory cache.
		onShutdown();
		
		clearCache();

		// The interfaces are cleared only after the cache is flushed through getDirCache().
		m_dirConfig = null;
		m_dirPrincipalProvider = null;
		m_dirQueryProvider = null;
		m_dirCache = null;
		super.shutdown();
	}

	
	/**
	 * A failure to clear the directory cache is only logged, so the shared role and group flushes
	 * still run.
	 */
	private void clearCache()
	{
		try {
			IDirCache dirCache = getDirCache();
			if(null != dirCache)
				dirCache.clearCache();
		}
		catch (PortalException e) {
			logger.warn("Unable to clear cache " + e.getMessage());
		}
		
		// Also flush the role and group caches
		ICacheManager cacheManager = (ICacheManager) PortalSystem.getComponentProvider(IComponentProvider.class, "cache");
		// Either cache may be absent from the cache manager; both are flushed because they can
		// hold principals from this directory.
		RoleCache	roleCache= (RoleCache) cacheManager.getCache("RoleCache");
		if (roleCache != null)
		{
			roleCache.flushAll(false);			
		}
		
		GroupCache	groupCache= (GroupCache) cacheManager.getCache("GroupCache");
		if (groupCache != null)
		{
			groupCache.flushAll(false);			
		}	
	}
	/**
	 * @see com.talrero.portal.system.ILifecycle#init(com.talrero.portal.system.IComponentData,String)
	 */
	public void init(IComponentData componentData, String phase)
			throws InitializationException
	{
		super.init(componentData, phase);
		try
		{
			// Initialize service interfaces
			onInitialize();
			// All four interfaces must be set by onInitialize(); if any is missing the component
			// is marked uninitialized and init fails.
			if (m_dirConfig == null || m_dirQueryProvider == null
					|| m_dirPrincipalProvider == null || m_dirCache == null)
			{
				m_isInitialized = false;
				logger.error("Failed to initialize service interfaces");
				throw new PortalException(new NullPointerException());
			}

			// Cache properties into component data for common method access
			Map<String, Object> properties = componentData.getProperties();
			if (properties == null)
			{
				properties = new HashMap<String, Object>();
				componentData.setProperties(properties);
			}
			properties.putAll(m_dirConfig.getProperties());
			
			// Flushing at init clears cached entries left from before this service started.
			clearCache();

		}
		catch (PortalException e)
		{
			// Any PortalException from setup, including the missing-interface case, surfaces as an
			// InitializationException.
			throw new InitializationException(e, 1);
		}
	}

	/**
	 * Returns attribute's title
	 * @param principalType
	 * @param attributeName the attribute name
	 * @param principalURI the principal URI
	 * @param currentLocale 
	 * @return the attribute title or null
	 * @throws PortalException
	 */
	public String getAttributeTitle(int principalType, String attributeName, IURI principalURI, Locale currentLocale) throws PortalException
	{
		// Relies on the names and titles lists being parallel: the title at the index where a name
		// matches, ignoring case, is returned; null when no name matches.
		List<String> attrNames = getAttributeNames(principalType, principalURI);
		List<String> attrTitles = getAttributeTitles(principalType, principalURI, currentLocale);
		
		int size = attrNames.size();
		for (int index = 0;index < size;index++) {
			String name = attrNames.get(index);
			if  (attributeName.equalsIgnoreCase(name)) {
				return attrTitles.get(index);
			}
		}

		return null;
	}
	
	/**
	 * @see com.talrero.portal.service.dir.IDirService#getPortletBean()
	 */
	public IPortletBean getPortletBean()
			throws PortalException
	{
		IPortletProvider portletProvider = PortalSystem.getComponentProvider(IPortletProvider.class);

		// Retrieve the system portlet
		return portletProvider.getPortletBean(m_dirServiceID, m_dirServiceID.getMetaContext().getUserService().getAdminUserID());
	}

	/**
	 * @see com.talrero.portal.service.dir.IDirService#getDirConfig()
	 */
	public IDirConfig getDirConfig()
	{
		return m_dirConfig;
	}

	/**
	 * @see com.talrero.portal.service.dir.IDirService#getDirQueryProvider()
	 */
	public IDirQueryProvider getDirQueryProvider()
	{
		return m_dirQueryProvider;
	}

	/**
	 * @see com.talrero.portal.service.dir.IDirService#getDirPrincipalProvider()
	 */
	public IDirPrincipalProvider getDirPrincipalProvider()
	{
		return m_dirPrincipalProvider;
	}

	/**
	 * @see com.talrero.portal.service.dir.IDirService#getDirCache()
	 */
	public IDirCache getDirCache()
	{
		return m_dirCache;
	}
	
	public IThing getDirectoryServiceThing() {
		return m_dirServiceID.getThing();
	}
}
