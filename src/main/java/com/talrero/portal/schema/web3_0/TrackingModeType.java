package com.talrero.portal.schema.web3_0;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

 /**
  * The tracking-modeType specifies the
  *             tracking modes for sessions created by this web application.
  *             The specified tracking modes are an override of any tracking modes
  *             defined for the deployment containing this web application.
  *
  *
  * <p>Java class for tracking-modeType complex type.
  *
  * <p>The following schema fragment specifies the expected content contained within this class.
  *
  * <pre>
  * &lt;complexType name="tracking-modeType">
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
 @XmlType(name = "tracking-modeType")
 public class TrackingModeType
     extends String
 {


 }
