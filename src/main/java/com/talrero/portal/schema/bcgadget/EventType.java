package com.talrero.portal.schema.bcgadget;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for event-type complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained
 * within this class.
 * 
 * <pre>
 * &lt;complexType name="event-type">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="payLoad" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "event-type", propOrder = { "name", "payLoad" })
public class EventType
{

    // The name element is marked required, so writing this object with a null name yields output
    // that breaks the event-type schema; JAXB itself does not reject it.
    @XmlElement(required = true)
    protected String name;
    // The payLoad element is carried as plain text: any structure inside it is left for the reader
    // of the event to parse.
    @XmlElement(required = true)
    protected String payLoad;

    /**
     * Gets the value of the name property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getName()
    {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setName(String value)
    {
        this.name = value;
    }

    /**
     * Gets the value of the payLoad property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getPayLoad()
    {
        return payLoad;
    }

    /**
     * Sets the value of the payLoad property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setPayLoad(String value)
    {
        this.payLoad = value;
    }

}
