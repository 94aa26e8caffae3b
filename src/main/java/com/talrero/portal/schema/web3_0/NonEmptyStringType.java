package com.talrero.portal.schema.web3_0;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

 /**
  * A string type that must have at least one
  *             character.
  *
  *
  * <p>Java class for nonEmptyStringType complex type.
  *
  * <p>The following schema fragment specifies the expected content contained within this class.
  *
  * <pre>
  * &lt;complexType name="nonEmptyStringType">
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
 @XmlType(name = "nonEmptyStringType")
 @XmlSeeAlso({
     // Each class listed here extends this type. JAXB reaches them through this annotation, so an
     // element typed as this class can still carry one of them. A new subclass must be added here
     // or registered in the context some other way.
     CookieCommentType.class,
     CookieNameType.class,
     CookiePathType.class,
     CookieDomainType.class,
     ServletNameType.class,
     FilterNameType.class
 })
 public class NonEmptyStringType
     extends String
 {


 }
