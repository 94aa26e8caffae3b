/*
 * Wraps one portlet mode name as a plain string value.
 */
package com.talrero.portal.schema.portletapp;

public interface PortletModeType {

  String getValue();

  void setValue(String value);

}
