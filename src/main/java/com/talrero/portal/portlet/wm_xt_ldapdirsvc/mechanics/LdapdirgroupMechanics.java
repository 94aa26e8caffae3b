/*
 * Group mechanics for the LDAP directory type that act like the base group mechanics, except when
 * a list view asks for a group's name. Activation and deactivation only delegate to the base
 * class. For a name request, the code finds the principal's own directory service and reads the
 * group-name attribute from that service's LDAP config. It then passes that attribute to the base
 * lookup in place of the requested property.
 */
package com.talrero.portal.portlet.wm_xt_ldapdirsvc.mechanics;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.dir.IGroupMechanics;
import com.talrero.portal.mech.dir.impl.GroupMechanics;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.service.LdapDirConfig;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirService;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(service = { IGroupMechanics.class, IMechanics.class }, property = { 
    "name:String=wm_xt_ldapdirsvc",
    "category:String=wm_xt_ldapdirsvc",
    "type:String=group" }, immediate = true)
public class LdapdirgroupMechanics extends GroupMechanics {

  @Override
  @Activate
  protected void activate(Map<String, Object> config) throws InitializationException {
      super.activate(config);
  }

  @Override
  @Deactivate
  protected void deactivate() {
      super.deactivate();
  }

  // Name lookups are redirected to the group-name attribute configured on the group's own LDAP
  // directory.
  @Override
  public String getListProperty(IView view, String property)
          throws PortalException {
      // The match ignores case, so "NAME" or "groupname" is also redirected. Any other property
      // reaches the base class unchanged.
      if("name".equalsIgnoreCase(property) || "groupName".equalsIgnoreCase(property))
      {
          // The view must be a directory principal whose service config is an LdapDirConfig, or
          // these casts throw.
          IDirPrincipal dirPrincipal = (IDirPrincipal)view;
          IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
          IDirService dirService = dirSystem.getDirectoryServiceFromThingID(dirPrincipal.getDirectoryServiceThingID());
          LdapDirConfig ldapDirConfig = (LdapDirConfig)dirService.getDirConfig();
          // The requested property name is replaced by the configured attribute name. For example,
          // a config naming cn makes the base lookup read cn.
          property = ldapDirConfig.getGroupName();          
      }
      return super.getListProperty(view,property);
  }
}
