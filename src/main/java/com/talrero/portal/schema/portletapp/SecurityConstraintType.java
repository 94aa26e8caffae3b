/*
 * Ties display names to a collection of portlet names and to a user data constraint, with an id.
 * PortletApp's security constraints list holds instances of this type.
 */
package com.talrero.portal.schema.portletapp;

import java.util.List;

public interface SecurityConstraintType {

  List<com.talrero.portal.schema.portletapp.DisplayNameType> getDisplayNames();

  com.talrero.portal.schema.portletapp.PortletCollectionType getPortletCollection();

  void setPortletCollection(com.talrero.portal.schema.portletapp.PortletCollectionType value);

  com.talrero.portal.schema.portletapp.UserDataConstraintType getUserDataConstraint();

  void setUserDataConstraint(com.talrero.portal.schema.portletapp.UserDataConstraintType value);

  String getId();

  void setId(String value);

}
