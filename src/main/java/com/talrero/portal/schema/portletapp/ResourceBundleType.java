/*
 * Wraps the resource bundle name a portlet refers to, as a string.
 */
package com.talrero.portal.schema.portletapp;

public interface ResourceBundleType {

  String getValue();

  void setValue(String value);

}
