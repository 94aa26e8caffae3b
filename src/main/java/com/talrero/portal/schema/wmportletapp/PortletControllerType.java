package com.talrero.portal.schema.wmportletapp;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p/>
 * <p/>
 * Java class for portletControllerType complex type.
 * <p/>
 * <p/>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p/>
 * <p/>
 * <pre>
 * &lt;complexType name="portletControllerType">
 * &lt;complexContent>
 * &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 * &lt;sequence>
 * &lt;element name="layout" type="{}controllerLayoutType" maxOccurs="unbounded" minOccurs="0"/>
 * &lt;element name="method" type="{}controllerMethodType" maxOccurs="unbounded" minOccurs="0"/>
 * &lt;/sequence>
 * &lt;attribute name="beanSelfDestructLimit" type="{http://www.w3.org/2001/XMLSchema}int" />
 * &lt;attribute name="type" type="{http://www.w3.org/2001/XMLSchema}string" />
 * &lt;/restriction>
 * &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "portletControllerType", propOrder = {
    "layout",
    "method"
})
public class PortletControllerType {

  // layout and method are separate lists. Because of propOrder, all layout elements are marshalled
  // before any method element, whatever order they were added in.
  protected List<ControllerLayoutType> layout;
  protected List<ControllerMethodType> method;
  @XmlAttribute
  protected Integer beanSelfDestructLimit;
  @XmlAttribute
  protected String type;

  /**
   * Gets the value of the layout property.
   * <p/>
   * <p/>
   * This accessor method returns a reference to the live list, not a snapshot.
   * Therefore any modification you make to the returned list will be present
   * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
   * for the layout property.
   * <p/>
   * <p/>
   * For example, to add a new item, do as follows:
   * <p/>
   * <pre>
   * getLayout().add(newItem);
   * </pre>
   * <p/>
   * <p/>
   * Objects of the following type(s) are allowed in the list {@link
   * ControllerLayoutType }
   */
  public List<ControllerLayoutType> getLayout() {
    if (layout == null) {
      layout = new ArrayList<ControllerLayoutType>();
    }
    return this.layout;
  }

  /**
   * Gets the value of the method property.
   * <p/>
   * <p/>
   * This accessor method returns a reference to the live list, not a snapshot.
   * Therefore any modification you make to the returned list will be present
   * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
   * for the method property.
   * <p/>
   * <p/>
   * For example, to add a new item, do as follows:
   * <p/>
   * <pre>
   * getMethod().add(newItem);
   * </pre>
   * <p/>
   * <p/>
   * Objects of the following type(s) are allowed in the list {@link
   * ControllerMethodType }
   */
  public List<ControllerMethodType> getMethod() {
    if (method == null) {
      method = new ArrayList<ControllerMethodType>();
    }
    return this.method;
  }

  /**
   * Gets the value of the beanSelfDestructLimit property, 1 when unset.
   */
  public int getBeanSelfDestructLimit() {
    // Null falls back to 1. Because the return type is int, callers cannot tell whether the
    // attribute was present.
    if (beanSelfDestructLimit == null) {
      return 1;
    } else {
      return beanSelfDestructLimit;
    }
  }

  /**
   * Sets the value of the beanSelfDestructLimit property.
   *
   * @param value allowed object is {@link Integer }
   */
  public void setBeanSelfDestructLimit(Integer value) {
    // The setter accepts null, which restores the fallback of 1 on the next read.
    this.beanSelfDestructLimit = value;
  }

  /**
   * Gets the value of the type property.
   *
   * @return possible object is {@link String }
   */
  public String getType() {
    // An absent type reads as "session". Setting null brings that fallback back; the unset field
    // is not written when marshalling.
    if (type == null) {
      return "session";
    } else {
      return type;
    }
  }

  /**
   * Sets the value of the type property.
   *
   * @param value allowed object is {@link String }
   */
  public void setType(String value) {
    this.type = value;
  }
}
