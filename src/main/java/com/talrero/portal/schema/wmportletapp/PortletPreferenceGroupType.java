package com.talrero.portal.schema.wmportletapp;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A group of portlet preferences: its name and the caption shown for it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "portletPreferenceGroupType", propOrder = {
  "name",
  "displayName"
})
public class PortletPreferenceGroupType {

  // The name is required by the schema. The display-name is optional and reads back as null when
  // absent, so callers that need a caption must handle null.
  @XmlElement(required = true)
  protected String name;
  @XmlElement(name = "display-name")
  protected String displayName;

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
   * Gets the value of the displayName property.
   */
  public String getDisplayName() {
    return displayName;
  }

  /**
   * Sets the value of the displayName property.
   */
  public void setDisplayName(String value) {
    this.displayName = value;
  }

}
