/*
 * Models the root portlet-app document for JAXB: five repeatable child element lists, written in
 * the propOrder sequence from portlets through security constraints, plus a required version
 * attribute and an optional id attribute. Unmarshalling fills the fields directly and creates each
 * list only when its element appears. The getters create any list that is still null, so callers
 * always get a list to add to. Each list's elements are mapped to their Impl class, which
 * ObjectFactory also creates.
 */
package com.talrero.portal.schema.portletapp.impl;

import com.talrero.portal.schema.portletapp.CustomPortletModeType;
import com.talrero.portal.schema.portletapp.CustomWindowStateType;
import com.talrero.portal.schema.portletapp.PortletApp;
import com.talrero.portal.schema.portletapp.PortletType;
import com.talrero.portal.schema.portletapp.SecurityConstraintType;
import com.talrero.portal.schema.portletapp.UserAttributeType;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The root element annotation lets a document whose top element is portlet-app unmarshal straight
 * into this class.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "portlet-appType", propOrder = {
        "portlets",
        "customPortletModes",
        "customWindowStates",
        "userAttributes",
        "securityConstraints"
})
@XmlRootElement(name = "portlet-app")
public class PortletAppImpl implements PortletApp {

    // The list keeps document order, so portlets are read and written in the sequence they appear.
    @XmlElement(name = "portlet", type = PortletTypeImpl.class)
    protected List<PortletType> portlets;
    @XmlElement(name = "custom-portlet-mode", type = CustomPortletModeTypeImpl.class)
    protected List<CustomPortletModeType> customPortletModes;
    @XmlElement(name = "custom-window-state", type = CustomWindowStateTypeImpl.class)
    protected List<CustomWindowStateType> customWindowStates;
    @XmlElement(name = "user-attribute", type = UserAttributeTypeImpl.class)
    protected List<UserAttributeType> userAttributes;
    @XmlElement(name = "security-constraint", type = SecurityConstraintTypeImpl.class)
    protected List<SecurityConstraintType> securityConstraints;
    // required = true is a mark at the schema level; setVersion still stores null as given.
    @XmlAttribute(required = true)
    protected String version;
    @XmlAttribute
    protected String id;

    public PortletAppImpl() {
        super();
    }

    // Returns the same list object on every call once it exists, so one caller's additions are
    // seen by the next and are written out when marshalling.
    public List<PortletType> getPortlets() {
        if (portlets == null) {
            portlets = new ArrayList<PortletType>();
        }
        return this.portlets;
    }

    public List<CustomPortletModeType> getCustomPortletModes() {
        if (customPortletModes == null) {
            customPortletModes = new ArrayList<CustomPortletModeType>();
        }
        return this.customPortletModes;
    }

    public List<CustomWindowStateType> getCustomWindowStates() {
        if (customWindowStates == null) {
            customWindowStates = new ArrayList<CustomWindowStateType>();
        }
        return this.customWindowStates;
    }

    public List<UserAttributeType> getUserAttributes() {
        if (userAttributes == null) {
            userAttributes = new ArrayList<UserAttributeType>();
        }
        return this.userAttributes;
    }

    public List<SecurityConstraintType> getSecurityConstraints() {
        if (securityConstraints == null) {
            securityConstraints = new ArrayList<SecurityConstraintType>();
        }
        return this.securityConstraints;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String value) {
        this.version = value;
    }

    public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }

}
