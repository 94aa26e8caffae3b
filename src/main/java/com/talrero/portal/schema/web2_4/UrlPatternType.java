package com.talrero.portal.schema.web2_4;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Java class for url-patternType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "url-patternType", propOrder = {
    "value"
})
public class UrlPatternType {

    // There is no whitespace adapter, so the pattern keeps any spaces exactly as read. This type
    // also has no id attribute.
    @XmlValue
    protected java.lang.String value;

    /**
     * Gets the value of the value property.
     */
    public java.lang.String getValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     */
    public void setValue(java.lang.String value) {
        this.value = value;
    }

}
