package com.talrero.portal.schema.wmportletapp;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p/>
 * <p/>
 * Java class for portletPreferenceType complex type.
 * <p/>
 * <p/>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p/>
 * <p/>
 * <pre>
 * &lt;complexType name="portletPreferenceType">
 * &lt;complexContent>
 * &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 * &lt;sequence>
 * &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string"/>
 * &lt;element name="display-name" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 * &lt;element name="description" type="{http://www.w3.org/2001/XMLSchema}string" default="" minOccurs="0"/>
 * &lt;element name="group" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 * &lt;element name="scope" type="{http://www.w3.org/2001/XMLSchema}string"/>
 * &lt;element name="property-editor" type="{}propertyEditorType" minOccurs="0"/>
 * &lt;element name="hidden" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" minOccurs="0"/>
 * &lt;element name="required" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" minOccurs="0"/>
 * &lt;element name="dbo-type" type="{}dboDataType" minOccurs="0"/>
 * &lt;element name="type" type="{http://www.w3.org/2001/XMLSchema}string" default="String" minOccurs="0"/>
 * &lt;element name="isSmartPref" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" minOccurs="0"/>
 * &lt;/sequence>
 * &lt;/restriction>
 * &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "portletPreferenceType", propOrder = {
    "name",
    "displayName",
    "description",
    "group",
    "scope",
    "propertyEditor",
    "hidden",
    "required",
    "dboType",
    "type",
    "isSmartPref"
})
public class PortletPreferenceType {

  @XmlElement(required = true)
  protected String name;
  @XmlElement(name = "display-name")
  protected String displayName;
  // An empty defaultValue means an empty description element unmarshals as "". An absent element
  // still reads as null.
  @XmlElement(defaultValue = "")
  protected String description;
  protected String group;
  // scope is the only required element besides name. Neither is checked in Java, so both can be
  // null on a built object.
  @XmlElement(required = true)
  protected String scope;
  @XmlElement(name = "property-editor")
  protected PropertyEditorType propertyEditor;
  // hidden, required and isSmartPref are boxed Booleans. Their "false" defaults do not cover a
  // missing element, so each getter can return null.
  @XmlElement(defaultValue = "false")
  protected Boolean hidden;
  @XmlElement(defaultValue = "false")
  protected Boolean required;
  @XmlElement(name = "dbo-type")
  protected DboDataType dboType;
  // This field defaults to "String" only when the element is present but empty. A missing element
  // leaves it null, and the getter has no fallback.
  @XmlElement(defaultValue = "String")
  protected String type;
  @XmlElement(defaultValue = "false")
  protected Boolean isSmartPref;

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
   * Gets the value of the description property.
   *
   * @return possible object is {@link String }
   */
  public String getDescription() {
    return description;
  }

  /**
   * Sets the value of the description property.
   *
   * @param value allowed object is {@link String }
   */
  public void setDescription(String value) {
    this.description = value;
  }

  /**
   * Gets the value of the group property.
   *
   * @return possible object is {@link String }
   */
  public String getGroup() {
    return group;
  }

  /**
   * Sets the value of the group property.
   *
   * @param value allowed object is {@link String }
   */
  public void setGroup(String value) {
    this.group = value;
  }

  /**
   * Gets the value of the scope property.
   *
   * @return possible object is {@link String }
   */
  public String getScope() {
    return scope;
  }

  /**
   * Sets the value of the scope property.
   *
   * @param value allowed object is {@link String }
   */
  public void setScope(String value) {
    this.scope = value;
  }

  /**
   * Gets the value of the propertyEditor property.
   *
   * @return possible object is {@link PropertyEditorType }
   */
  public PropertyEditorType getPropertyEditor() {
    return propertyEditor;
  }

  /**
   * Sets the value of the propertyEditor property.
   *
   * @param value allowed object is {@link PropertyEditorType }
   */
  public void setPropertyEditor(PropertyEditorType value) {
    this.propertyEditor = value;
  }

  /**
   * Gets the value of the hidden property.
   *
   * @return possible object is {@link Boolean }
   */
  public Boolean isHidden() {
    return hidden;
  }

  /**
   * Sets the value of the hidden property.
   *
   * @param value allowed object is {@link Boolean }
   */
  public void setHidden(Boolean value) {
    this.hidden = value;
  }

  /**
   * Gets the value of the required property.
   *
   * @return possible object is {@link Boolean }
   */
  public Boolean isRequired() {
    return required;
  }

  /**
   * Sets the value of the required property.
   *
   * @param value allowed object is {@link Boolean }
   */
  public void setRequired(Boolean value) {
    this.required = value;
  }

  /**
   * Gets the value of the dboType property.
   *
   * @return possible object is {@link DboDataType }
   */
  public DboDataType getDboType() {
    return dboType;
  }

  /**
   * Sets the value of the dboType property.
   *
   * @param value allowed object is {@link DboDataType }
   */
  public void setDboType(DboDataType value) {
    this.dboType = value;
  }

  /**
   * Gets the value of the type property.
   *
   * @return possible object is {@link String }
   */
  public String getType() {
    return type;
  }

  /**
   * Sets the value of the type property.
   *
   * @param value allowed object is {@link String }
   */
  public void setType(String value) {
    this.type = value;
  }

  /**
   * Gets the value of the isSmartPref property.
   *
   * @return possible object is {@link Boolean }
   */
  public Boolean isIsSmartPref() {
    // The doubled "Is" comes from prefixing is to a property already named isSmartPref. Renaming
    // this would change the bean property name.
    return isSmartPref;
  }

  /**
   * Sets the value of the isSmartPref property.
   *
   * @param value allowed object is {@link Boolean }
   */
  public void setIsSmartPref(Boolean value) {
    this.isSmartPref = value;
  }
}
