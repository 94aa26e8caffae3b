package com.talrero.portal.schema.portalform;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A property editor names its type and carries an ordered list of parameter elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "propertyEditorType", propOrder = {
    "parameter"
})
public class PropertyEditorType {

    // Created lazily by getParameter; it may be null before that call.
    protected List<PropertyEditorParameterType> parameter;
    @XmlAttribute(required = true)
    protected String type;

    /**
     * Gets the value of the parameter property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the parameter property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getParameter().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link PropertyEditorParameterType }
     * 
     * 
     */
    public List<PropertyEditorParameterType> getParameter() {
        // Returns the live list, so changes made by callers change this object.
        if (parameter == null) {
            parameter = new ArrayList<PropertyEditorParameterType>();
        }
        return this.parameter;
    }

    /**
     * Gets the value of the type property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setType(String value) {
        this.type = value;
    }

}
