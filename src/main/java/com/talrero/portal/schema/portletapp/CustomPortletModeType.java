/*
 * Describes a custom portlet mode entry: a list of descriptions, the portlet mode it declares, and
 * a string id.
 */
package com.talrero.portal.schema.portletapp;

import java.util.List;

public interface CustomPortletModeType {

  List<com.talrero.portal.schema.portletapp.DescriptionType> getDescriptions();

  com.talrero.portal.schema.portletapp.PortletModeType getPortletMode();

  void setPortletMode(com.talrero.portal.schema.portletapp.PortletModeType value);

  String getId();

  void setId(String value);

}
