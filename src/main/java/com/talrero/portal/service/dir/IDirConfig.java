package com.talrero.portal.service.dir;

import com.talrero.portal.PortalException;

import java.util.Map;

/**
 * Configuration of a directory service: generic properties, typed accessors with defaults, and the
 * cache and group-search settings.
 */
public interface IDirConfig
{

    public static final String CACHE_ENABLED = "cacheEnabled";
    public static final String CACHE_CAPACITY = "cacheCapacity";
    public static final String CACHE_TIMEOUT = "cacheTimeout";

    /*
     * Cache properties specifically for directory authentication operations.
     */
    public static final String AUTHENTICATE_CACHE_ENABLED = "authenticateCacheEnabled";
    public static final String AUTHENTICATE_CACHE_CAPACITY = "authenticateCacheCapacity";
    public static final String AUTHENTICATE_CACHE_TIMEOUT = "authenticateCacheTimeout";
    
    /**
     * Values returned by getMembershipQuickSearch: disabled, AD style, or Tivoli 6.3 style group
     * search.
     */
    public static final int GROUP_QUICK_DISABLED = 0;
    public static final int GROUP_QUICK_AD = 1;
    public static final int GROUP_QUICK_TIVOLI63 = 2;

    /*
     * Gets directory service configuration as a generic properties map.
     */
    Map<String, Object> getProperties() throws PortalException;

    /*
     * Gets the value of the directory service property with the specified key
     * (or <code>null</code> if the property does not exist)
     */
    Object getProperty(String key) throws PortalException;

    /**
     * Returns the name associated with the configured directory service.
     * 
     * @return The configured name of the associated directory.
     * @throws PortalException
     */
    String getDirectoryName() throws PortalException;

    /*
     * Property Accessors
     */

    /**
     * Gets a property as a boolean.
     * 
     * @param propertyName
     * @param defaultValue
     * @return
     * @throws PortalException
     */
    public boolean getPropertyAsBoolean(String propertyName, boolean defaultValue) throws PortalException;

    /**
     * Gets a property as an int.
     * 
     * @param propertyName
     * @param defaultValue
     * @return
     * @throws PortalException
     */
    int getPropertyAsInt(String propertyName, int defaultValue) throws PortalException;

    /**
     * Gets a property as a float.
     * 
     * @param propertyName
     * @param defaultValue
     * @return
     * @throws PortalException
     */
    float getPropertyAsFloat(String propertyName, float defaultValue) throws PortalException;

    /**
     * Gets a property as a long.
     * 
     * @param propertyName
     * @param defaultValue
     * @return
     * @throws PortalException
     */
    long getPropertyAsLong(String propertyName, long defaultValue) throws PortalException;

    /**
     * Gets a property as a double.
     * 
     * @param propertyName
     * @param defaultValue
     * @return
     * @throws PortalException
     */
    double getPropertyAsDouble(String propertyName, double defaultValue) throws PortalException;

    /**
     * Gets a property as a string, or the defaultValue if the property has not
     * been set.
     * 
     * @param key
     * @param defaultValue
     * @return
     * @throws PortalException
     */
    String getPropertyAsString(String key, String defaultValue) throws PortalException;

    /**
     * A map of common user attribute names to the names used by this directory.
     */
    Map<String, String> getCommonUserAttributeMap() throws PortalException;

    public int getMembershipQuickSearch();
}
