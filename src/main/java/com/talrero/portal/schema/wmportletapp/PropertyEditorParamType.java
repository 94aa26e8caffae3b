package com.talrero.portal.schema.wmportletapp;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One parameter of a preference property editor.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "propertyEditorParamType", propOrder = {
  "name",
  "value"
})
public class PropertyEditorParamType {

  @XmlElement(required = true)
  protected String name;
  // This unannotated field maps to an optional element named "value" and is null when that element
  // is missing. propOrder writes it after name.
  protected String value;

  /**
   * Gets the value of the name property.
   */
  public String getName() {
    return name;
  }

  /**
   * Sets the value of the name property.
   */
  public void setName(String value) {
    this.name = value;
  }

  /**
   * Gets the value of the value property.
   */
  public String getValue() {
    return value;
  }

  /**
   * Sets the value of the value property.
   */
  public void setValue(String value) {
    this.value = value;
  }

}
