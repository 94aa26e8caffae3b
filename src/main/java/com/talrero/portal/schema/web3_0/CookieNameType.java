package com.talrero.portal.schema.web3_0;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

 /**
  * The cookie-nameType defines the name
  *             used in the cookie configuration for a servlet config.
  *
  *
  * <p>Java class for cookie-nameType complex type.
  *
  * <p>The following schema fragment specifies the expected content contained within this class.
  *
  * <pre>
  * &lt;complexType name="cookie-nameType">
  *   &lt;complexContent>
  *     &lt;extension base="{http://java.sun.com/xml/ns/javaee}nonEmptyStringType">
  *     &lt;/extension>
  *   &lt;/complexContent>
  * &lt;/complexType>
  * </pre>
  *
  *
  */
 @XmlAccessorType(XmlAccessType.FIELD)
 @XmlType(name = "cookie-nameType")
 public class CookieNameType
     extends NonEmptyStringType
 {


 }
