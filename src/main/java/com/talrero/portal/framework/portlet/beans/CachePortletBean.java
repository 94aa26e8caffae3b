package com.talrero.portal.framework.portlet.beans;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.cache.IPresentationCacheMechanics;
import com.talrero.portal.service.cache.caches.IDependentCache;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.thing.impl.ThingIDList;
import com.talrero.portal.system.IURI;
import com.talrero.rtl.debug.DebugException;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base bean class for portlets whose rendered content can be cached.
 */
public class CachePortletBean extends BasicPortletBean {

  private static final long     serialVersionUID         = -4700009620226549295L;
  private Logger                logger                   = LoggerFactory.getLogger(this.getClass());

  public static final long      CACHE_AGE_NONE           = 0;
  public static final long      CACHE_AGE_FOREVER        = -1;
  public static final long      DEFAULT_CACHE_AGE        = CACHE_AGE_NONE;

  public static final String    SECONDARY_KEY_DELIMITER  = "|";

  /**
   * These caches are static, so they are shared by every instance and every subclass.
   */
  protected static IDependentCache m_contentCache           = null;

  protected static IPresentationCacheMechanics s_cacheMech  = null;

  protected IThingIDList        m_dependencies           = null;

  protected boolean             m_contentVariesByUser    = false;

  /**
   * Dereference this portlet bean.
   */
  @Override
  public void release() {
    m_dependencies = null;
    m_contentVariesByUser = false;

    super.release();
  }

  /**
   * Return the primary cache key object for this portlet's content.
   * By default, this is simply the portlet resource ID.
   *
   * @return The primary cache key.
   */
  protected IThingID getPrimaryCacheKey() throws PortalException {
    return getPortletThingID();
  }

  /**
   * Return the secondary cache key object for this portlet's content.
   *
   * @return The (String) secondary cache key.
   */
  protected String getContentKey() {
    StringBuffer sb = new StringBuffer();
    // The key ends with the delimiter, so subclasses can append their own parts directly.
    sb.append(getContentType()).append(SECONDARY_KEY_DELIMITER);
    return sb.toString();
  }

  /**
   * Map from the cache age in minutes to milliseconds
   *
   * @param cacheAge The cache age in minutes
   * @return The cache age in milliseconds
   */
  public long ageToMillis(long cacheAge) {
    // cache age forever maps to zero
    if (cacheAge != CACHE_AGE_FOREVER) {
      return (cacheAge * 60 * 1000);
    } else {
      return 0;
    }
  }

  /**
   * Hook for manipulating cache data objects that will be inserted into
   * cache; no common implementation is provided.
   *
   * @param cacheData The cache data object to manipulate.
   */
  public void setCacheData(Object cacheData) throws PortalException {
  }

  /**
   * Serialize this portlet bean's content (this is in the form of a byte
   * array). By default, this can be either a byte array or a String object
   * (java lang). Other content types can be implemented.
   *
   * @param content The content object to serialize.
   * @return The byte array. Can return null if the input object is null.
   */
  protected byte[] serializeContent(Object content) throws IOException, PortalException {
    if (content == null) {
      return null;
    }

    // Byte arrays pass through unchanged; Strings are encoded with the system encoding; any other
    // type throws an exception.
    if (content instanceof byte[]) {
      return (byte[]) content;
    }

    if (!(content instanceof String)) {
      String msg = "Content is not a String";
      logger.error(msg);
      throw new DebugException(msg);
    }

    return ((String) content).getBytes(StringTools.SYSTEM_ENCODING);
  }

  /**
   * Undo the serialization done in serializeContent, so the cache data can be
   * used to return a portlet's data to a user
   * @param content The serialized, cached content data to deserialize.
   * @return The deserialized content data.
   */
  protected Object deserializeContent(byte[] content) throws IOException, PortalException {
    // The bytes are returned unchanged. Subclasses that change serializeContent must override this
    // to match it.
    return content;
  }

  /**
   * Return data dependencies for this portlet's content.
   *
   * @return The list of dependencies.
   */
  protected IThingIDList getCacheDependencies() throws PortalException {
    return m_dependencies;
  }

  public void addDependency(IURI dependency) {
    // URIs that are not thing IDs are silently ignored.
    if (dependency instanceof IThingID) {
      addDependency((IThingID) dependency);
    }
  }

  public void addDependency(IThingID dependency) {
    if (m_dependencies == null) {
      // The dependency list is created lazily and cleared by release(); duplicate entries are not
      // filtered out.
      m_dependencies = new ThingIDList(16);
    }
    m_dependencies.add(dependency);
  }

  /**
   * Return whether this portlets content varies by user.
   *
   * @return True if only this user can read this portlet's content.
   */
  public boolean getContentVariesByUser() {
    return m_contentVariesByUser;
  }

  /**
   * Set whether this portlet's content varies by user.
   *
   * @param value True means only this user can read this portlet's content.
   */
  public void setContentVariesByUser(boolean value) {
    m_contentVariesByUser = value;
  }

  /**
   * Return whether this portlet's content varies by skin.
   *
   * @return True if the skin makes the content vary.
   */
  public boolean getContentVariesBySkin() {
    return false;
  }

  /**
   * Return whether this portlet's content varies by locale.
   *
   * @return True if locale makes the content vary.
   */
  public boolean getContentVeriesByLocale() {
    // Locale is part of the cache key by default.
    return true; // default to true
  }

  public void setCacheAge(long value) {
    setProperty("cacheAge", (new Long(value)));
  }

  public long getCacheAge() {
    // With no property set, the age is CACHE_AGE_NONE.
    return getPropertyAsLong("cacheAge", DEFAULT_CACHE_AGE);
  }

  /**
   * Return whether this portlet's caching is enabled.
   * Subclasses should override.
   *
   * @return True if caching is enabled.
   */
  public boolean isCacheEnabled() {
    // With this default, the caching branches in JspPortletBean never run unless a subclass
    // overrides this.
    return false;
  }

  /**
   * Clear the cached content.
   */
  public void clearCacheData() throws PortalException {
  }

  /**
   * Refresh the cached content.
   */
  public void refreshCacheData() throws PortalException {
  }

  /**
   * Invalidate the cache using the resourceID.
   * @param resourceID the ID of the resource to invalidate cache for
   *
   */
  public void invalidateCacheByDependency(IThingID resourceID) throws PortalException {
  }

}
