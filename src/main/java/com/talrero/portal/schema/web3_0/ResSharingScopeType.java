package com.talrero.portal.schema.web3_0;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

 /**
  * The res-sharing-scope type specifies whether connections
  *             obtained through the given resource manager connection
  *             factory reference can be shared. The value of this
  *             element, if specified, must be one of the two following:
  *
  *                  Shareable
  *                  Unshareable
  *
  *             The default value is Shareable.
  *
  *
  * <p>Java class for res-sharing-scopeType complex type.
  *
  * <p>The following schema fragment specifies the expected content contained within this class.
  *
  * <pre>
  * &lt;complexType name="res-sharing-scopeType">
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
 @XmlType(name = "res-sharing-scopeType")
 public class ResSharingScopeType
     extends String
 {

 }
