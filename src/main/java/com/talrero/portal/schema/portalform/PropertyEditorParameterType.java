package com.talrero.portal.schema.portalform;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * One parameter of a form property editor, given as a name and a value.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "propertyEditorParameterType")
public class PropertyEditorParameterType {

    /**
     * Required is not enforced without schema validation, so a missing name reads as null.
     */
    @XmlAttribute(name = "name", required = true)
    protected String name;
    /**
     * The value is optional; it stays null when the attribute is absent.
     */
    @XmlAttribute(name = "value")
    protected String value;

    /**
     * Gets the value of the name property.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     */
    public void setName(String value) {
        this.name = value;
    }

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
