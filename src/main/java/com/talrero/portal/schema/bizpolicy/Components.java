package com.talrero.portal.schema.bizpolicy;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Anonymous type for the root Components element; it holds exactly one Category, not a list.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "category"
})
@XmlRootElement(name = "Components")
public class Components {

    // A single child; a second Category in the input does not become a list here.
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
