package com.talrero.portal.mech.dir.impl;

import com.talrero.portal.service.cache.ICache;
import com.talrero.portal.service.cache.ICacheEntry;
import com.talrero.portal.service.cache.ICacheKey;
import com.talrero.portal.service.cache.ICacheManager;
import com.talrero.portal.system.PortalSystem;

import java.io.Serializable;

import org.slf4j.LoggerFactory;

/**
 * Tracks failed logins for unknown login names in "InvalidLoginsCache", so they can be throttled
 * like real users.
 */
public class NonExistingUserFailedLogin
{
	/**
	 * Entry lifetime in milliseconds, 600000 by default; every write resets the entry's expiry.
	 */
	private static long maxAge = 1000 * 60 * 10; // 10 minutes default

	/**
	 * Affects only entries written after the call.
	 */
	public static void init(long duration)
	{
		maxAge = duration;
	}

	public static void shutdown()
	{
		try {
			// cleanup cache
			ICacheManager cacheMgr = PortalSystem.<ICacheManager>getComponentProvider(ICacheManager.class);
			if (cacheMgr != null) {
				ICache cache = cacheMgr.getCache("InvalidLoginsCache");
				if (cache != null) {
					cache.flushAll(false);
				}
			}
		}
		catch (Throwable t) {
			LoggerFactory.getLogger(NonExistingUserFailedLogin.class).error(t.getMessage(), t);
		}
	}

	/**
	 * Get data cached for given login name
	 * @return data or null if not cached
	 */
	private static FailedLoginData getCachedData(String loginName)
	{
		ICacheManager cacheMgr = PortalSystem.<ICacheManager>getComponentProvider(ICacheManager.class);
		if (cacheMgr == null) {
			// Unlike shutdown, read and write fail hard when the cache is unavailable.
			throw new IllegalStateException("CacheManager is missing");
		}

		ICache cache = cacheMgr.getCache("InvalidLoginsCache");
		if (cache == null) {
			throw new IllegalStateException("InvalidLoginsCache is missing");

		}

		// The key depends only on the login name, so each name maps to one entry.
		ICacheKey key = cache.createKey(0, 0, loginName, 0);
		ICacheEntry entry = cache.getEntry(key);

		if (entry != null) {
			Object value = entry.getValue();

			if (value instanceof FailedLoginData) {
				return (FailedLoginData)value;
			}
		}

		return null;
	}

	/**
	 * Set data to cache for given login name
	 * @param loginName name of the user
	 * @param data data to store in the cache. set null to clear cache entry.
	 */
	private static void setCachedData(String loginName, FailedLoginData data)
	{
		ICacheManager cacheMgr = PortalSystem.<ICacheManager>getComponentProvider(ICacheManager.class);
		if (cacheMgr == null) {
			throw new IllegalStateException("CacheManager is missing");
		}

		ICache cache = cacheMgr.getCache("InvalidLoginsCache");
		if (cache == null) {
			throw new IllegalStateException("InvalidLoginsCache is missing");
		}

		ICacheKey key = cache.createKey(0, 0, loginName, 0);

		if (data == null) {
			// Null data removes the entry instead of storing an empty object.
			cache.flush(key);
		}
		else {
			cache.put(key, maxAge, data);
		}
	}

	/**
	 * Returns time stamp until user is disabled, null if not set
	 * 
	 * @return disabled until
	 */
	public static Long getDisabledUntil(String loginName)
	{
		FailedLoginData data = getCachedData(loginName);

		if (data != null) {
			return data.getDisabledUntil();
		}

		return null;
	}

	/**
	 * Set time stamp when disable until
	 * 
	 * @param duration
	 *            disabled until time stamp
	 */
	public static void setDisabledUntil(String loginName, Long duration)
	{
		FailedLoginData data = getCachedData(loginName);

		if (data == null) {
			//
			// New entry, so create new data object and set
			// disabled until property.
			//
			if (duration != null) {
				data = new FailedLoginData();
				data.setDisabledUntil(duration);
				setCachedData(loginName, data);
			}
		}
		else {
			//
			// Existing entry found, so change disabled until
			// property only.
			//
			data.setDisabledUntil(duration);
			setCachedData(loginName, data);
		}

	}

	/**
	 * Sets user's recent unsuccessful logins
	 * 
	 * @param csv
	 *            recent failed login info as comma-separated list
	 */
	public static void setRecentFailedLoginInfo(String loginName, String csv)
	{
		FailedLoginData data = getCachedData(loginName);

		if (data == null) {
			//
			// New entry, so create new data object and set
			// recent failed login property.
			//
			if (csv != null) {
				data = new FailedLoginData();
				data.setRecentFailedLoginInfo(csv);
				setCachedData(loginName, data);
			}
		}
		else {
			//
			// Existing entry found, so change recent failed login
			// property only.
			//
			data.setRecentFailedLoginInfo(csv);
			setCachedData(loginName, data);
		}
	}

	/**
	 * Returns user's recent unsuccessful logins, null if not set
	 */
	public static String getRecentFailedLoginInfo(String loginName)
	{
		FailedLoginData data = getCachedData(loginName);
		if (data != null) {
			return data.getRecentFailedLoginInfo();
		}

		return null;
	}

	// Clear cached data
	public static void clear(String loginName)
	{
		setCachedData(loginName, null);
	}

	/**
	 * Serializable so the cache can store or replicate it; either field may be null.
	 */
	public static class FailedLoginData implements Serializable
	{

		private static final long	serialVersionUID	= -8771982941703354805L;

		private Long				disabledUntil		= null;

		private String				recentFailedLoginInfo	= null;

		public Long getDisabledUntil()
		{
			return disabledUntil;
		}

		public void setDisabledUntil(Long disabledUntil)
		{
			this.disabledUntil = disabledUntil;
		}

		public String getRecentFailedLoginInfo()
		{
			return recentFailedLoginInfo;
		}

		public void setRecentFailedLoginInfo(String recentFailedLoginInfo)
		{
			this.recentFailedLoginInfo = recentFailedLoginInfo;
		}
	}

}
