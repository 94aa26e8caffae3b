/*
 * Holds a portlet's preference entries, a string naming a preferences validator, and an id.
 */
package com.talrero.portal.schema.portletapp;

import java.util.List;

public interface PortletPreferencesType {

  List<com.talrero.portal.schema.portletapp.PreferenceType> getPreferences();

  String getPreferencesValidator();

  void setPreferencesValidator(String value);

  String getId();

  void setId(String value);

}
