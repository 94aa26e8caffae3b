package com.talrero.portal.schema.wmportletapp;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p/>
 * <p/>
 * Java class for xtypeType complex type.
 * <p/>
 * <p/>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p/>
 * <p/>
 * <pre>
 * &lt;complexType name="xtypeType">
 * &lt;complexContent>
 * &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 * &lt;sequence>
 * &lt;element name="factory-class" type="{http://www.w3.org/2001/XMLSchema}string"/>
 * &lt;element name="base-type" type="{http://www.w3.org/2001/XMLSchema}string"/>
 * &lt;element name="xtype-name" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 * &lt;element name="table-name" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 * &lt;element name="index" type="{}indexType" maxOccurs="unbounded" minOccurs="0"/>
 * &lt;/sequence>
 * &lt;/restriction>
 * &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "xtypeType", propOrder = {
    "factoryClass",
    "baseType",
    "xtypeName",
    "tableName",
    "index"
})
@XmlSeeAlso({
    // This registers the subclass so JAXB knows about PortletType.Xtype when binding this base
    // type. Without it, the extra type attribute could be lost.
    PortletType.Xtype.class
})
public class XtypeType {

  // factory-class and base-type are required, while xtype-name and table-name are optional and may
  // be null.
  @XmlElement(name = "factory-class", required = true)
  protected String factoryClass;
  @XmlElement(name = "base-type", required = true)
  protected String baseType;
  @XmlElement(name = "xtype-name")
  protected String xtypeName;
  @XmlElement(name = "table-name")
  protected String tableName;
  // There is no name override, so the Java field name index is used as the element name "index".
  protected List<IndexType> index;

  /**
   * Gets the value of the factoryClass property.
   *
   * @return possible object is {@link String }
   */
  public String getFactoryClass() {
    return factoryClass;
  }

  /**
   * Sets the value of the factoryClass property.
   *
   * @param value allowed object is {@link String }
   */
  public void setFactoryClass(String value) {
    this.factoryClass = value;
  }

  /**
   * Gets the value of the baseType property.
   *
   * @return possible object is {@link String }
   */
  public String getBaseType() {
    return baseType;
  }

  /**
   * Sets the value of the baseType property.
   *
   * @param value allowed object is {@link String }
   */
  public void setBaseType(String value) {
    this.baseType = value;
  }

  /**
   * Gets the value of the xtypeName property.
   *
   * @return possible object is {@link String }
   */
  public String getXtypeName() {
    return xtypeName;
  }

  /**
   * Sets the value of the xtypeName property.
   *
   * @param value allowed object is {@link String }
   */
  public void setXtypeName(String value) {
    this.xtypeName = value;
  }

  /**
   * Gets the value of the tableName property.
   *
   * @return possible object is {@link String }
   */
  public String getTableName() {
    return tableName;
  }

  /**
   * Sets the value of the tableName property.
   *
   * @param value allowed object is {@link String }
   */
  public void setTableName(String value) {
    this.tableName = value;
  }

  /**
   * Gets the value of the index property.
   * <p/>
   * <p/>
   * This accessor method returns a reference to the live list, not a snapshot.
   * Therefore any modification you make to the returned list will be present
   * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
   * for the index property.
   * <p/>
   * <p/>
   * For example, to add a new item, do as follows:
   * <p/>
   * <pre>
   * getIndex().add(newItem);
   * </pre>
   * <p/>
   * <p/>
   * Objects of the following type(s) are allowed in the list {@link
   * IndexType }
   */
  public List<IndexType> getIndex() {
    // The index list is created lazily and returned live. It is never null for callers.
    if (index == null) {
      index = new ArrayList<IndexType>();
    }
    return this.index;
  }
}
