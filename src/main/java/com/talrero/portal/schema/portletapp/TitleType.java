/*
 * Wraps a portlet's full title string inside its info block.
 */
package com.talrero.portal.schema.portletapp;

public interface TitleType {

  String getValue();

  void setValue(String value);

}
