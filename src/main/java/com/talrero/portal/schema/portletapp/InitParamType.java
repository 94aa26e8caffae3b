/*
 * Models one initialization parameter as a name and a value, each wrapped in its own single-string
 * type, plus a list of descriptions and a string id.
 */
package com.talrero.portal.schema.portletapp;

import java.util.List;

public interface InitParamType {

  List<com.talrero.portal.schema.portletapp.DescriptionType> getDescriptions();

  com.talrero.portal.schema.portletapp.NameType getName();

  void setName(com.talrero.portal.schema.portletapp.NameType value);

  com.talrero.portal.schema.portletapp.ValueType getValue();

  void setValue(com.talrero.portal.schema.portletapp.ValueType value);

  String getId();

  void setId(String value);

}
