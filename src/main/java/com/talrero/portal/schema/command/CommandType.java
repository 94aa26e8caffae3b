package com.talrero.portal.schema.command;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Each Command is read entirely from attributes; it has no child elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "commandType")
public class CommandType {

    @XmlAttribute(required = true)
    protected String name;
    @XmlAttribute(required = true)
    protected String type;
    /**
     * Field named className because class is a Java keyword; the XML attribute is still class.
     */
    @XmlAttribute(name = "class", required = true)
    protected String className;
    /**
     * A primitive, so an absent attribute reads as false rather than null.
     */
    @XmlAttribute(required = true)
    protected boolean enabled;
    /**
     * Optional and kept as Boolean so that an absent attribute stays distinct from false when
     * written back.
     */
    @XmlAttribute
    protected Boolean axsrft;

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

    /**
     * Gets the value of the className property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getClassName() {
        return className;
    }

    /**
     * Sets the value of the className property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setClassName(String value) {
        this.className = value;
    }

    /**
     * Gets the value of the enabled property.
     * 
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Sets the value of the enabled property.
     * 
     */
    public void setEnabled(boolean value) {
        this.enabled = value;
    }

    /**
     * Gets the value of the axsrft property.
     * 
     */
    public boolean isAxsrft() {
        // An absent attribute counts as false; setAxsrft(null) drops the attribute on output.
        if (axsrft == null) {
            return false;
        } else {
            return axsrft;
        }
    }

    /**
     * Sets the value of the axsrft property.
     * 
     * @param value allowed object is {@link Boolean }
     * 
     */
    public void setAxsrft(Boolean value) {
        this.axsrft = value;
    }

}
