/*
 * Maps a role name, held as a plain string, to a wrapped role link, with descriptions and an id.
 */
package com.talrero.portal.schema.portletapp;

import java.util.List;

public interface SecurityRoleRefType {

  List<com.talrero.portal.schema.portletapp.DescriptionType> getDescriptions();

  String getRoleName();

  void setRoleName(String value);

  com.talrero.portal.schema.portletapp.RoleLinkType getRoleLink();

  void setRoleLink(com.talrero.portal.schema.portletapp.RoleLinkType value);

  String getId();

  void setId(String value);

}
