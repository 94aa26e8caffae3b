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
 * The resource-ref element: a reference to an external resource.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "description",
    "resRefName",
    "resType",
    "resAuth",
    "resSharingScope"
})
@XmlRootElement(name = "resource-ref")
public class ResourceRef {

    // The element name defaults to the field name "description". Renaming the field changes the
    // XML and must be matched in propOrder.
    protected Description description;
    // These three children are marked required for the schema only. Nothing here rejects null.
    @XmlElement(name = "res-ref-name", required = true)
    protected ResRefName resRefName;
    @XmlElement(name = "res-type", required = true)
    protected ResType resType;
    @XmlElement(name = "res-auth", required = true)
    protected ResAuth resAuth;
    // Optional. When null, the element is left out on marshal.
    @XmlElement(name = "res-sharing-scope")
    protected ResSharingScope resSharingScope;
    // Attributes stay out of propOrder, but every new element field must be listed there or the
    // context fails to build. The id is collapsed when read, e.g. " x1 " becomes "x1".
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
     * Gets the value of the resRefName property.
     */
    public ResRefName getResRefName() {
        return resRefName;
    }

    /**
     * Sets the value of the resRefName property.
     */
    public void setResRefName(ResRefName value) {
        // Fields are bound directly, so logic added to setters is skipped on unmarshal.
        this.resRefName = value;
    }

    /**
     * Gets the value of the resType property.
     */
    public ResType getResType() {
        return resType;
    }

    /**
     * Sets the value of the resType property.
     */
    public void setResType(ResType value) {
        this.resType = value;
    }

    /**
     * Gets the value of the resAuth property.
     */
    public ResAuth getResAuth() {
        return resAuth;
    }

    /**
     * Sets the value of the resAuth property.
     */
    public void setResAuth(ResAuth value) {
        this.resAuth = value;
    }

    /**
     * Gets the value of the resSharingScope property.
     */
    public ResSharingScope getResSharingScope() {
        return resSharingScope;
    }

    /**
     * Sets the value of the resSharingScope property.
     */
    public void setResSharingScope(ResSharingScope value) {
        this.resSharingScope = value;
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

}
