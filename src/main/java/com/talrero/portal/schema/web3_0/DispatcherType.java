package com.talrero.portal.schema.web3_0;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

 /**
  * The dispatcherType element indicates a
  *             dispatching scenario under which the filter mapping
  *             applies.  The possible values are:
  *             FORWARD, INCLUDE, REQUEST, ASYNC, ERROR.  An
  *             absent dispatch mapping element indicates the filter
  *             will apply under the REQUEST condition.
  *
  *
  * <p>Java class for dispatcherType complex type.
  *
  * <p>The following schema fragment specifies the expected content contained within this class.
  *
  * <pre>
  * &lt;complexType name="dispatcherType">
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
 @XmlType(name = "dispatcherType")
 public class DispatcherType
     extends String
 {

 }
