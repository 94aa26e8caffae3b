package com.talrero.portal.schema.wmportletapp;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p/>
 * <p/>
 * Java class for dboDataType complex type.
 * <p/>
 * <p/>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p/>
 * <p/>
 * <pre>
 * &lt;complexType name="dboDataType">
 * &lt;complexContent>
 * &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 * &lt;sequence>
 * &lt;element name="data-type" type="{http://www.w3.org/2001/XMLSchema}int"/>
 * &lt;element name="data-length" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 * &lt;element name="field-name" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 * &lt;/sequence>
 * &lt;/restriction>
 * &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dboDataType", propOrder = {
    "dataType",
    "dataLength",
    "fieldName"
})
public class DboDataType {

  // data-type is mandatory, so it is a primitive int. If the element is missing, the value stays 0
  // and is indistinguishable from an explicit 0.
  @XmlElement(name = "data-type")
  protected int dataType;
  // data-length is optional, so it is boxed. Null means the element was absent.
  @XmlElement(name = "data-length")
  protected Integer dataLength;
  @XmlElement(name = "field-name")
  protected String fieldName;

  /**
   * Gets the value of the dataType property.
   */
  public int getDataType() {
    return dataType;
  }

  /**
   * Sets the value of the dataType property.
   */
  public void setDataType(int value) {
    this.dataType = value;
  }

  /**
   * Gets the value of the dataLength property.
   *
   * @return possible object is {@link Integer }
   */
  public Integer getDataLength() {
    // This may return null. Auto-unboxing it into an int would throw a NullPointerException.
    return dataLength;
  }

  /**
   * Sets the value of the dataLength property.
   *
   * @param value allowed object is {@link Integer }
   */
  public void setDataLength(Integer value) {
    this.dataLength = value;
  }

  /**
   * Gets the value of the fieldName property.
   *
   * @return possible object is {@link String }
   */
  public String getFieldName() {
    return fieldName;
  }

  /**
   * Sets the value of the fieldName property.
   *
   * @param value allowed object is {@link String }
   */
  public void setFieldName(String value) {
    this.fieldName = value;
  }
}
