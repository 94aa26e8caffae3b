package com.talrero.portal.schema.web3_0;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

 /**
  * The auth-methodType is used to
  *             indicate the authentication mechanism for the web service
  *             client as defined in JSR 196 specification.
  *             Example postures are BASIC, or CLIENT-CERT.  Specific
  *             values for this element are defined by umbrella specs that
  *             use "azn".
  *
  *             This element contains a case-sensitive string.
  *
  *
  * <p>Java class for auth-methodType complex type.
  *
  * <p>The following schema fragment specifies the expected content contained within this class.
  *
  * <pre>
  * &lt;complexType name="auth-methodType">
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
 @XmlType(name = "auth-methodType")
 public class AuthMethodType
     extends String
 {

 }
