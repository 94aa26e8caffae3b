package com.talrero.portal.schema.portletprefs;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One stored portlet preference: its name and its values in order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "preferenceType", propOrder = {
    "name",
    "value"
})
public class PreferenceType {

    @XmlElement(required = true)
    protected String name;
    // Unannotated, so each item maps to a repeated element named value, kept in document order.
    protected List<String> value;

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
     * Gets the value of the value property. The live list is returned, so changes to it
     * are part of this object.
     */
    public List<String> getValue() {
        // Created on first access so callers can add values without a setter. A list that is never
        // touched stays null and marshals no value elements.
        if (value == null) {
            value = new ArrayList<String>();
        }
        return this.value;
    }

}
