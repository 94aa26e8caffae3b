/*
 * Tells the inherited role-provider portlet bean which role properties it handles, using the
 * property-name list held by the storage thing.
 */
package com.talrero.portal.portlet.wm_xt_ldapqueryprovider;

import com.talrero.portal.service.dir.impl.role.RoleProviderPortletBean;

public class Ldapqueryprovider extends RoleProviderPortletBean
{
   private static final long serialVersionUID = -7847713086647939973L;

   @Override
   protected String[] getRolePropertyNames()
   {
      return LdapqueryproviderThing.ALL_PROPS;
   }
}
