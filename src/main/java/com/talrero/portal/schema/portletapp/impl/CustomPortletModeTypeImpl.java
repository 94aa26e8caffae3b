/*
 * Maps one custom-portlet-mode entry to and from XML through JAXB field access: zero or more
 * description elements, then one required portlet-mode element, with an optional id attribute.
 * JAXB reads and writes the fields directly, so the getters and setters serve only other code.
 */
package com.talrero.portal.schema.portletapp.impl;

import com.talrero.portal.schema.portletapp.CustomPortletModeType;
import com.talrero.portal.schema.portletapp.DescriptionType;
import com.talrero.portal.schema.portletapp.PortletModeType;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "custom-portlet-modeType", propOrder = {
        "descriptions",
        "portletMode"
})
public class CustomPortletModeTypeImpl implements CustomPortletModeType {

    @XmlElement(name = "description", type = DescriptionTypeImpl.class)
    protected List<DescriptionType> descriptions;
    @XmlElement(name = "portlet-mode", type = PortletModeTypeImpl.class, required = true)
    protected PortletModeTypeImpl portletMode;
    @XmlAttribute
    protected String id;
    
    public CustomPortletModeTypeImpl() {
        super();
    }

    // Creates the list on first use, so it never returns null, and entries are added through the
    // returned list.
    public List<DescriptionType> getDescriptions() {
        if (descriptions == null) {
            descriptions = new ArrayList<DescriptionType>();
        }
        return this.descriptions;
    }

    public PortletModeType getPortletMode() {
        return portletMode;
    }

    // The cast throws ClassCastException for any other PortletModeType implementation; null passes
    // through and clears the mode.
    public void setPortletMode(PortletModeType value) {
        this.portletMode = ((PortletModeTypeImpl) value);
    }

    public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }

}
