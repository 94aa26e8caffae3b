/*
 * Storage-backed mechanics for role providers. Provider lookup, role creation and ACE changes are
 * handed to a RoleProviderMechanicsHelper that receives this object as its callback. init must run
 * before any of the delegating methods, because it creates the helper and the portlet mechanics,
 * and shutdown clears both. Property updates and deletes also release the helper's instance for
 * the affected item. Container cache invalidation additionally flushes the role list entry in the
 * RoleCache.
 */
package com.talrero.portal.service.dir.impl.role;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.portlet.IPortletMechanics;
import com.talrero.portal.mech.portlet.IPortletProxyMechanics;
import com.talrero.portal.mech.portlet.impl.PortletMechanics;
import com.talrero.portal.mech.storage.impl.BasicMechanics;
import com.talrero.portal.service.cache.ICacheKey;
import com.talrero.portal.service.cache.ICacheManager;
import com.talrero.portal.service.cache.impl.RoleCache;
import com.talrero.portal.service.dir.IDirRole;
import com.talrero.portal.service.dir.IRoleProvider;
import com.talrero.portal.service.dir.factory.IRoleProviderFactory;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;

public abstract class RoleDboProviderMechanics
  extends BasicMechanics
  implements IRoleProviderFactory, RoleProviderMechanicsHelper.IRoleProviderCallback, IPortletProxyMechanics
{
  private Logger logger = LoggingUtils.getLogger(getClass(), new String[] { "directory", "mechanics" });
  private RoleProviderMechanicsHelper m_roleProviderMechanicsHelper;
  private IPortletMechanics m_portletMechanics;

  protected RoleDboProviderMechanics()
  {
  }

  public void init(IComponentData componentData, String phase)
    throws InitializationException
  {
    super.init(componentData, phase);
    // Created after super.init; calling a delegating method before init, or after shutdown,
    // dereferences a null helper.
    this.m_roleProviderMechanicsHelper = new RoleProviderMechanicsHelper(this);
    this.m_portletMechanics = new PortletMechanics();
  }

  public void shutdown()
  {
    // The null check lets shutdown run before init, or a second time, without error.
    if (this.m_roleProviderMechanicsHelper != null)
    {
      this.m_roleProviderMechanicsHelper.shutdown();
      this.m_roleProviderMechanicsHelper = null;
    }
    this.m_portletMechanics = null;
    super.shutdown();
  }

  public IPortletMechanics getPortletMechanics()
  {
    return this.m_portletMechanics;
  }

  public IRoleProvider getRoleProviderInstance(IThingID thingID)
    throws PortalException
  {
    return this.m_roleProviderMechanicsHelper.getRoleProviderInstance(thingID);
  }

  public IDirRole createRole(IThingID roleProviderID, IThingID userID, String uid, Map<String, ? extends Object> props)
    throws PortalException
  {
    return this.m_roleProviderMechanicsHelper.createRole(roleProviderID, userID, uid, props);
  }

  public DifferenceMap updateProperties(IThingID itemId, IThingID userId, Map<String, ? extends Object> properties, Locale locale)
    throws PortalException
  {
    // The instance is released only after the base update returns; if super.updateProperties
    // throws, the helper keeps it.
    DifferenceMap differenceMap = super.updateProperties(itemId, userId, properties, locale);
    this.m_roleProviderMechanicsHelper.releaseInstance(itemId);
    return differenceMap;
  }

  public void setAces(IThingID itemId, List<? extends IURI> principalIds, boolean recursive, int grant, int deny, int exclusive)
    throws PortalException
  {
    this.m_roleProviderMechanicsHelper.setAces(itemId, principalIds, recursive, grant, deny, exclusive);
  }

  public void delete(IThingID itemId)
    throws PortalException
  {
    // The release comes before super.delete, so the instance is dropped even when the delete then
    // fails.
    this.m_roleProviderMechanicsHelper.releaseInstance(itemId);
    super.delete(itemId);
  }

  public boolean hasStorage()
  {
    // Storage is reported only when getStorageTypeName returns a non-empty name.
    return !StringTools.isEmpty(getStorageTypeName());
  }

  protected void invalidateContainerCache(IThingID containerID)
  {
    // After the base invalidation, the single RoleSystem.getRoles entry of the role cache is
    // flushed for any container change.
    super.invalidateContainerCache(containerID);

    RoleCache roleCache = getRoleCache();
    // When the cache manager returns no RoleCache, the flush and its debug log are skipped.
    if (roleCache != null) {
      ICacheKey roleListCacheKey = getRoleCacheKey(roleCache);
      roleCache.flush(roleListCacheKey);
      if (this.logger.isDebugEnabled())
        this.logger.debug("flush role list cache since the role list has changed.");
    }
  }

  private ICacheKey getRoleCacheKey(RoleCache roleCache)
  {
    // Returns null for a null cache; otherwise it builds the key for the fixed name
    // RoleSystem.getRoles.
    ICacheKey roleListCacheKey = null;
    if (roleCache != null) {
      roleListCacheKey = roleCache.createKey("RoleSystem.getRoles");
    }
    return roleListCacheKey;
  }

  private RoleCache getRoleCache() {
    ICacheManager cacheManager = PortalSystem.getComponentProvider(ICacheManager.class);
    // The cast throws ClassCastException if the cache registered under RoleCache is of another
    // type.
    return (RoleCache)cacheManager.getCache("RoleCache");
  }
}
