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
 * Java class for portletType complex type.
 * <p/>
 * <p/>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p/>
 * <p/>
 * <pre>
 * &lt;complexType name="portletType">
 * &lt;complexContent>
 * &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 * &lt;sequence>
 * &lt;element name="portlet-name" type="{http://www.w3.org/2001/XMLSchema}string"/>
 * &lt;element name="category" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 * &lt;element name="icon" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 * &lt;element name="status" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 * &lt;element name="version" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 * &lt;element name="min-server-version" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 * &lt;element name="max-server-version" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 * &lt;element name="alias" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0"/>
 * &lt;element name="aclfree" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" minOccurs="0"/>
 * &lt;element name="required-component" type="{}componentType" maxOccurs="unbounded" minOccurs="0"/>
 * &lt;element name="xtype">
 * &lt;complexType>
 * &lt;complexContent>
 * &lt;extension base="{}xtypeType">
 * &lt;attribute name="type" type="{http://www.w3.org/2001/XMLSchema}string" default="" />
 * &lt;/extension>
 * &lt;/complexContent>
 * &lt;/complexType>
 * &lt;/element>
 * &lt;element name="portlet-resource-bundle" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 * &lt;element name="portlet-preference-groups" type="{}portletPreferenceGroupsType" minOccurs="0"/>
 * &lt;element name="portlet-preferences" type="{}portletPreferencesType" minOccurs="0"/>
 * &lt;element name="portlet-controller" type="{}portletControllerType" minOccurs="0"/>
 * &lt;/sequence>
 * &lt;/restriction>
 * &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "portletType", propOrder = {
    "portletName",
    "category",
    "icon",
    "status",
    "version",
    "minServerVersion",
    "maxServerVersion",
    "alias",
    "aclfree",
    "requiredComponent",
    "xtype",
    "portletResourceBundle",
    "portletPreferenceGroups",
    "portletPreferences",
    "portletController"
})
public class PortletType {

  // portlet-name is required by the schema. It is not checked at this layer.
  @XmlElement(name = "portlet-name", required = true)
  protected String portletName;
  protected String category;
  protected String icon;
  protected String status;
  protected String version;
  @XmlElement(name = "min-server-version")
  protected String minServerVersion;
  @XmlElement(name = "max-server-version")
  protected String maxServerVersion;
  // alias repeats without limit. Order follows the document, and duplicates are kept.
  protected List<String> alias;
  @XmlElement(defaultValue = "false")
  protected Boolean aclfree;
  @XmlElement(name = "required-component")
  protected List<ComponentType> requiredComponent;
  // The schema gives xtype no minOccurs, so it is required there, yet no required flag is set. A
  // missing element leaves this field null.
  protected PortletType.Xtype xtype;
  @XmlElement(name = "portlet-resource-bundle")
  protected String portletResourceBundle;
  @XmlElement(name = "portlet-preference-groups")
  protected PortletPreferenceGroupsType portletPreferenceGroups;
  @XmlElement(name = "portlet-preferences")
  protected PortletPreferencesType portletPreferences;
  @XmlElement(name = "portlet-controller")
  protected PortletControllerType portletController;

  /**
   * Gets the value of the portletName property.
   *
   * @return possible object is {@link String }
   */
  public String getPortletName() {
    return portletName;
  }

  /**
   * Sets the value of the portletName property.
   *
   * @param value allowed object is {@link String }
   */
  public void setPortletName(String value) {
    this.portletName = value;
  }

  /**
   * Gets the value of the category property.
   *
   * @return possible object is {@link String }
   */
  public String getCategory() {
    return category;
  }

  /**
   * Sets the value of the category property.
   *
   * @param value allowed object is {@link String }
   */
  public void setCategory(String value) {
    this.category = value;
  }

  /**
   * Gets the value of the icon property.
   *
   * @return possible object is {@link String }
   */
  public String getIcon() {
    return icon;
  }

  /**
   * Sets the value of the icon property.
   *
   * @param value allowed object is {@link String }
   */
  public void setIcon(String value) {
    this.icon = value;
  }

  /**
   * Gets the value of the status property.
   *
   * @return possible object is {@link String }
   */
  public String getStatus() {
    return status;
  }

  /**
   * Sets the value of the status property.
   *
   * @param value allowed object is {@link String }
   */
  public void setStatus(String value) {
    this.status = value;
  }

  /**
   * Gets the value of the version property.
   *
   * @return possible object is {@link String }
   */
  public String getVersion() {
    return version;
  }

  /**
   * Sets the value of the version property.
   *
   * @param value allowed object is {@link String }
   */
  public void setVersion(String value) {
    this.version = value;
  }

  /**
   * Gets the value of the minServerVersion property.
   *
   * @return possible object is {@link String }
   */
  public String getMinServerVersion() {
    return minServerVersion;
  }

  /**
   * Sets the value of the minServerVersion property.
   *
   * @param value allowed object is {@link String }
   */
  public void setMinServerVersion(String value) {
    this.minServerVersion = value;
  }

  /**
   * Gets the value of the maxServerVersion property.
   *
   * @return possible object is {@link String }
   */
  public String getMaxServerVersion() {
    return maxServerVersion;
  }

  /**
   * Sets the value of the maxServerVersion property.
   *
   * @param value allowed object is {@link String }
   */
  public void setMaxServerVersion(String value) {
    this.maxServerVersion = value;
  }

  /**
   * Gets the value of the alias property.
   * <p/>
   * <p/>
   * This accessor method returns a reference to the live list, not a snapshot.
   * Therefore any modification you make to the returned list will be present
   * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
   * for the alias property.
   * <p/>
   * <p/>
   * For example, to add a new item, do as follows:
   * <p/>
   * <pre>
   * getAlias().add(newItem);
   * </pre>
   * <p/>
   * <p/>
   * Objects of the following type(s) are allowed in the list {@link String }
   */
  public List<String> getAlias() {
    // The alias list is created lazily. An empty list marshals to no alias elements at all.
    if (alias == null) {
      alias = new ArrayList<String>();
    }
    return this.alias;
  }

  /**
   * Gets the value of the aclfree property.
   *
   * @return possible object is {@link Boolean }
   */
  public Boolean isAclfree() {
    // This returns null when aclfree is absent, not the schema default of false.
    return aclfree;
  }

  /**
   * Sets the value of the aclfree property.
   *
   * @param value allowed object is {@link Boolean }
   */
  public void setAclfree(Boolean value) {
    this.aclfree = value;
  }

  /**
   * Gets the value of the requiredComponent property.
   * <p/>
   * <p/>
   * This accessor method returns a reference to the live list, not a snapshot.
   * Therefore any modification you make to the returned list will be present
   * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
   * for the requiredComponent property.
   * <p/>
   * <p/>
   * For example, to add a new item, do as follows:
   * <p/>
   * <pre>
   * getRequiredComponent().add(newItem);
   * </pre>
   * <p/>
   * <p/>
   * Objects of the following type(s) are allowed in the list {@link
   * ComponentType }
   */
  public List<ComponentType> getRequiredComponent() {
    // This is a live list of ComponentType entries. Changing it changes this portlet directly.
    if (requiredComponent == null) {
      requiredComponent = new ArrayList<ComponentType>();
    }
    return this.requiredComponent;
  }

  /**
   * Gets the value of the xtype property.
   *
   * @return possible object is {@link PortletType.Xtype }
   */
  public PortletType.Xtype getXtype() {
    // This getter can return null even though the schema requires the element.
    return xtype;
  }

  /**
   * Sets the value of the xtype property.
   *
   * @param value allowed object is {@link PortletType.Xtype }
   */
  public void setXtype(PortletType.Xtype value) {
    this.xtype = value;
  }

  /**
   * Gets the value of the portletResourceBundle property.
   *
   * @return possible object is {@link String }
   */
  public String getPortletResourceBundle() {
    return portletResourceBundle;
  }

  /**
   * Sets the value of the portletResourceBundle property.
   *
   * @param value allowed object is {@link String }
   */
  public void setPortletResourceBundle(String value) {
    this.portletResourceBundle = value;
  }

  /**
   * Gets the value of the portletPreferenceGroups property.
   *
   * @return possible object is {@link PortletPreferenceGroupsType }
   */
  public PortletPreferenceGroupsType getPortletPreferenceGroups() {
    // The three nested containers are single optional objects and can be null. Unlike the list
    // properties, they are not created on demand.
    return portletPreferenceGroups;
  }

  /**
   * Sets the value of the portletPreferenceGroups property.
   *
   * @param value allowed object is {@link PortletPreferenceGroupsType }
   */
  public void setPortletPreferenceGroups(PortletPreferenceGroupsType value) {
    this.portletPreferenceGroups = value;
  }

  /**
   * Gets the value of the portletPreferences property.
   *
   * @return possible object is {@link PortletPreferencesType }
   */
  public PortletPreferencesType getPortletPreferences() {
    return portletPreferences;
  }

  /**
   * Sets the value of the portletPreferences property.
   *
   * @param value allowed object is {@link PortletPreferencesType }
   */
  public void setPortletPreferences(PortletPreferencesType value) {
    this.portletPreferences = value;
  }

  /**
   * Gets the value of the portletController property.
   *
   * @return possible object is {@link PortletControllerType }
   */
  public PortletControllerType getPortletController() {
    // When there is no portlet-controller, this is null. The "session" and 1 fallbacks live on
    // PortletControllerType, so they apply only once one exists.
    return portletController;
  }

  /**
   * Sets the value of the portletController property.
   *
   * @param value allowed object is {@link PortletControllerType }
   */
  public void setPortletController(PortletControllerType value) {
    this.portletController = value;
  }

  /**
   * <p/>
   * <p/>
   * Java class for anonymous complex type.
   * <p/>
   * <p/>
   * The following schema fragment specifies the expected content contained
   * within this class.
   * <p/>
   * <p/>
   * <pre>
   * &lt;complexType>
   * &lt;complexContent>
   * &lt;extension base="{}xtypeType">
   * &lt;attribute name="type" type="{http://www.w3.org/2001/XMLSchema}string" default="" />
   * &lt;/extension>
   * &lt;/complexContent>
   * &lt;/complexType>
   * </pre>
   */
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "")
  public static class Xtype
      extends XtypeType {

    /**
     * This type attribute belongs only to the nested Xtype. It is separate from any type on the
     * base XtypeType, which declares none.
     */
    @XmlAttribute
    protected String type;

    /**
     * Gets the value of the type property.
     *
     * @return possible object is {@link String }
     */
    public String getType() {
      // Null reads as the empty string, matching the schema default. The field stays null, so the
      // attribute is omitted when marshalled.
      if (type == null) {
        return "";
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

}
