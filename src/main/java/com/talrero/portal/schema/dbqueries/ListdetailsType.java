package com.talrero.portal.schema.dbqueries;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Same logicalName and implClass attributes as a dbquery, but without query or data source.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "listdetailsType")
public class ListdetailsType {

    @XmlAttribute(required = true)
    protected String logicalName;
    @XmlAttribute(required = true)
    protected String implClass;

    /**
     * Gets the value of the logicalName property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getLogicalName() {
        return logicalName;
    }

    /**
     * Sets the value of the logicalName property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setLogicalName(String value) {
        this.logicalName = value;
    }

    /**
     * Gets the value of the implClass property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getImplClass() {
        return implClass;
    }

    /**
     * Sets the value of the implClass property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setImplClass(String value) {
        this.implClass = value;
    }

}
