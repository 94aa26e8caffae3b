package com.talrero.portal.schema.portletapp;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Binding of the portlet descriptor read-onlyType: whether a preference may be changed by the
 * portlet at request time.
 */
@XmlType(name = "read-onlyType")
@XmlEnum
public enum ReadOnlyType {

    /**
     * The descriptor text must match exactly, so "True" or "TRUE" is not this constant.
     */
    @XmlEnumValue("true")
    TRUE("true"),
    @XmlEnumValue("false")
    FALSE("false");

    private final String value;

    ReadOnlyType(String v) {
        value = v;
    }

    /**
     * Returns the text of this value as it stands in the descriptor.
     */
    public String value() {
        return value;
    }

}
