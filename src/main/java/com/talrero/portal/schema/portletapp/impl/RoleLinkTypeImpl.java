package com.talrero.portal.schema.portletapp.impl;

import com.talrero.portal.schema.portletapp.RoleLinkType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Binding of the portlet descriptor role-linkType: the element text as its value.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "role-linkType", propOrder = {
    "value"
})
public class RoleLinkTypeImpl
    implements RoleLinkType {

    // Holds the role-link text. SecurityRoleRefTypeImpl declares its field as this class, so other
    // RoleLinkType implementations cannot be stored there.
    @XmlValue
    protected String value;

    /**
     * Gets the value of the value property.
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     */
    public void setValue(String value) {
        this.value = value;
    }

}
