package com.talrero.portal.schema.portletapp;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Binding of the portlet descriptor transport-guaranteeType: the protection the communication
 * between client and portal must have.
 */
@XmlType(name = "transport-guaranteeType")
@XmlEnum
public enum TransportGuaranteeType {

    /**
     * The descriptor text must match exactly in upper case; value() gives back the same text.
     */
    @XmlEnumValue("NONE")
    NONE("NONE"),
    @XmlEnumValue("INTEGRAL")
    INTEGRAL("INTEGRAL"),
    @XmlEnumValue("CONFIDENTIAL")
    CONFIDENTIAL("CONFIDENTIAL");

    private final String value;

    TransportGuaranteeType(String v) {
        value = v;
    }

    /**
     * Returns the text of this value as it stands in the descriptor.
     */
    public String value() {
        return value;
    }

}
