/*
 * Keeps four optional LRU caches in front of a DirService: principals by DN, principals by URI,
 * query strings to principal lists, and URI to password hash. The constructor calls
 * initializeCache. It reads the directory config and creates the DN, URI and query caches only
 * when cacheEnabled is set. It configures the hash cache separately, from JVM system properties.
 * Every read, write and invalidation first checks that cache's own flag, so a disabled cache acts
 * as a permanent miss and writes to it are ignored. enable switches the whole set by rebuilding it
 * or tearing it down.
 */
package com.talrero.portal.service.dir.impl;

import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.service.dir.IDirCache;
import com.talrero.portal.service.dir.IDirConfig;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.system.IURI;
import com.talrero.rtl.encode.URLEncoder;
import com.talrero.rtl.util.LruCache;

import org.slf4j.Logger;

public abstract class DirCache implements IDirCache {
	private org.slf4j.Logger logger = LoggingUtils.getLogger(getClass(),new String[]{"directory", "service"});

	protected static final int DEFAULT_CAPACITY = 1000;
    protected static final int MS_PER_SEC = 1000;
    /**
     * A sentinel meaning no timeout was configured; initializeCache replaces it with
     * Integer.MAX_VALUE - 1 so entries effectively never expire.
     */
    protected static final int DEFAULT_TIMEOUT = -1;

    /**
     * Kept as strings because they serve as System.getProperty defaults and are parsed afterwards;
     * the timeout is in seconds, so 120 becomes 120000 ms.
     */
    protected static final String DEFAULT_AUTHENTICATE_CAPACITY = "1000";
    protected static final String DEFAULT_AUTHENTICATE_TIMEOUT  = "120";
    
    protected DirService m_dirService;
    
    protected LruCache   m_dnCache;
    protected LruCache   m_uriCache;
    protected LruCache   m_queryCache;
    protected LruCache   m_authenticateCache;
    
    /**
     * The master flag from the directory config; it gates the DN, URI and query caches, but not
     * the authenticate cache.
     */
    protected boolean m_cacheEnabled;
    protected boolean m_dnCacheEnabled;
    protected boolean m_uriCacheEnabled;
    protected boolean m_queryCacheEnabled;
    protected boolean m_authenticateCacheEnabled;

    protected long  m_timeout;
    protected long  m_authenticateTimeout;
    protected int   m_capacity;
    protected int   m_authenticateCapacity;

	/**
	 * Construct a new DirCache
	 *
	 * @param dirService the dir service
	 */
	protected DirCache(DirService dirService) {
		m_dirService = dirService;
		initializeCache();
	}
	
	public boolean isEnabled() throws PortalException {
		return m_cacheEnabled;
	}

	public void enable(boolean enable) throws PortalException {
		// enable acts only when the value differs from m_cacheEnabled. enable(true) rereads the
		// config, so m_cacheEnabled ends up as configured; if config still says false, no
		// principal cache is created.
		if (enable != m_cacheEnabled) {
			if (enable)
				initializeCache();
			else
				uninitializeCache();
		}
	}

    @Override
	public void clearCache() throws PortalException {
        // The per-cache flags matter here because uninitializeCache sets the cache fields to null.
        if (m_dnCacheEnabled)
            m_dnCache.clear();

        if (m_uriCacheEnabled)
            m_uriCache.clear();

        if (m_queryCacheEnabled)
            m_queryCache.clear();

        if (m_authenticateCacheEnabled)
            m_authenticateCache.clear();
	}

    @Override
    public void put(final String dn, final IDirPrincipal dirPrincipal)
			throws PortalException {
        if (m_dnCacheEnabled)
            m_dnCache.put(dn, dirPrincipal);
    }
	
	public void put(final IURI uri, final IDirPrincipal dirPrincipal)
			throws PortalException {
        if (m_uriCacheEnabled)
            m_uriCache.put(uri, dirPrincipal);
    }

    public void putList(final String query, final IDirPrincipalList dirPrincipalList)
			throws PortalException {
        if (m_queryCacheEnabled)
            m_queryCache.put(query, dirPrincipalList);
    }

    @Override
	public String getPasswordHash(final IURI uri) throws PortalException {

        // A null return means either a miss or a disabled cache; callers cannot tell which.
        if (m_authenticateCacheEnabled)
			return (String) m_authenticateCache.get(uri);

        return null;
    }

    @Override
	public void putPasswordHash(final IURI uri, final String passwordHash) throws PortalException {

        if (m_authenticateCacheEnabled) {
			// A null hash removes the entry rather than storing null, so a later get returns null
			// as a miss.
			if (passwordHash != null)
				m_authenticateCache.put(uri, passwordHash);
			else
				m_authenticateCache.remove(uri);
		}
    }

	public IDirPrincipal get(final String dn) throws PortalException {
		if (m_dnCacheEnabled)
			return (IDirPrincipal) m_dnCache.get(dn);

		return null;
	}

	public IDirPrincipal get(final IURI uri) throws PortalException {

		if (m_uriCacheEnabled)
			return (IDirPrincipal) m_uriCache.get(uri);

		return null;
	}

	public IDirPrincipalList getList(final String query)
			throws PortalException {
		if (m_queryCacheEnabled)
			return (IDirPrincipalList) m_queryCache.get(query);

		return null;
	}

	public void invalidatePrincipal(final String dn) throws PortalException {
		if (m_dnCacheEnabled)
			m_dnCache.remove(dn);
	}
	
	/**
	 * Invalidating by URI also drops that URI's cached password hash, forcing the next
	 * authentication to miss.
	 */
	public void invalidatePrincipal(final IURI uri) throws PortalException {
		if (m_uriCacheEnabled)
			m_uriCache.remove(uri);
		
		if (m_authenticateCacheEnabled)
			m_authenticateCache.remove(uri);
	}
	
	/**
	 * Removes the principal under every key it may be cached by: its DN, its directory URI, the
	 * URL-decoded form of that URI (so an entry stored under, say, %20 decoded to a space is also
	 * dropped), and its own URI.
	 */
	public void invalidatePrincipal(final IDirPrincipal dirPrincipal)
			throws PortalException {
		invalidatePrincipal(dirPrincipal.getDN());
		final IURI dirURI = dirPrincipal.getDirectoryURI();
		invalidatePrincipal(dirURI);
		final String decoded = URLEncoder.encoder().decode(dirURI.toString());
		final IURI decodedUri = m_dirService.getComponentProvider().acquireURI(decoded);
		invalidatePrincipal(decodedUri);
		invalidatePrincipal(dirPrincipal.getURI());
	}

    public boolean isCacheEnabled() {
        return m_cacheEnabled;
    }


    public boolean isDnCacheEnabled() {
        return m_dnCacheEnabled;
    }


    public boolean isUriCacheEnabled() {
        return m_uriCacheEnabled;
    }


    public boolean isQueryCacheEnabled() {
        return m_queryCacheEnabled;
    }

	protected void initializeCache() {
		try {
			IDirConfig dirConfig = m_dirService.getDirConfig();
			m_cacheEnabled = dirConfig.getPropertyAsBoolean("cacheEnabled", false);
			m_capacity = dirConfig.getPropertyAsInt("cacheCapacity", DEFAULT_CAPACITY);
			// Config values are in seconds. A cacheTimeout of 30 becomes 30000 ms; an absent value
			// (-1) becomes Integer.MAX_VALUE - 1.
			m_timeout = dirConfig.getPropertyAsInt("cacheTimeout", DEFAULT_TIMEOUT);

			if (m_timeout == DEFAULT_TIMEOUT)
				m_timeout = Integer.MAX_VALUE - 1;
			else
				m_timeout *= MS_PER_SEC;

            // When the master flag is false, the three principal-cache flags keep their current
            // values, which are false at first construction.
            if (m_cacheEnabled) {
                initializeDnCache();
                initializeURICache();
                initializeQueryCache();
            }

            // The defaults are enabled, 1000 entries and 120 seconds. A non-numeric capacity or
            // timeout throws NumberFormatException, which the PortalException catch does not
            // handle, so it propagates to the caller.
            m_authenticateCacheEnabled = Boolean.parseBoolean(System.getProperty("authenticate.cache.enabled", "true"));
            m_authenticateCapacity = Integer.parseInt(System.getProperty("authenticate.cache.capacity", DEFAULT_AUTHENTICATE_CAPACITY));
            m_authenticateTimeout = Long.parseLong(System.getProperty("authenticate.cache.timeout", DEFAULT_AUTHENTICATE_TIMEOUT));
            m_authenticateTimeout *= MS_PER_SEC;

            if (m_authenticateCacheEnabled)
                initializeAuthenticateCache();

			logger.info("Dir Cache initialized: " + this);
		}  catch (PortalException e) {
			logger.warn(e.getMessage(), e);
		}
	}
	
	/**
	 * Clears and drops each active cache, then resets every flag, including the authenticate cache
	 * and the master flag.
	 */
	protected void uninitializeCache() {
		if (m_dnCacheEnabled) {
			m_dnCache.clear();
			m_dnCache = null;
		}
		m_dnCacheEnabled = false;
		
		if (m_uriCacheEnabled) {
			m_uriCache.clear();
			m_uriCache = null;
		}
		m_uriCacheEnabled = false;
		
		if (m_queryCacheEnabled) {
			m_queryCache.clear();
			m_queryCache = null;
		}
		m_queryCacheEnabled = false;
		
		if (m_authenticateCacheEnabled) {
			m_authenticateCache.clear();
			m_authenticateCache = null;
		}
		m_authenticateCacheEnabled = false;
		m_cacheEnabled = false;
	}
	
	/**
	 * Each initialize call replaces any existing cache with an empty one, so earlier entries are
	 * lost.
	 */
	protected void initializeDnCache() {
		m_dnCache = new LruCache(m_capacity, m_timeout);
		m_dnCacheEnabled = true;
	}
	
	protected void initializeURICache() {
		m_uriCache = new LruCache(m_capacity, m_timeout);
		m_uriCacheEnabled = true;
	}
	
	protected void initializeQueryCache() {
		m_queryCache = new LruCache(m_capacity, m_timeout);
		m_queryCacheEnabled = true;
	}
	
    protected void initializeAuthenticateCache(){
        m_authenticateCache = new LruCache(m_authenticateCapacity, m_authenticateTimeout);
        m_authenticateCacheEnabled = true;
    }
	
	/** {@inheritDoc} */
	public void clearQueryCache(){
		if (m_queryCacheEnabled)
			m_queryCache.clear();
	}

	/** {@inheritDoc} */
	public String toString() {
		// Used by the log line in initializeCache to record the resulting flags, timeouts and
		// capacities.
		final StringBuilder sb = new StringBuilder();

		sb.append(getClass().getName())
			.append(":")
			.append("m_cacheEnabled = [")
			.append(m_cacheEnabled)
			.append("];")
			.append("m_authenticateCacheEnabled = [")
			.append(m_authenticateCacheEnabled)
			.append("];")
			.append("m_dnCacheEnabled = [")
			.append(m_dnCacheEnabled)
			.append("];")
			.append("m_queryCacheEnabled = [")
			.append(m_queryCacheEnabled)
			.append("];")
			.append("m_uriCacheEnabled = [")
			.append(m_uriCacheEnabled)
			.append("];")
			.append("m_timeout = [")
			.append(m_timeout)
			.append("];")
			.append("m_authenticateTimeout = [")
			.append(m_authenticateTimeout)
			.append("];")
			.append("m_capacity = [")
			.append(m_capacity)
			.append("];")
			.append("m_authenticateCapacity = [")
			.append(m_authenticateCapacity)
			.append("];");

		return sb.toString();
	}
}
