/*
 * Wraps one window state name, used by custom window state entries.
 */
package com.talrero.portal.schema.portletapp;

public interface WindowStateType {

  String getValue();

  void setValue(String value);

}
