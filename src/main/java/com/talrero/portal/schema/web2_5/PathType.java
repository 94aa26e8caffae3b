package com.talrero.portal.schema.web2_5;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * The pathType element contains a relative file path, beginning
 * 
 * with a "/", relative to the root of the ear. It is used
 * 
 * in declaring the location of a resource in the ear.
 * 
 * 
 * <p>Java class for pathType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained
 * within this class.
 * 
 * <pre>
 * &lt;complexType name="pathType">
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
@XmlType(name = "pathType")
@XmlSeeAlso({
    // Makes JspFileType known to a JAXB context that starts from PathType. Without this entry, a
    // JspFileType value held through a PathType reference cannot be marshalled as itself unless
    // registered another way.
    JspFileType.class
})
public class PathType
    extends String {
}
