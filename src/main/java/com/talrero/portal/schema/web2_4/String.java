package com.talrero.portal.schema.web2_4;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Java class for the string complex type: a token with an optional id. The web descriptor
 * string types derive from it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "string", propOrder = {
    "value"
})
@XmlSeeAlso({
    // Listed so that a JAXB context built from this class also knows these types.
    AuthMethodType.class,
    DispatcherType.class,
    DisplayNameType.class,
    EjbLinkType.class,
    EjbRefTypeType.class,
    EnvEntryTypeValuesType.class,
    FullyQualifiedClassType.class,
    GenericBooleanType.class,
    HttpMethodType.class,
    JavaIdentifierType.class,
    JavaTypeType.class,
    JndiNameType.class,
    MessageDestinationLinkType.class,
    MessageDestinationUsageType.class,
    MimeTypeType.class,
    NonEmptyStringType.class,
    PathType.class,
    ResAuthType.class,
    ResSharingScopeType.class,
    RoleNameType.class,
    TransportGuaranteeType.class,
    WarPathType.class
})
public class String {

    // Inside this package, String names this class, so the JDK type is always written in full. On
    // read the value is trimmed and inner whitespace runs become one space, e.g. "  a\n b "
    // becomes "a b".
    @XmlValue
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected java.lang.String value;
    @XmlAttribute(name = "id")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name = "ID")
    protected java.lang.String id;

    /**
     * Gets the value of the value property.
     */
    public java.lang.String getValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     */
    public void setValue(java.lang.String value) {
        this.value = value;
    }

    /**
     * Gets the value of the id property.
     */
    public java.lang.String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     */
    public void setId(java.lang.String value) {
        this.id = value;
    }

}
