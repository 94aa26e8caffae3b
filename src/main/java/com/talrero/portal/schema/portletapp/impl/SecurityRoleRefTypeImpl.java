package com.talrero.portal.schema.portletapp.impl;

import com.talrero.portal.schema.portletapp.DescriptionType;
import com.talrero.portal.schema.portletapp.RoleLinkType;
import com.talrero.portal.schema.portletapp.SecurityRoleRefType;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Binding of the portlet descriptor security-role-refType: links a role name used by the portlet
 * to a security role of the web application.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "security-role-refType", propOrder = {
    "descriptions",
    "roleName",
    "roleLink"
})
public class SecurityRoleRefTypeImpl
    implements SecurityRoleRefType {

    // type gives JAXB a concrete class, since it cannot create instances of the DescriptionType
    // interface when unmarshalling.
    @XmlElement(name = "description", type = DescriptionTypeImpl.class)
    protected List<DescriptionType> descriptions;
    @XmlElement(name = "role-name", required = true)
    protected String roleName;
    // Declared as the implementation class so JAXB has a concrete type to create; setRoleLink
    // casts to match.
    @XmlElement(name = "role-link", type = RoleLinkTypeImpl.class)
    protected RoleLinkTypeImpl roleLink;
    @XmlAttribute
    protected String id;

    /**
     * Gets the value of the descriptions property. The live list is returned, so changes to it
     * are part of this object.
     */
    public List<DescriptionType> getDescriptions() {
        // Created on first access, so this getter never returns null. A list that is never touched
        // stays null and writes no description elements.
        if (descriptions == null) {
            descriptions = new ArrayList<DescriptionType>();
        }
        return this.descriptions;
    }

    /**
     * Gets the value of the roleName property.
     */
    public String getRoleName() {
        return roleName;
    }

    /**
     * Sets the value of the roleName property.
     */
    public void setRoleName(String value) {
        this.roleName = value;
    }

    /**
     * Gets the value of the roleLink property.
     */
    public RoleLinkType getRoleLink() {
        return roleLink;
    }

    /**
     * Sets the value of the roleLink property.
     */
    public void setRoleLink(RoleLinkType value) {
        // A RoleLinkType that is not a RoleLinkTypeImpl throws ClassCastException. Null passes the
        // cast and clears the link.
        this.roleLink = ((RoleLinkTypeImpl) value);
    }

    /**
     * Gets the value of the id property.
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     */
    public void setId(String value) {
        this.id = value;
    }

}
