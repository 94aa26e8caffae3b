package com.talrero.portal.schema.portletapp.impl;

import com.talrero.portal.schema.portletapp.WindowStateType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Binding of the portlet descriptor window-stateType: the element text as its value.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "window-stateType", propOrder = {
    "value"
})
public class WindowStateTypeImpl
    implements WindowStateType {

    // Any text is accepted. There is no check against known window states here, and setValue
    // stores null or any other string unchanged.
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
