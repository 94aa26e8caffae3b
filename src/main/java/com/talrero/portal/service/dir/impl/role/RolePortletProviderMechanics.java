/*
 * Portlet-based role provider mechanics. Provider lookup, role creation and ACE changes go through
 * a RoleProviderMechanicsHelper, which init creates with this object as its callback. It extends
 * PortletMechanics itself instead of holding a separate portlet mechanics object, and it does not
 * flush a role cache. Property updates and deletes release the helper's instance for the affected
 * item.
 */
package com.talrero.portal.service.dir.impl.role;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.portlet.impl.PortletMechanics;
import com.talrero.portal.service.dir.IDirRole;
import com.talrero.portal.service.dir.IRoleProvider;
import com.talrero.portal.service.dir.factory.IRoleProviderFactory;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class RolePortletProviderMechanics extends PortletMechanics
  implements IRoleProviderFactory, RoleProviderMechanicsHelper.IRoleProviderCallback
{
  private RoleProviderMechanicsHelper m_roleProviderMechanicsHelper;

  protected RolePortletProviderMechanics()
  {
  }

  public void init(IComponentData componentData, String phase)
    throws InitializationException
  {
    super.init(componentData, phase);
    // The helper exists only between init and shutdown; a delegating method called outside that
    // window hits a null field.
    this.m_roleProviderMechanicsHelper = new RoleProviderMechanicsHelper(this);
  }

  public void shutdown()
  {
    if (this.m_roleProviderMechanicsHelper != null)
    {
      this.m_roleProviderMechanicsHelper.shutdown();
      this.m_roleProviderMechanicsHelper = null;
    }
    super.shutdown();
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
    // The instance is released only after a successful base update; an exception from
    // super.updateProperties leaves it in place.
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
    // The release comes before deleting, so even a failed delete drops the instance.
    this.m_roleProviderMechanicsHelper.releaseInstance(itemId);
    super.delete(itemId);
  }

  public boolean hasStorage()
  {
    // Storage is reported only for a non-empty storage type name.
    return !StringTools.isEmpty(getStorageTypeName());
  }
}
