package com.talrero.portal.schema.web;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Each taglib declaration contains a required taglib-uri 
 * element and a required taglib-location element. The 
 * taglib-uri element describes a URI identifying a tag 
 * library used in the web application. The body of the 
 * taglib-uri element may be either an absolute URI 
 * specification, or a relative URI. There should be no 
 * entries in the deployment descriptor with the same 
 * taglib-uri value. The taglib-location element contains 
 * the location (as a resource relative to the root of the 
 * web application) where to find the Tag Libary Description 
 * file for the tag library.
 * 
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="taglib-uri" type="TaglibUri"/>
 *         &lt;element name="taglib-location" type="TaglibLocation"/>
 *       &lt;/sequence>
 *       &lt;attribute name="id" type="{http://www.w3.org/2001/XMLSchema}ID" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "taglibUri",
    "taglibLocation"
})
@XmlRootElement(name = "taglib")
public class Taglib {

    // Both elements are required and written in this order, uri first and then location, as
    // propOrder sets.
    @XmlElement(name = "taglib-uri", required = true)
    protected TaglibUri taglibUri;
    // The location is written as a resource path relative to the root of the web application, and
    // the code does not check whether that resource exists.
    @XmlElement(name = "taglib-location", required = true)
    protected TaglibLocation taglibLocation;
    // The id is collapsed and has to be unique across the document, as with every other id in this
    // package.
    @XmlAttribute
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name = "ID")
    protected String id;

    /**
     * Gets the value of the taglibUri property.
     * 
     * @return
     *     possible object is
     *     {@link TaglibUri }
     *     
     */
    public TaglibUri getTaglibUri() {
        return taglibUri;
    }

    /**
     * Sets the value of the taglibUri property.
     * 
     * @param value
     *     allowed object is
     *     {@link TaglibUri }
     *     
     */
    public void setTaglibUri(TaglibUri value) {
        // Nothing here checks for other taglib entries with the same uri value, though the schema
        // notes say there should be none.
        this.taglibUri = value;
    }

    /**
     * Gets the value of the taglibLocation property.
     * 
     * @return
     *     possible object is
     *     {@link TaglibLocation }
     *     
     */
    public TaglibLocation getTaglibLocation() {
        return taglibLocation;
    }

    /**
     * Sets the value of the taglibLocation property.
     * 
     * @param value
     *     allowed object is
     *     {@link TaglibLocation }
     *     
     */
    public void setTaglibLocation(TaglibLocation value) {
        // A null location will typically leave out a required element, so the document written out
        // will not match the schema.
        this.taglibLocation = value;
    }

    /**
     * Gets the value of the id property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setId(String value) {
        this.id = value;
    }

}
