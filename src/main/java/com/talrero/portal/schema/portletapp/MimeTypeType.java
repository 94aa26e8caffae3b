/*
 * Wraps one MIME type string, which a supports entry pairs with its portlet modes.
 */
package com.talrero.portal.schema.portletapp;

public interface MimeTypeType {

  String getValue();

  void setValue(String value);

}
