package com.talrero.portal.schema.web;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * The ejb-ref element: a reference to an enterprise bean's home.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "description",
    "ejbRefName",
    "ejbRefType",
    "home",
    "remote",
    "ejbLink"
})
@XmlRootElement(name = "ejb-ref")
public class EjbRef {

    // Without @XmlElement this binds to an optional description element, written first as
    // propOrder requires.
    protected Description description;
    @XmlElement(name = "ejb-ref-name", required = true)
    protected EjbRefName ejbRefName;
    // Uses EjbRef's own nested EjbRefType. EjbLocalRef.EjbRefType has the same shape but is a
    // different class and is not accepted here.
    @XmlElement(name = "ejb-ref-type", required = true)
    protected EjbRef.EjbRefType ejbRefType;
    // home and remote are required in the generated schema, but nothing here rejects null. JAXB
    // also fills the fields directly, bypassing the setters.
    @XmlElement(required = true)
    protected Home home;
    @XmlElement(required = true)
    protected Remote remote;
    // Optional and last in propOrder; changing the order list changes the element order in
    // marshalled output.
    @XmlElement(name = "ejb-link")
    protected EjbLink ejbLink;
    // The adapter collapses whitespace in the id on reading. XML IDs must be unique across the
    // document, nested EjbRefType ids included.
    @XmlAttribute(name = "id")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name = "ID")
    protected String id;

    /**
     * Gets the value of the description property.
     */
    public Description getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     */
    public void setDescription(Description value) {
        this.description = value;
    }

    /**
     * Gets the value of the ejbRefName property.
     */
    public EjbRefName getEjbRefName() {
        return ejbRefName;
    }

    /**
     * Sets the value of the ejbRefName property.
     */
    public void setEjbRefName(EjbRefName value) {
        this.ejbRefName = value;
    }

    /**
     * Gets the value of the ejbRefType property.
     */
    public EjbRef.EjbRefType getEjbRefType() {
        return ejbRefType;
    }

    /**
     * Sets the value of the ejbRefType property.
     */
    public void setEjbRefType(EjbRef.EjbRefType value) {
        this.ejbRefType = value;
    }

    /**
     * Gets the value of the home property.
     */
    public Home getHome() {
        return home;
    }

    /**
     * Sets the value of the home property.
     */
    public void setHome(Home value) {
        this.home = value;
    }

    /**
     * Gets the value of the remote property.
     */
    public Remote getRemote() {
        return remote;
    }

    /**
     * Sets the value of the remote property.
     */
    public void setRemote(Remote value) {
        this.remote = value;
    }

    /**
     * Gets the value of the ejbLink property.
     */
    public EjbLink getEjbLink() {
        return ejbLink;
    }

    /**
     * Sets the value of the ejbLink property.
     */
    public void setEjbLink(EjbLink value) {
        this.ejbLink = value;
    }

    /**
     * Gets the value of the id property.
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     */
    public void setId(String value) {
        this.id = value;
    }

    /**
     * The ejb-ref-type element: character data with an optional id.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "value"
    })
    public static class EjbRefType {

        // A separate XML ID from the outer one; both fall under the same document-wide uniqueness
        // rule.
        @XmlAttribute(name = "id")
        @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
        @XmlID
        @XmlSchemaType(name = "ID")
        protected String id;
        // Kept as the raw type text; no check restricts its value here.
        @XmlValue
        protected String value;

        /**
         * Gets the value of the id property.
         */
        public String getId() {
            return id;
        }

        /**
         * Sets the value of the id property.
         */
        public void setId(String value) {
            this.id = value;
        }

        /**
         * Gets the value of the value property.
         */
        public String getValue() {
            return value;
        }

        /**
         * Sets the value of the value property.
         */
        public void setValue(String value) {
            this.value = value;
        }

    }

}
