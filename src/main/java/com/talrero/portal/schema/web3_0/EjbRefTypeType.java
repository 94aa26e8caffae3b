package com.talrero.portal.schema.web3_0;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

 /**
  * The ejb-ref-type element contains the expected
  *             type of the referenced enterprise bean.
  *
  *             The ejb-ref-type designates a value
  *             that must be one of the following:
  *
  *                  Entity
  *                  Session
  *
  *
  * <p>Java class for ejb-ref-typeType complex type.
  *
  * <p>The following schema fragment specifies the expected content contained within this class.
  *
  * <pre>
  * &lt;complexType name="ejb-ref-typeType">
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
 @XmlType(name = "ejb-ref-typeType")
 public class EjbRefTypeType
     extends String
 {

 }
