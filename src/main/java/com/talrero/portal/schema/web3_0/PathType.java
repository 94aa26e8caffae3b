package com.talrero.portal.schema.web3_0;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

 /**
  * The pathType defines a path to a file.
  *
  *
  * <p>Java class for pathType complex type.
  *
  * <p>The following schema fragment specifies the expected content contained within this class.
  *
  * <pre>
  * &lt;complexType name="pathType">
  *   &lt;simpleContent>
  *     &lt;restriction base="&lt;http://www.w3.org/2001/XMLSchema>string">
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
     // Registering the subclass lets JAXB bind values of this declared type as that subclass.
     // Subclasses left out of this list are unknown to the context unless added elsewhere.
     JspFileType.class
 })
 public class PathType
     extends String
 {


 }
