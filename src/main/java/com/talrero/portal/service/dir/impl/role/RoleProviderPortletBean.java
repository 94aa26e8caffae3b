package com.talrero.portal.service.dir.impl.role;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.command.dir.ModifyRole;
import com.talrero.portal.framework.portlet.beans.DBOPortletBean;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirRole;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.IRoleProvider;
import com.talrero.portal.service.dir.IRoleSystem;
import com.talrero.portal.service.meta2.access.IRightSet;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.ObjectUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Portlet bean that edits a role. Only the property names from getRolePropertyNames are read from
 * the role's implementation thing or passed to modifyRole.
 */
public abstract class RoleProviderPortletBean extends DBOPortletBean
{

  private static final long serialVersionUID = -3475190669352598660L;
  protected IURI m_principalURI;
  private Set<String> m_names;

  /**
   * Subclass must override this method and return the set of properties that
   * must be translatable through the getProperty() method
   * 
   * @return -
   */
  protected abstract String[] getRolePropertyNames();

  @Override
  public void release()
  {
    super.release();
    m_principalURI = null;
    // Cached values are cleared so a reused bean resolves the principal and the name set afresh.
    m_names = null;
  }

  /**
   * Saves the role's properties through the modifyRole command.
   * 
   * @throws PortalException -
   */
  public void EditRole() throws PortalException
  {
    ICommandManager cm = PortalSystem.getComponentProvider(ICommandManager.class);
    ModifyRole modifyRole = (ModifyRole) cm.getCommand(getPortletContext(), "modifyRole",
        getURI());
    // Only whitelisted role properties are sent. A name with no value is still sent, mapped to
    // null.
    Map<String, Object> properties = new HashMap<String, Object>(getProperties());
    Map<String, Object> finalProps = new HashMap<String, Object>();
    Iterator<String> it = getRolePropertyNamesSet().iterator();
    while (it.hasNext()) {
      String name = it.next();
      finalProps.put(name, properties.get(name));
    }
    properties = finalProps;
    IDirRole dirRole = getDirRole();
    IThingID roleProviderID = dirRole.getRoleProviderID();
    modifyRole.modifyRole(getPortletContext(), getPrincipalURI(), roleProviderID, properties);
    // The return URL is set only after modifyRole returns without throwing.
    getControllerBean().setReturnUrl(getFinishUrl());
  }

  /**
   * Get the principalURI associated with the role that the portlet
   * is currently editing.
   * 
   * @return principalURI
   * @throws PortalException
   */
  public IURI getPrincipalURI() throws PortalException
  {
    // The URI is resolved from the "principalURI" property once and cached until release. Both
    // branches read the same property, so an empty value is still passed to acquireURI.
    if (m_principalURI == null) {
      String uri = getPropertyAsString("principalURI");
      if (!StringTools.isEmpty(uri)) {
        m_principalURI = PortalSystem.getPortalSystem().acquireURI(uri);
      } else {
        uri = getPropertyAsString("principalURI");
        m_principalURI = PortalSystem.getPortalSystem().acquireURI(uri);
      }
    }
    return m_principalURI;
  }

  /**
   * Get the directory role associated with the role in the portlet's URI.
   * 
   * @return IDirRole
   * @throws PortalException
   */
  public IDirRole getDirRole() throws PortalException
  {
    IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
    // The cast assumes the principal URI names a role. Any other principal type causes a
    // ClassCastException.
    IDirPrincipal dirPrincipal = (IDirPrincipal) dirSystem.lookup(getPrincipalURI());
    // Lookup of a role returns a role
    return (IDirRole) dirPrincipal;
  }

  /**
   * Get the implementation itemID associated with the role
   * @return IThingID
   * @throws PortalException
   */
  public IThingID getImplementationID() throws PortalException
  {
    IDirRole dirRole = getDirRole();
    // Role to roleProvider
    IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);

    IRoleSystem roleSystem = dirSystem.getRoleSystem();
    // The implementation id comes from the role's own provider, not from this bean's URI.
    IRoleProvider roleProvider = roleSystem.getRoleProviderFromThing(dirRole.getRoleProviderID());
    return roleProvider.getImplementationID(dirRole);
  }

  @Override
  public Object getProperty(String name)
  {
    Object value = null;
    // Role properties are read from the implementation thing. A PortalException is ignored and,
    // like a null value, falls through to the inherited property.
    if (getRolePropertyNamesSet().contains(name)) {
      try {
        value = ObjectUtil.getProperty(getImplementationID().getThing(), name);
      } catch (PortalException e) {
        // ignore.
      }
    }
    if (value == null) {
      // Fall back to the inherited property if the role has none
      value = super.getProperty(name);
    }
    return value;
  }

  /**
   * Indicate whether the user has the necessary rights to edit the role.
   * 
   * @return boolean, true if the user has the right to edit.
   * @throws PortalException -
   */
  public boolean canEdit() throws PortalException
  {
    IThingID thingID = getImplementationID();
    IMechanicsManager mechanicsManager = PortalSystem
        .getComponentProvider(IMechanicsManager.class);
    IAccessMechanics accessMechanics = (IAccessMechanics) mechanicsManager.getMechanics(thingID);
    IRightSet rights = accessMechanics.getAccessEx(thingID, getPortletContext().getUserID());
    // Edit permission is right bit 4 in the current user's rights on the implementation thing.
    return rights.hasRight(4);
  }

  /**
   * Get the set of names of the role's property.
   * 
   * @return Set
   */
  protected Set<String> getRolePropertyNamesSet()
  {
    // The name set is built once from the subclass array. Duplicate names collapse, and
    // getRolePropertyNames must not return null.
    if (m_names == null) {
      m_names = new HashSet<String>();
      String[] names = getRolePropertyNames();
      m_names.addAll(Arrays.asList(names));
    }
    return m_names;
  }
}
