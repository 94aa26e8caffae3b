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
 * The form-login-config element: the login and error pages of form based login.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "formLoginPage",
    "formErrorPage"
})
@XmlRootElement(name = "form-login-config")
public class FormLoginConfig {

    // Both pages are required in the schema, and propOrder writes the login page before the error
    // page. Without a schema set, unmarshalling does not enforce either and leaves a missing page
    // null.
    @XmlElement(name = "form-login-page", required = true)
    protected FormLoginPage formLoginPage;
    @XmlElement(name = "form-error-page", required = true)
    protected FormErrorPage formErrorPage;
    // Must be unique across the document as an XML ID. The adapter trims it and collapses inner
    // whitespace on unmarshal.
    @XmlAttribute(name = "id")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name = "ID")
    protected String id;

    /**
     * Gets the value of the formLoginPage property.
     */
    public FormLoginPage getFormLoginPage() {
        return formLoginPage;
    }

    /**
     * Sets the value of the formLoginPage property.
     */
    public void setFormLoginPage(FormLoginPage value) {
        this.formLoginPage = value;
    }

    /**
     * Gets the value of the formErrorPage property.
     */
    public FormErrorPage getFormErrorPage() {
        return formErrorPage;
    }

    /**
     * Sets the value of the formErrorPage property.
     */
    public void setFormErrorPage(FormErrorPage value) {
        this.formErrorPage = value;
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
