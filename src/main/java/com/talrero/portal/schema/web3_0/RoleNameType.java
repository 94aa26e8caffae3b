package com.talrero.portal.schema.web3_0;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

 /**
  * The role-name element contains the name of a
  *             security role.
  *
  *             The name must conform to the lexical rules for a token.
  *
  *
  * <p>Java class for role-nameType complex type.
  *
  * <p>The following schema fragment specifies the expected content contained within this class.
  *
  * <pre>
  * &lt;complexType name="role-nameType">
  *   &lt;simpleContent>
  *     &lt;restriction base="&lt;http://www.w3.org/2001/XMLSchema>token">
  *     &lt;/restriction>
  *   &lt;/simpleContent>
  * &lt;/complexType>
  * </pre>
  *
  *
  */
 @XmlAccessorType(XmlAccessType.FIELD)
 @XmlType(name = "role-nameType")
 public class RoleNameType
     extends String
 {


 }
