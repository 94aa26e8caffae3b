package com.talrero.portal.schema.web;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * The security-role-ref element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "description",
    "roleName",
    "roleLink"
})
@XmlRootElement(name = "security-role-ref")
public class SecurityRoleRef {

    // With no @XmlElement, the element name defaults to the field name, description. Renaming the
    // field changes the XML name.
    protected Description description;
    // Marked required, but the field can still be null after reading a document without it, so
    // check before use.
    @XmlElement(name = "role-name", required = true)
    protected RoleName roleName;
    // The link is by matching role-name text, not by the id attribute. Nothing here checks that
    // the target role exists.
    @XmlElement(name = "role-link")
    protected RoleLink roleLink;
    @XmlAttribute(name = "id")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name = "ID")
    protected String id;

    /**
     * Gets the value of the description property.
     */
    public Description getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     */
    public void setDescription(Description value) {
        this.description = value;
    }

    /**
     * Gets the value of the roleName property.
     */
    public RoleName getRoleName() {
        return roleName;
    }

    /**
     * Sets the value of the roleName property.
     */
    public void setRoleName(RoleName value) {
        this.roleName = value;
    }

    /**
     * Gets the value of the roleLink property.
     */
    public RoleLink getRoleLink() {
        return roleLink;
    }

    /**
     * Sets the value of the roleLink property.
     */
    public void setRoleLink(RoleLink value) {
        this.roleLink = value;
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
