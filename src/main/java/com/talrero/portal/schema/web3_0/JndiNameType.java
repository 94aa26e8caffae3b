package com.talrero.portal.schema.web3_0;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

 /**
  * The jndi-nameType type designates a JNDI
  *             name in the current JNDI name space.
  *
  *
  * <p>Java class for jndi-nameType complex type.
  *
  * <p>The following schema fragment specifies the expected content contained within this class.
  *
  * <pre>
  * &lt;complexType name="jndi-nameType">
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
 @XmlType(name = "jndi-nameType")
 @XmlSeeAlso({
     // Listing the subclass here makes the JAXB context load it whenever this class is bound.
     // Without it, a value declared as this type could not be read or written as its subclass
     // unless the subclass is registered elsewhere.
     EjbRefNameType.class
 })
 public class JndiNameType
     extends String
 {


 }
