/*
 * Registers principal-attribute mechanics for the wm_xt_ldapdirsvc type, reusing
 * PrincipalAttributeMechanics except for the modify check, which refuses every change.
 */
package com.talrero.portal.portlet.wm_xt_ldapdirsvc.mechanics;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.dir.IPrincipalAttributeMechanics;
import com.talrero.portal.mech.dir.impl.PrincipalAttributeMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(service = { IPrincipalAttributeMechanics.class, IMechanics.class }, property = { 
    "name:String=principalattribute",
    "category:String=wm_xt_ldapdirsvc",
    "type:String=wm_xt_ldapdirsvc" }, immediate = true)
public class LdapdirsvcPrincipalAttributeMechanics extends PrincipalAttributeMechanics {

  @Override
  @Activate
  protected void activate(Map<String, Object> config) throws InitializationException {
      // Activation and deactivation only delegate to the base class.
      super.activate(config);
  }

  @Override
  @Deactivate
  protected void deactivate() {
      super.deactivate();
  }

  // Returns false for every user, principal and attribute provider, so principal attributes of an
  // LDAP directory are read-only through these mechanics.
  public boolean canModifyPrincipal(
          IThingID userID, IURI principalURI,
          IThingID principalAttributeProviderID)
          throws PortalException, PortalAccessException
  {
      return false;
  }
}
