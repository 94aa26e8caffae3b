/*
 * Wraps one supported locale string listed on a portlet.
 */
package com.talrero.portal.schema.portletapp;

public interface SupportedLocaleType {

  String getValue();

  void setValue(String value);

}
