package com.talrero.portal.schema.web2_5;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * This type defines a valid JNDI name.  It does not include
 * 
 * any "java:comp/env" prefix, so a specific ejb-ref type may
 * 
 * redefine it to include whatever prefix is required.
 * 
 * 
 * <p>Java class for jndi-nameType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained
 * within this class.
 * 
 * <pre>
 * &lt;complexType name="jndi-nameType">
 *   &lt;simpleContent>
 *     &lt;restriction base="&lt;http://java.sun.com/xml/ns/javaee>string">
 *     &lt;/restriction>
 *   &lt;/simpleContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jndi-nameType")
@XmlSeeAlso({
    // Lists the subclass so a JAXB context built from this type also knows EjbRefNameType. Without
    // it, an instance of the subclass could not be marshalled as itself unless that class is
    // registered some other way.
    EjbRefNameType.class
})
public class JndiNameType
    extends String {
}
