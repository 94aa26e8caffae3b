/*
 * Declares one user attribute by its wrapped name, with a list of descriptions and a string id.
 */
package com.talrero.portal.schema.portletapp;

import java.util.List;

public interface UserAttributeType {

  List<com.talrero.portal.schema.portletapp.DescriptionType> getDescriptions();

  com.talrero.portal.schema.portletapp.NameType getName();

  void setName(com.talrero.portal.schema.portletapp.NameType value);

  String getId();

  void setId(String value);

}
