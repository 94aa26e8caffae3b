package com.talrero.portal.schema.web3_0;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

 /**
  * The jsp-fileType is the file name of
  *             a JSP page.
  *
  *
  * <p>Java class for jsp-fileType complex type.
  *
  * <p>The following schema fragment specifies the expected content contained within this class.
  *
  * <pre>
  * &lt;complexType name="jsp-fileType">
  *   &lt;complexContent>
  *     &lt;extension base="{http://java.sun.com/xml/ns/javaee}pathType">
  *     &lt;/extension>
  *   &lt;/complexContent>
  * &lt;/complexType>
  * </pre>
  *
  *
  */
 @XmlAccessorType(XmlAccessType.FIELD)
 @XmlType(name = "jsp-fileType")
 public class JspFileType
     extends PathType
 {


 }
