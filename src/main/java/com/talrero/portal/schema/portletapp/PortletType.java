/*
 * Describes one portlet: its name and class, descriptive text, init parameters, caching, supported
 * content types and locales, resource bundle, info block, default preferences and role references.
 * Repeating parts are exposed as lists, and single parts through getter and setter pairs. The
 * factory has a create method for each child type.
 */
package com.talrero.portal.schema.portletapp;

import java.util.List;

public interface PortletType {

  List<com.talrero.portal.schema.portletapp.DescriptionType> getDescriptions();

  com.talrero.portal.schema.portletapp.PortletNameType getPortletName();

  void setPortletName(com.talrero.portal.schema.portletapp.PortletNameType value);

  List<com.talrero.portal.schema.portletapp.DisplayNameType> getDisplayNames();

  /**
   * The portlet class is a plain string here, not a wrapped type as the portlet name is.
   */
  String getPortletClass();

  void setPortletClass(String value);

  List<com.talrero.portal.schema.portletapp.InitParamType> getInitParams();

  com.talrero.portal.schema.portletapp.ExpirationCacheType getExpirationCache();

  void setExpirationCache(com.talrero.portal.schema.portletapp.ExpirationCacheType value);

  List<com.talrero.portal.schema.portletapp.SupportsType> getSupports();

  List<com.talrero.portal.schema.portletapp.SupportedLocaleType> getSupportedLocales();

  com.talrero.portal.schema.portletapp.ResourceBundleType getResourceBundle();

  void setResourceBundle(com.talrero.portal.schema.portletapp.ResourceBundleType value);

  com.talrero.portal.schema.portletapp.PortletInfoType getPortletInfo();

  void setPortletInfo(com.talrero.portal.schema.portletapp.PortletInfoType value);

  com.talrero.portal.schema.portletapp.PortletPreferencesType getPortletPreferences();

  void setPortletPreferences(com.talrero.portal.schema.portletapp.PortletPreferencesType value);

  /**
   * Each role reference maps a role name to a RoleLinkType, as described in SecurityRoleRefType.
   */
  List<com.talrero.portal.schema.portletapp.SecurityRoleRefType> getSecurityRoleReves();

  String getId();

  void setId(String value);

}
