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
 * The login-config element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "authMethod",
    "realmName",
    "formLoginConfig"
})
@XmlRootElement(name = "login-config")
public class LoginConfig {

    // All three children are optional. An absent one is null after unmarshal and is omitted when
    // marshalled. Output order follows propOrder, not field order.
    @XmlElement(name = "auth-method")
    protected AuthMethod authMethod;
    @XmlElement(name = "realm-name")
    protected RealmName realmName;
    @XmlElement(name = "form-login-config")
    protected FormLoginConfig formLoginConfig;
    // Attributes stay out of propOrder. The id is collapsed when read, e.g. " x1 " becomes "x1",
    // and must be unique among IDs in the document.
    @XmlAttribute(name = "id")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name = "ID")
    protected String id;

    /**
     * Gets the value of the authMethod property.
     */
    public AuthMethod getAuthMethod() {
        return authMethod;
    }

    /**
     * Sets the value of the authMethod property.
     */
    public void setAuthMethod(AuthMethod value) {
        // Fields are bound directly, so checks added to setters do not run on unmarshal.
        this.authMethod = value;
    }

    /**
     * Gets the value of the realmName property.
     */
    public RealmName getRealmName() {
        return realmName;
    }

    /**
     * Sets the value of the realmName property.
     */
    public void setRealmName(RealmName value) {
        this.realmName = value;
    }

    /**
     * Gets the value of the formLoginConfig property.
     */
    public FormLoginConfig getFormLoginConfig() {
        return formLoginConfig;
    }

    /**
     * Sets the value of the formLoginConfig property.
     */
    public void setFormLoginConfig(FormLoginConfig value) {
        this.formLoginConfig = value;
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
