/*
 * Wraps the role that a security role reference links to, as a string.
 */
package com.talrero.portal.schema.portletapp;

public interface RoleLinkType {

  String getValue();

  void setValue(String value);

}
