package com.talrero.portal.schema.wmportletapp;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A component that a portlet requires, named by its component name and type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "componentType", propOrder = {
  "name",
  "type"
})
public class ComponentType {

  // No element name is given, so the element names default to the field names "name" and "type".
  // Both are required only by the schema; the setters accept null.
  @XmlElement(required = true)
  protected String name;
  @XmlElement(required = true)
  protected String type;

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
   * Gets the value of the type property.
   */
  public String getType() {
    return type;
  }

  /**
   * Sets the value of the type property.
   */
  public void setType(String value) {
    this.type = value;
  }

}
