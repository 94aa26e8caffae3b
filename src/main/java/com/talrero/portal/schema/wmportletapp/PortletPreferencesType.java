package com.talrero.portal.schema.wmportletapp;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p/>
 * <p/>
 * Java class for portletPreferencesType complex type.
 * <p/>
 * <p/>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p/>
 * <p/>
 * <pre>
 * &lt;complexType name="portletPreferencesType">
 * &lt;complexContent>
 * &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 * &lt;sequence>
 * &lt;element name="preference" type="{}portletPreferenceType" maxOccurs="unbounded"/>
 * &lt;/sequence>
 * &lt;/restriction>
 * &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "portletPreferencesType", propOrder = {
    "preference"
})
public class PortletPreferencesType {

  // The schema requires at least one preference, but an empty list is still allowed here.
  protected List<PortletPreferenceType> preference;

  /**
   * Gets the value of the preference property.
   * <p/>
   * <p/>
   * This accessor method returns a reference to the live list, not a snapshot.
   * Therefore any modification you make to the returned list will be present
   * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
   * for the preference property.
   * <p/>
   * <p/>
   * For example, to add a new item, do as follows:
   * <p/>
   * <pre>
   * getPreference().add(newItem);
   * </pre>
   * <p/>
   * <p/>
   * Objects of the following type(s) are allowed in the list {@link
   * PortletPreferenceType }
   */
  public List<PortletPreferenceType> getPreference() {
    // The list is created on first access. The same instance is returned on every later call.
    if (preference == null) {
      preference = new ArrayList<PortletPreferenceType>();
    }
    return this.preference;
  }
}
