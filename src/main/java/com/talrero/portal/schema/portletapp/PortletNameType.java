/*
 * Wraps a portlet name string, used by portlets and by portlet collections.
 */
package com.talrero.portal.schema.portletapp;

public interface PortletNameType {

  String getValue();

  void setValue(String value);

}
