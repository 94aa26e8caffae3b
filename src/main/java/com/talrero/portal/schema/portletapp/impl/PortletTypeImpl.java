package com.talrero.portal.schema.portletapp.impl;

import com.talrero.portal.schema.portletapp.DescriptionType;
import com.talrero.portal.schema.portletapp.DisplayNameType;
import com.talrero.portal.schema.portletapp.ExpirationCacheType;
import com.talrero.portal.schema.portletapp.InitParamType;
import com.talrero.portal.schema.portletapp.PortletInfoType;
import com.talrero.portal.schema.portletapp.PortletNameType;
import com.talrero.portal.schema.portletapp.PortletPreferencesType;
import com.talrero.portal.schema.portletapp.PortletType;
import com.talrero.portal.schema.portletapp.ResourceBundleType;
import com.talrero.portal.schema.portletapp.SecurityRoleRefType;
import com.talrero.portal.schema.portletapp.SupportedLocaleType;
import com.talrero.portal.schema.portletapp.SupportsType;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Declares a portlet.
 * 
 * <p>
 * Java class for portletType complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "portletType", propOrder = {
        "descriptions", "portletName", "displayNames", "portletClass", "initParams", "expirationCache", "supports",
        "supportedLocales", "resourceBundle", "portletInfo", "portletPreferences", "securityRoleReves"
})
public class PortletTypeImpl implements PortletType {

    // Each list field names its Impl element type so JAXB instantiates concrete classes, though
    // the getters expose interfaces. Lists stay null until first accessed and are then never null.
    @XmlElement(name = "description", type = DescriptionTypeImpl.class)
    protected List<DescriptionType> descriptions;
    // portletName and portletClass are required but not checked here; a null value just omits the
    // element on output.
    @XmlElement(name = "portlet-name", type = PortletNameTypeImpl.class, required = true)
    protected PortletNameTypeImpl portletName;
    @XmlElement(name = "display-name", type = DisplayNameTypeImpl.class)
    protected List<DisplayNameType> displayNames;
    @XmlElement(name = "portlet-class", required = true)
    protected String portletClass;
    @XmlElement(name = "init-param", type = InitParamTypeImpl.class)
    protected List<InitParamType> initParams;
    @XmlElement(name = "expiration-cache", type = ExpirationCacheTypeImpl.class)
    protected ExpirationCacheTypeImpl expirationCache;
    // required=true on a list does not stop an empty list; zero supports elements are then
    // written.
    @XmlElement(name = "supports", type = SupportsTypeImpl.class, required = true)
    protected List<SupportsType> supports;
    @XmlElement(name = "supported-locale", type = SupportedLocaleTypeImpl.class)
    protected List<SupportedLocaleType> supportedLocales;
    @XmlElement(name = "resource-bundle", type = ResourceBundleTypeImpl.class)
    protected ResourceBundleTypeImpl resourceBundle;
    @XmlElement(name = "portlet-info", type = PortletInfoTypeImpl.class)
    protected PortletInfoTypeImpl portletInfo;
    @XmlElement(name = "portlet-preferences", type = PortletPreferencesTypeImpl.class)
    protected PortletPreferencesTypeImpl portletPreferences;
    // The field name securityRoleReves must match the propOrder entry exactly. Renaming one
    // without the other makes JAXB fail when building the context.
    @XmlElement(name = "security-role-ref", type = SecurityRoleRefTypeImpl.class)
    protected List<SecurityRoleRefType> securityRoleReves;
    @XmlAttribute
    protected String id;

    public PortletTypeImpl() {
        super();
    }
    
    /**
     * Gets the value of the descriptions property.
     * 
     * @return
     * possible object is {@link List }
     * 
     */
    public List<DescriptionType> getDescriptions() {
        // First call replaces null with an empty list. Later reads return that same instance.
        if (descriptions == null) {
            descriptions = new ArrayList<DescriptionType>();
        }
        return this.descriptions;
    }

    /**
     * Gets the value of the portletName property.
     * 
     * @return
     * possible object is {@link PortletNameTypeImpl }
     * 
     */
    public PortletNameType getPortletName() {
        return portletName;
    }

    /**
     * Sets the value of the portletName property.
     * 
     * @param value
     * allowed object is {@link PortletNameTypeImpl }
     * 
     */
    public void setPortletName(PortletNameType value) {
        // The cast rejects any PortletNameType that is not a PortletNameTypeImpl with
        // ClassCastException. null is stored as is.
        this.portletName = ((PortletNameTypeImpl) value);
    }

    /**
     * Gets the value of the displayNames property.
     * 
     * @return
     * possible object is {@link List }
     * 
     */
    public List<DisplayNameType> getDisplayNames() {
        if (displayNames == null) {
            displayNames = new ArrayList<DisplayNameType>();
        }
        return this.displayNames;
    }

    /**
     * Gets the value of the portletClass property.
     * 
     * @return
     * possible object is {@link String }
     * 
     */
    public String getPortletClass() {
        return portletClass;
    }

    /**
     * Sets the value of the portletClass property.
     * 
     * @param value
     * allowed object is {@link String }
     * 
     */
    public void setPortletClass(String value) {
        this.portletClass = value;
    }

    /**
     * Gets the value of the initParams property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot.
     * Therefore any modification you make to the returned list will be present
     * inside the JAXB object. This is why there is not a
     * <CODE>set</CODE>
     * method.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getInitParams().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link InitParamTypeImpl }
     * 
     * 
     */
    public List<InitParamType> getInitParams() {
        if (initParams == null) {
            initParams = new ArrayList<InitParamType>();
        }
        return this.initParams;
    }

    /**
     * Gets the value of the expirationCache property.
     * 
     * @return
     * possible object is {@link ExpirationCacheTypeImpl }
     * 
     */
    public ExpirationCacheType getExpirationCache() {
        return expirationCache;
    }

    /**
     * Sets the value of the expirationCache property.
     * 
     * @param value
     * allowed object is {@link ExpirationCacheTypeImpl }
     * 
     */
    public void setExpirationCache(ExpirationCacheType value) {
        // Same cast rule: only ExpirationCacheTypeImpl is accepted. The single-object setters
        // below follow it too.
        this.expirationCache = ((ExpirationCacheTypeImpl) value);
    }

    /**
     * Gets the value of the supports property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot.
     * Therefore any modification you make to the returned list will be present
     * inside the JAXB object. This is why there is not a
     * <CODE>set</CODE>
     * method.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getSupports().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link SupportsTypeImpl }
     * 
     * 
     */
    public List<SupportsType> getSupports() {
        if (supports == null) {
            supports = new ArrayList<SupportsType>();
        }
        return this.supports;
    }

    /**
     * Gets the value of the supportedLocales property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot.
     * Therefore any modification you make to the returned list will be present
     * inside the JAXB object. This is why there is not a
     * <CODE>set</CODE>
     * method.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getSupportedLocales().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link SupportedLocaleTypeImpl }
     * 
     * 
     */
    public List<SupportedLocaleType> getSupportedLocales() {
        if (supportedLocales == null) {
            supportedLocales = new ArrayList<SupportedLocaleType>();
        }
        return this.supportedLocales;
    }

    /**
     * Gets the value of the resourceBundle property.
     * 
     * @return
     * possible object is {@link ResourceBundleTypeImpl }
     * 
     */
    public ResourceBundleType getResourceBundle() {
        return resourceBundle;
    }

    /**
     * Sets the value of the resourceBundle property.
     * 
     * @param value
     * allowed object is {@link ResourceBundleTypeImpl }
     * 
     */
    public void setResourceBundle(ResourceBundleType value) {
        // The cast accepts only ResourceBundleTypeImpl.
        this.resourceBundle = ((ResourceBundleTypeImpl) value);
    }

    /**
     * Gets the value of the portletInfo property.
     * 
     * @return
     * possible object is {@link PortletInfoTypeImpl }
     * 
     */
    public PortletInfoType getPortletInfo() {
        return portletInfo;
    }

    /**
     * Sets the value of the portletInfo property.
     * 
     * @param value
     * allowed object is {@link PortletInfoTypeImpl }
     * 
     */
    public void setPortletInfo(PortletInfoType value) {
        // The cast accepts only PortletInfoTypeImpl.
        this.portletInfo = ((PortletInfoTypeImpl) value);
    }

    /**
     * Gets the value of the portletPreferences property.
     * 
     * @return
     * possible object is {@link PortletPreferencesTypeImpl }
     * 
     */
    public PortletPreferencesType getPortletPreferences() {
        return portletPreferences;
    }

    /**
     * Sets the value of the portletPreferences property.
     * 
     * @param value
     * allowed object is {@link PortletPreferencesTypeImpl }
     * 
     */
    public void setPortletPreferences(PortletPreferencesType value) {
        // The cast accepts only PortletPreferencesTypeImpl.
        this.portletPreferences = ((PortletPreferencesTypeImpl) value);
    }

    /**
     * Gets the value of the securityRoleReves property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot.
     * Therefore any modification you make to the returned list will be present
     * inside the JAXB object. This is why there is not a
     * <CODE>set</CODE>
     * method.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getSecurityRoleReves().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link SecurityRoleRefTypeImpl }
     * 
     * 
     */
    public List<SecurityRoleRefType> getSecurityRoleReves() {
        if (securityRoleReves == null) {
            securityRoleReves = new ArrayList<SecurityRoleRefType>();
        }
        return this.securityRoleReves;
    }

    /**
     * Gets the value of the id property.
     * 
     * @return
     * possible object is {@link String }
     * 
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     * 
     * @param value
     * allowed object is {@link String }
     * 
     */
    public void setId(String value) {
        this.id = value;
    }

}
