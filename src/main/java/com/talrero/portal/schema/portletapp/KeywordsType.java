/*
 * Wraps the keywords text of a portlet's info block as one string.
 */
package com.talrero.portal.schema.portletapp;

public interface KeywordsType {

  String getValue();

  void setValue(String value);

}
