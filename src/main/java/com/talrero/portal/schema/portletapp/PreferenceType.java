/*
 * A single preference: a wrapped name, a list of wrapped values so that one name can carry several
 * values, a read-only marker, and an id.
 */
package com.talrero.portal.schema.portletapp;

import java.util.List;

public interface PreferenceType {

  com.talrero.portal.schema.portletapp.NameType getName();

  void setName(com.talrero.portal.schema.portletapp.NameType value);

  List<com.talrero.portal.schema.portletapp.ValueType> getValues();

  com.talrero.portal.schema.portletapp.ReadOnlyType getReadOnly();

  void setReadOnly(com.talrero.portal.schema.portletapp.ReadOnlyType value);

  String getId();

  void setId(String value);

}
