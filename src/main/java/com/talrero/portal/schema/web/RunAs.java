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
 * The run-as element specifies the run-as identity to be 
 * used for the execution of a component. It contains an 
 * optional description, and the name of a security role 
 * reference. The value of the role-name element must be 
 * the a security role reference defined using the 
 * security-role-ref element in the deployment descriptor 
 * of the component. The role name used must either be a 
 * role-name in one of the security roles defined for the 
 * application, or if the application has not been 
 * deployed into an operational environment, may be any 
 * security role reference.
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
 *         &lt;element ref="description" minOccurs="0"/>
 *         &lt;element name="role-name" type="RoleName"/>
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
    "description",
    "roleName"
})
@XmlRootElement(name = "run-as")
public class RunAs {

    // Description has no XmlElement annotation, so it is bound under the default name taken from
    // its root element declaration; the schema gives it minOccurs 0, and null means no description
    // is written.
    protected Description description;
    // Required means the schema needs a role-name, but the code itself never checks that; leaving
    // it null will typically write no role-name, which the schema will reject.
    @XmlElement(name = "role-name", required = true)
    protected RoleName roleName;
    // The id is an XML ID, so it has to be unique within one document, and it is kept as a
    // collapsed string; for example, "  r 1  " becomes "r 1".
    @XmlAttribute
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name = "ID")
    protected String id;

    /**
     * Gets the value of the description property.
     * 
     * @return
     *     possible object is
     *     {@link Description }
     *     
     */
    public Description getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     * 
     * @param value
     *     allowed object is
     *     {@link Description }
     *     
     */
    public void setDescription(Description value) {
        this.description = value;
    }

    /**
     * Gets the value of the roleName property.
     * 
     * @return
     *     possible object is
     *     {@link RoleName }
     *     
     */
    public RoleName getRoleName() {
        return roleName;
    }

    /**
     * Sets the value of the roleName property.
     * 
     * @param value
     *     allowed object is
     *     {@link RoleName }
     *     
     */
    public void setRoleName(RoleName value) {
        // The stored value is the reference that is passed in, so changing that RoleName object
        // later also changes this run-as.
        this.roleName = value;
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
        // Values that are not valid ID strings or that repeat another ID will make the document
        // fail schema checks, even though the setter accepts any string.
        this.id = value;
    }

}
