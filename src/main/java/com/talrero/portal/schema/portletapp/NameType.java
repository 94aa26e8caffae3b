/*
 * Wraps a single name string, used by init parameters, preferences and user attributes.
 */
package com.talrero.portal.schema.portletapp;

public interface NameType {

  String getValue();

  void setValue(String value);

}
