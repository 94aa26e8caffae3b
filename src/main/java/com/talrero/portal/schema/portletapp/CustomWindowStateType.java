/*
 * Describes a custom window state entry: a list of descriptions, the window state it declares, and
 * a string id.
 */
package com.talrero.portal.schema.portletapp;

import java.util.List;

public interface CustomWindowStateType {

  List<com.talrero.portal.schema.portletapp.DescriptionType> getDescriptions();

  com.talrero.portal.schema.portletapp.WindowStateType getWindowState();

  void setWindowState(com.talrero.portal.schema.portletapp.WindowStateType value);

  String getId();

  void setId(String value);

}
