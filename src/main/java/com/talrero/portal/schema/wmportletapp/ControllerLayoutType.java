package com.talrero.portal.schema.wmportletapp;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p/>
 * <p/>
 * Java class for controllerLayoutType complex type.
 * <p/>
 * <p/>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p/>
 * <p/>
 * <pre>
 * &lt;complexType name="controllerLayoutType">
 * &lt;complexContent>
 * &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 * &lt;sequence>
 * &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string"/>
 * &lt;element name="display-name" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 * &lt;element name="implementation" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 * &lt;element name="default" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" minOccurs="0"/>
 * &lt;/sequence>
 * &lt;/restriction>
 * &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "controllerLayoutType", propOrder = {
    "name",
    "displayName",
    "implementation",
    "_default"
})
public class ControllerLayoutType {

  // The field is required only at the schema level. A Java caller can still leave it null, and
  // nothing here checks it.
  @XmlElement(required = true)
  protected String name;
  @XmlElement(name = "display-name")
  protected String displayName;
  protected String implementation;
  // The field is named with a leading underscore because default is a Java keyword. The XML name
  // is mapped back to "default".
  @XmlElement(name = "default", defaultValue = "false")
  protected Boolean _default;

  /**
   * Gets the value of the name property.
   *
   * @return possible object is {@link String }
   */
  public String getName() {
    return name;
  }

  /**
   * Sets the value of the name property.
   *
   * @param value allowed object is {@link String }
   */
  public void setName(String value) {
    this.name = value;
  }

  /**
   * Gets the value of the displayName property.
   *
   * @return possible object is {@link String }
   */
  public String getDisplayName() {
    return displayName;
  }

  /**
   * Sets the value of the displayName property.
   *
   * @param value allowed object is {@link String }
   */
  public void setDisplayName(String value) {
    this.displayName = value;
  }

  /**
   * Gets the value of the implementation property.
   *
   * @return possible object is {@link String }
   */
  public String getImplementation() {
    return implementation;
  }

  /**
   * Sets the value of the implementation property.
   *
   * @param value allowed object is {@link String }
   */
  public void setImplementation(String value) {
    this.implementation = value;
  }

  /**
   * Gets the value of the default property.
   *
   * @return possible object is {@link Boolean }
   */
  public Boolean isDefault() {
    // defaultValue only applies when the element is present but empty. If the element is absent,
    // this returns null, not false.
    return _default;
  }

  /**
   * Sets the value of the default property.
   *
   * @param value allowed object is {@link Boolean }
   */
  public void setDefault(Boolean value) {
    this._default = value;
  }
}
