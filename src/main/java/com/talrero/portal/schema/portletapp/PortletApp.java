/*
 * Root of a portlet application description: lists of portlets, custom portlet modes, custom
 * window states, user attributes and security constraints, plus version and id strings.
 */
package com.talrero.portal.schema.portletapp;

import java.util.List;

public interface PortletApp {

  List<com.talrero.portal.schema.portletapp.PortletType> getPortlets();

  List<com.talrero.portal.schema.portletapp.CustomPortletModeType> getCustomPortletModes();

  List<com.talrero.portal.schema.portletapp.CustomWindowStateType> getCustomWindowStates();

  List<com.talrero.portal.schema.portletapp.UserAttributeType> getUserAttributes();

  List<com.talrero.portal.schema.portletapp.SecurityConstraintType> getSecurityConstraints();

  String getVersion();

  void setVersion(String value);

  String getId();

  void setId(String value);

}
