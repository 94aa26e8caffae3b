package com.talrero.portal.schema.wmportletapp;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p/>
 * <p/>
 * Java class for portletPreferenceGroupsType complex type.
 * <p/>
 * <p/>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p/>
 * <p/>
 * <pre>
 * &lt;complexType name="portletPreferenceGroupsType">
 * &lt;complexContent>
 * &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 * &lt;sequence>
 * &lt;element name="group" type="{}portletPreferenceGroupType" maxOccurs="unbounded"/>
 * &lt;/sequence>
 * &lt;/restriction>
 * &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "portletPreferenceGroupsType", propOrder = {
    "group"
})
public class PortletPreferenceGroupsType {

  // The schema requires at least one group, but this list starts null and can be marshalled empty.
  protected List<PortletPreferenceGroupType> group;

  /**
   * Gets the value of the group property.
   * <p/>
   * <p/>
   * This accessor method returns a reference to the live list, not a snapshot.
   * Therefore any modification you make to the returned list will be present
   * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
   * for the group property.
   * <p/>
   * <p/>
   * For example, to add a new item, do as follows:
   * <p/>
   * <pre>
   * getGroup().add(newItem);
   * </pre>
   * <p/>
   * <p/>
   * Objects of the following type(s) are allowed in the list {@link
   * PortletPreferenceGroupType }
   */
  public List<PortletPreferenceGroupType> getGroup() {
    // The list is created lazily, so callers always get a list they can change. Additions to it go
    // straight into this object.
    if (group == null) {
      group = new ArrayList<PortletPreferenceGroupType>();
    }
    return this.group;
  }
}
