package com.talrero.portal.schema.command;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access fixes the XML shape; the category holds one Command, not a list of them.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "categoryType", propOrder = {
    "command"
})
public class CategoryType {

    // Required by the schema only; callers must allow for null after unmarshalling.
    @XmlElement(name = "Command", required = true)
    protected CommandType command;
    @XmlAttribute(required = true)
    protected String name;

    /**
     * Gets the value of the command property.
     * 
     * @return possible object is {@link CommandType }
     * 
     */
    public CommandType getCommand() {
        return command;
    }

    /**
     * Sets the value of the command property.
     * 
     * @param value allowed object is {@link CommandType }
     * 
     */
    public void setCommand(CommandType value) {
        this.command = value;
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
