/*
 * Wraps a portlet's short title string inside its info block.
 */
package com.talrero.portal.schema.portletapp;

public interface ShortTitleType {

  String getValue();

  void setValue(String value);

}
