package com.talrero.portal.schema.portletapp.impl;

import com.talrero.portal.schema.portletapp.ValueType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Binding of the portlet descriptor valueType: the element text as its value.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "valueType", propOrder = {
    "value"
})
public class ValueTypeImpl
    implements ValueType {

    // Holds one value element's text. JAXB writes the field directly when parsing, so normalising
    // added to setValue would miss unmarshalled values.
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
