/*
 * Holds one display name text together with the language tag it uses.
 */
package com.talrero.portal.schema.portletapp;

public interface DisplayNameType {

  String getValue();

  void setValue(String value);

  String getLang();

  void setLang(String value);

}
