package com.talrero.portal.schema.web3_0;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

 /**
  * The res-authType specifies whether the
  *             web application code signs on to the resource
  *             manager programmatically or whether the Container
  *             signs on to the resource manager using the
  *             authentication information supplied by the
  *             application.  The value of the res-authType
  *             must be one the two following:
  *
  *                  Application
  *                  Container
  *
  *
  * <p>Java class for res-authType complex type.
  *
  * <p>The following schema fragment specifies the expected content contained within this class.
  *
  * <pre>
  * &lt;complexType name="res-authType">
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
 @XmlType(name = "res-authType")
 public class ResAuthType
     extends String
 {

 }
