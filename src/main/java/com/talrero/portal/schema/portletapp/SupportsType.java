/*
 * Pairs one MIME type with the list of portlet modes offered for it, plus a string id.
 */
package com.talrero.portal.schema.portletapp;

import java.util.List;

public interface SupportsType {

  com.talrero.portal.schema.portletapp.MimeTypeType getMimeType();

  void setMimeType(com.talrero.portal.schema.portletapp.MimeTypeType value);

  List<com.talrero.portal.schema.portletapp.PortletModeType> getPortletModes();

  String getId();

  void setId(String value);

}
