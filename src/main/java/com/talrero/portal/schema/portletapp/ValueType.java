/*
 * Wraps one value string, used by preferences and init parameters.
 */
package com.talrero.portal.schema.portletapp;

public interface ValueType {

  String getValue();

  void setValue(String value);

}
