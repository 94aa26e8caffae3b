package com.talrero.portal.schema.webrefs;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p/>
 * <p/>
 * Java class for referenceType complex type.
 * <p/>
 * <p/>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p/>
 * <p/>
 * <pre>
 * &lt;complexType name="referenceType">
 * &lt;complexContent>
 * &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 * &lt;attribute name="logicalName" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 * &lt;attribute name="packageName" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 * &lt;attribute name="wsdlLocation" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 * &lt;attribute name="httpAuthRequired" use="required" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 * &lt;/restriction>
 * &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "referenceType")
public class ReferenceType {

  /**
   * JAXB maps this field to an attribute rather than a child element. Because it is required, a
   * schema-validating unmarshaller rejects a reference without it.
   */
  @XmlAttribute(required = true)
  protected String logicalName;
  @XmlAttribute(required = true)
  protected String packageName;
  @XmlAttribute(required = true)
  protected String wsdlLocation;
  /**
   * This is a primitive, so an absent attribute cannot be told apart from false. When marshalled
   * it is always written, even if never set.
   */
  @XmlAttribute(required = true)
  protected boolean httpAuthRequired;

  /**
   * Gets the value of the logicalName property.
   *
   * @return possible object is {@link String }
   */
  public String getLogicalName() {
    return logicalName;
  }

  /**
   * Sets the value of the logicalName property.
   *
   * @param value allowed object is {@link String }
   */
  public void setLogicalName(String value) {
    // There is no null check here, and a null value is stored as is.
    this.logicalName = value;
  }

  /**
   * Gets the value of the packageName property.
   *
   * @return possible object is {@link String }
   */
  public String getPackageName() {
    return packageName;
  }

  /**
   * Sets the value of the packageName property.
   *
   * @param value allowed object is {@link String }
   */
  public void setPackageName(String value) {
    this.packageName = value;
  }

  /**
   * Gets the value of the wsdlLocation property.
   *
   * @return possible object is {@link String }
   */
  public String getWsdlLocation() {
    return wsdlLocation;
  }

  /**
   * Sets the value of the wsdlLocation property.
   *
   * @param value allowed object is {@link String }
   */
  public void setWsdlLocation(String value) {
    this.wsdlLocation = value;
  }

  /**
   * Gets the value of the httpAuthRequired property.
   */
  public boolean isHttpAuthRequired() {
    // This returns false both for an explicit false and for a field that was never set.
    return httpAuthRequired;
  }

  /**
   * Sets the value of the httpAuthRequired property.
   */
  public void setHttpAuthRequired(boolean value) {
    this.httpAuthRequired = value;
  }
}
