package com.talrero.portal.schema.mechanics;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One Mechanic per category; field access fixes the XML shape.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "categoryType", propOrder = {
    "mechanic"
})
public class CategoryType {

    // Required by the schema only; may be null after unmarshalling.
    @XmlElement(name = "Mechanic", required = true)
    protected MechanicType mechanic;
    @XmlAttribute(required = true)
    protected String name;

    /**
     * Gets the value of the mechanic property.
     * 
     * @return possible object is {@link MechanicType }
     * 
     */
    public MechanicType getMechanic() {
        return mechanic;
    }

    /**
     * Sets the value of the mechanic property.
     * 
     * @param value allowed object is {@link MechanicType }
     * 
     */
    public void setMechanic(MechanicType value) {
        this.mechanic = value;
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
