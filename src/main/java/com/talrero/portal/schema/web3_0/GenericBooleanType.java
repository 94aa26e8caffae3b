package com.talrero.portal.schema.web3_0;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

 /**
  * The generic-booleanType, used only by the
  *             metadata complete attribute, defines special handling
  *             or step to consider specified for a given element.
  *
  *
  * <p>Java class for generic-booleanType complex type.
  *
  * <p>The following schema fragment specifies the expected content contained within this class.
  *
  * <pre>
  * &lt;complexType name="generic-booleanType">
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
 @XmlType(name = "generic-booleanType")
 public class GenericBooleanType
     extends String
 {

 }
