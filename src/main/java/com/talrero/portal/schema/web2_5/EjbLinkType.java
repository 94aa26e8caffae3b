package com.talrero.portal.schema.web2_5;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * This element is used by the ejb-link, message-destination-link,
 * 
 * and run-as elements. It contains a name, used by
 * 
 * ejb-link to link an EJB reference to any eligible
 * 
 * enterprise bean, by message-destination-link to link
 * 
 * message destination references and message destinations, and
 * 
 * by run-as as the name of a security-role defined within the
 * 
 * current ear.
 * 
 * 
 * <p>Java class for ejb-linkType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained
 * within this class.
 * 
 * <pre>
 * &lt;complexType name="ejb-linkType">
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
@XmlType(name = "ejb-linkType")
public class EjbLinkType
    extends String {
}
