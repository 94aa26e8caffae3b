package com.talrero.portal.schema.command;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Root element Commands with one Category child.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "category"
})
@XmlRootElement(name = "Commands")
public class Commands {

    @XmlElement(name = "Category", required = true)
    protected CategoryType category;

    /**
     * Gets the value of the category property.
     * 
     * @return possible object is {@link CategoryType }
     * 
     */
    public CategoryType getCategory() {
        return category;
    }

    /**
     * Sets the value of the category property.
     * 
     * @param value allowed object is {@link CategoryType }
     * 
     */
    public void setCategory(CategoryType value) {
        this.category = value;
    }

}
