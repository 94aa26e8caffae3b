/*
 * Holds one description text together with the language tag it is written in.
 */
package com.talrero.portal.schema.portletapp;

public interface DescriptionType {

  String getValue();

  void setValue(String value);

  String getLang();

  void setLang(String value);

}
