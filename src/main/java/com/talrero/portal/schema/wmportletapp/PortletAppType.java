package com.talrero.portal.schema.wmportletapp;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p/>
 * <p/>
 * Java class for portletAppType complex type.
 * <p/>
 * <p/>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p/>
 * <p/>
 * <pre>
 * &lt;complexType name="portletAppType">
 * &lt;complexContent>
 * &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 * &lt;sequence>
 * &lt;element name="wm-portlet" type="{}portletType" maxOccurs="unbounded" minOccurs="0"/>
 * &lt;/sequence>
 * &lt;attribute name="version" type="{http://www.w3.org/2001/XMLSchema}string" />
 * &lt;/restriction>
 * &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "portletAppType", propOrder = {
    "wmPortlet"
})
public class PortletAppType {

  // Each wm-portlet child becomes one PortletType entry, kept in document order.
  @XmlElement(name = "wm-portlet")
  protected List<PortletType> wmPortlet;
  @XmlAttribute
  protected String version;

  /**
   * Gets the value of the wmPortlet property.
   * <p/>
   * <p/>
   * This accessor method returns a reference to the live list, not a snapshot.
   * Therefore any modification you make to the returned list will be present
   * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
   * for the wmPortlet property.
   * <p/>
   * <p/>
   * For example, to add a new item, do as follows:
   * <p/>
   * <pre>
   * getWmPortlet().add(newItem);
   * </pre>
   * <p/>
   * <p/>
   * Objects of the following type(s) are allowed in the list {@link
   * PortletType }
   */
  public List<PortletType> getWmPortlet() {
    // The lazy create makes an application with no portlets return an empty list rather than null.
    if (wmPortlet == null) {
      wmPortlet = new ArrayList<PortletType>();
    }
    return this.wmPortlet;
  }

  /**
   * Gets the value of the version property.
   *
   * @return possible object is {@link String }
   */
  public String getVersion() {
    // An absent version attribute reads as "6.2" here. The field itself stays null, so marshalling
    // will not write the attribute, and the fallback is visible only through this getter.
    if (version == null) {
      return "6.2";
    } else {
      return version;
    }
  }

  /**
   * Sets the value of the version property.
   *
   * @param value allowed object is {@link String }
   */
  public void setVersion(String value) {
    this.version = value;
  }
}
