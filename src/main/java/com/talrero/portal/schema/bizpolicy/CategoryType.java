package com.talrero.portal.schema.bizpolicy;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Bound by field, not by getter or setter, so the field names and their annotations fix the XML
 * shape; renaming a field changes the XML it reads and writes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "categoryType", propOrder = {
    "component"
})
public class CategoryType {

    // Required in the schema, yet nothing here checks it, so a parsed document may still leave
    // this null.
    @XmlElement(name = "Component", required = true)
    protected ComponentType component;
    // Written as the name attribute of the category element; required by the schema only.
    @XmlAttribute(required = true)
    protected String name;

    /**
     * Gets the value of the component property.
     * 
     * @return possible object is {@link ComponentType }
     * 
     */
    public ComponentType getComponent() {
        return component;
    }

    /**
     * Sets the value of the component property.
     * 
     * @param value allowed object is {@link ComponentType }
     * 
     */
    public void setComponent(ComponentType value) {
        this.component = value;
    }

    /**
     * Gets the value of the name property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setName(String value) {
        this.name = value;
    }

}
