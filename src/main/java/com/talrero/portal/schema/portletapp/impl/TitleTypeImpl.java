package com.talrero.portal.schema.portletapp.impl;

import com.talrero.portal.schema.portletapp.TitleType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Binding of the portlet descriptor titleType: the element text as its value.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "titleType", propOrder = {
    "value"
})
public class TitleTypeImpl
    implements TitleType {

    // JAXB binds the element text to this field directly, so setValue is only the path for code
    // that builds descriptors, not for parsed ones.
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
