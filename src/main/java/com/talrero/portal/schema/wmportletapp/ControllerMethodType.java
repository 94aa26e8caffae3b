package com.talrero.portal.schema.wmportletapp;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p/>
 * <p/>
 * Java class for controllerMethodType complex type.
 * <p/>
 * <p/>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p/>
 * <p/>
 * <pre>
 * &lt;complexType name="controllerMethodType">
 * &lt;complexContent>
 * &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 * &lt;sequence>
 * &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string"/>
 * &lt;element name="display-name" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 * &lt;element name="layout" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 * &lt;element name="error-layout" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 * &lt;element name="clear-state" type="{http://www.w3.org/2001/XMLSchema}string" default="false" minOccurs="0"/>
 * &lt;element name="axsrft" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" minOccurs="0"/>
 * &lt;/sequence>
 * &lt;/restriction>
 * &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "controllerMethodType", propOrder = {
    "name",
    "displayName",
    "layout",
    "errorLayout",
    "clearState",
    "axsrft"
})
public class ControllerMethodType {

  // name is the only element here marked required. The other five are optional, and their getters
  // can return null.
  @XmlElement(required = true)
  protected String name;
  @XmlElement(name = "display-name")
  protected String displayName;
  protected String layout;
  @XmlElement(name = "error-layout")
  protected String errorLayout;
  // clear-state is a string in the schema even though its default is "false". No boolean parsing
  // happens here, so callers compare the text themselves.
  @XmlElement(name = "clear-state", defaultValue = "false")
  protected String clearState;
  @XmlElement(defaultValue = "false")
  protected Boolean axsrft;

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
   * Gets the value of the layout property.
   *
   * @return possible object is {@link String }
   */
  public String getLayout() {
    return layout;
  }

  /**
   * Sets the value of the layout property.
   *
   * @param value allowed object is {@link String }
   */
  public void setLayout(String value) {
    this.layout = value;
  }

  /**
   * Gets the value of the errorLayout property.
   *
   * @return possible object is {@link String }
   */
  public String getErrorLayout() {
    return errorLayout;
  }

  /**
   * Sets the value of the errorLayout property.
   *
   * @param value allowed object is {@link String }
   */
  public void setErrorLayout(String value) {
    this.errorLayout = value;
  }

  /**
   * Gets the value of the clearState property.
   *
   * @return possible object is {@link String }
   */
  public String getClearState() {
    return clearState;
  }

  /**
   * Sets the value of the clearState property.
   *
   * @param value allowed object is {@link String }
   */
  public void setClearState(String value) {
    this.clearState = value;
  }

  /**
   * Gets the value of the axsrft property.
   *
   * @return possible object is {@link Boolean }
   */
  public Boolean isAxsrft() {
    // This returns null when axsrft is absent. The "false" default applies only to an empty
    // element, so callers must handle null before unboxing.
    return axsrft;
  }

  /**
   * Sets the value of the axsrft property.
   *
   * @param value allowed object is {@link Boolean }
   */
  public void setAxsrft(Boolean value) {
    this.axsrft = value;
  }
}
